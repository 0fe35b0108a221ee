/*
 * Checks Parser.parse: the tree it builds and prints back, and how minus, power, function and
 * division bind. Malformed text throws ParseException, and a whole input of −oo parses as a
 * non-positive Infinity.
 */
package com.melnebex.avelmath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.melnebex.avelmath.impl.Expression;
import com.melnebex.avelmath.impl.Expression.ExpType;
import com.melnebex.avelmath.impl.Infinity;

import org.junit.Test;

public class ParserTest {

    @Test
    public void parsesAndPrintsBack() throws Exception {
        Expression exp = Parser.parse("2x+3");
        assertEquals(ExpType.SUM, exp.getExpType());
        assertEquals("2*x+3", exp.toString());
        // toTree draws the tree sideways, with the + node between its operands and the product one
        // level deeper.
        assertEquals(".___.___.___2\n        *\n        .___x\n    +\n    .___3\n", exp.toTree());
    }

    @Test
    public void minusBecomesANegatedTermAndPowerBindsBeforeFunction() throws Exception {
        // Subtraction is stored as adding a negated term, which prints as +(-b).
        assertEquals("a+(-b)+c", Parser.parse("a-b+c").toString());
        // The power is the root node, and the function sin x is its base.
        Expression exp = Parser.parse("sin x^2");
        assertEquals(ExpType.POWER, exp.getExpType());
        assertEquals(ExpType.FUNCTION, ((Expression) exp.get(0)).getExpType());
    }

    @Test
    public void divisionsChainFromTheLeftAndBindLooserThanProducts() throws Exception {
        // 8/4/2 is (8/4)/2 = 1, not 8/(4/2) = 4. 8/4*2 = 1 means the product is taken first:
        // 8/(4*2).
        assertEquals(1, Evaluator.evaluate(Parser.parse("8/4/2")), 0);
        assertEquals(1, Evaluator.evaluate(Parser.parse("8/4*2")), 0);
    }

    @Test
    public void malformedInputIsAParseException() {
        // An unclosed parenthesis and a trailing operator are both refused.
        assertThrows(Parser.ParseException.class, () -> Parser.parse("(x+1"));
        assertThrows(Parser.ParseException.class, () -> Parser.parse("x+"));
    }

    @Test
    public void infinityIsTheWholeInput() throws Exception {
        Expression exp = Parser.parse("-oo");
        assertTrue(exp instanceof Infinity);
        assertFalse(exp.isPositive());
    }
}
