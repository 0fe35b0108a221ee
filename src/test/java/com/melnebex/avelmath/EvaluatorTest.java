package com.melnebex.avelmath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnebex.avelmath.impl.Expression;

import org.junit.Test;

public class EvaluatorTest {

    private static Expression p(String text) throws Exception {
        return Parser.parse(text);
    }

    @Test
    public void evaluatesNumbersAndConstants() throws Exception {
        assertEquals(9.0, Evaluator.evaluate(p("2^3+1")), 1e-12);
        assertEquals(-1.0, Evaluator.evaluate(p("cos(pi)")), 1e-12);
        assertEquals(0.5, Evaluator.evaluate(p("-1/(-2)")), 1e-12);
    }

    @Test(expected = Evaluator.CannotEvaluateException.class)
    public void aLetterCannotBeEvaluated() throws Exception {
        Evaluator.evaluate(p("y+1"));
    }

    @Test
    public void studiesTheSignOfAFraction() throws Exception {
        assertEquals("{+ on ]-∞; -2[, - on ]-2; 1[, 0 on 1, + on ]1; +∞[}",
                Evaluator.getSign(p("(x-1)/(x+2)"), "x").toString());
        assertEquals("{- on ]-∞; 3[, 0 on 3, + on ]3; +∞[}",
                Evaluator.getSign(p("x"), p("3"), "x").toString());
    }

    @Test
    public void comparesThroughTheSign() throws Exception {
        assertTrue(Evaluator.isAlwaysPositive(p("x^2+1"), "x"));
        assertFalse(Evaluator.isAlwaysPositive(p("x-1"), "x"));
        assertEquals(1, p("x+1").compareReal(p("x")));
        assertEquals(2, p("x").compareReal(p("2")));
        assertTrue(p("2x").equalsTo(p("x+x")));
        assertTrue(p("1/2").lowerThan(p("2/3")));
        assertEquals("5", Expression.max(p("3"), p("5")).toString());
        assertEquals("3", Expression.min(p("3"), p("5")).toString());
    }
}
