/*
 * Checks Evaluator: numeric evaluation with x optionally bound, and getSign, whose SignEnsemble of
 * signs (+, −, 0, ?) on intervals is compared as printed text. Given two expressions, getSign
 * studies the first against the second, like the sign of their difference. Cases cover polynomials
 * up to degree two, quotients, fractional and negative exponents, exponentials and logarithms. A
 * pole leaves a gap with no entry, and an unhandled form gives ? on all of R.
 */
package com.melnebex.avelmath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melnebex.avelmath.impl.Element;
import com.melnebex.avelmath.impl.Expression;
import com.melnebex.avelmath.impl.Sign;
import com.melnebex.avelmath.impl.SignEnsemble;
import com.melnebex.avelmath.impl.SignInterval;

import org.junit.Test;

public class EvaluatorTest {

    private static Expression p(String text) throws Exception {
        return Parser.parse(text);
    }

    @Test
    public void evaluatesNumbersAndConstants() throws Exception {
        assertEquals(9.0, Evaluator.evaluate(p("2^3+1")), 1e-12);
        assertEquals(-1.0, Evaluator.evaluate(p("cos(pi)")), 1e-12);
        // The minus signs on both sides of the division cancel: −1/(−2) = 0.5.
        assertEquals(0.5, Evaluator.evaluate(p("-1/(-2)")), 1e-12);
    }

    /**
     * With no value bound, a letter such as y cannot be evaluated.
     */
    @Test(expected = Evaluator.CannotEvaluateException.class)
    public void aLetterCannotBeEvaluated() throws Exception {
        Evaluator.evaluate(p("y+1"));
    }

    @Test
    public void xTakesTheGivenValueAndOtherLettersStillThrow() throws Exception {
        // Bound to 3, x^2+1 gives 10, but y stays unbound and still throws.
        assertEquals(10.0, Evaluator.evaluate(p("x^2+1"), 3), 1e-12);
        try {
            Evaluator.evaluate(p("x+y"), 3);
            fail();
        } catch (Evaluator.CannotEvaluateException expected) {
        }
    }

    @Test
    public void evaluatesEveryFunction() throws Exception {
        // Reciprocal functions must agree with their inverses: argcoth(2) = argth(1/2),
        // argsech(1/2) = argch(2) and argcsch(1) = argsh(1), which is why those pairs share an
        // expected value.
        Object[][] cases = {
                {"cot(1)", 1 / Math.tan(1)}, {"sec(0)", 1.0}, {"csc(1)", 1 / Math.sin(1)},
                {"acot(2)", Math.atan(0.5)}, {"asec(2)", Math.acos(0.5)}, {"acsc(2)", Math.asin(0.5)},
                {"coth(1)", 1 / Math.tanh(1)}, {"sech(1)", 1 / Math.cosh(1)}, {"csch(1)", 1 / Math.sinh(1)},
                {"argch(2)", 1.3169578969248166}, {"argsh(1)", 0.881373587019543},
                {"argth(1/2)", 0.5493061443340548}, {"argcoth(2)", 0.5493061443340548},
                {"argsech(1/2)", 1.3169578969248166}, {"argcsch(1)", 0.881373587019543},
                {"exp(1)", Math.E}};
        for (Object[] c : cases)
            assertEquals((String) c[0], (Double) c[1], Evaluator.evaluate(p((String) c[0])), 1e-12);
    }

    @Test
    public void studiesTheSignOfAFraction() throws Exception {
        // The numerator is zero at 1 and the denominator at −2. The pole −2 gets no entry, and the
        // intervals on both sides stay open there. Left of −2 both factors are negative, giving +.
        assertEquals("{+ on ]-∞; -2[, - on ]-2; 1[, 0 on 1, + on ]1; +∞[}",
                Evaluator.getSign(p("(x-1)/(x+2)"), "x").toString());
        // x against 3 reads like the sign of x − 3.
        assertEquals("{- on ]-∞; 3[, 0 on 3, + on ]3; +∞[}",
                Evaluator.getSign(p("x"), p("3"), "x").toString());
    }

    @Test
    public void comparesThroughTheSign() throws Exception {
        // compareReal is expected to return 1 when the first side is larger, and 2 for x against
        // 2, where the order depends on x.
        assertTrue(Evaluator.isAlwaysPositive(p("x^2+1"), "x"));
        assertFalse(Evaluator.isAlwaysPositive(p("x-1"), "x"));
        assertEquals(1, p("x+1").compareReal(p("x")));
        assertEquals(2, p("x").compareReal(p("2")));
        assertTrue(p("2x").equalsTo(p("x+x")));
        assertTrue(p("1/2").lowerThan(p("2/3")));
        assertEquals("5", Expression.max(p("3"), p("5")).toString());
        assertEquals("3", Expression.min(p("3"), p("5")).toString());
    }

    @Test
    public void aSecondDegreeSignFollowsItsCoefficientsAndRoots() throws Exception {
        // a bare -x term has the coefficient -1
        assertEquals("{+ on ]-∞; 0[, 0 on 0, - on ]0; 1[, 0 on 1, + on ]1; +∞[}",
                Evaluator.getSign(p("x^2-x"), "x").toString());
        // with a negative A the roots still come in order
        assertEquals("{- on ]-∞; 1[, 0 on 1, + on ]1; 2[, 0 on 2, - on ]2; +∞[}",
                Evaluator.getSign(p("-x^2+3x-2"), "x").toString());
        // Here delta = 2² + 4·3 = 16, so the roots are (−2 ± 4)/2, that is −3 and 1.
        assertEquals("{+ on ]-∞; -3[, 0 on -3, - on ]-3; 1[, 0 on 1, + on ]1; +∞[}",
                Evaluator.getSign(p("x^2+2x-3"), "x").toString());
        // B = 2y stays itself in the roots -(B ± sqrt(delta))/(2A), not B^2 = 4y^2
        String sign = Evaluator.getSign(p("x^2+2y*x+1"), "x").toString();
        assertTrue(sign, sign.contains("(-2*y)+") && !sign.contains("y^2)+"));
        // a term with a negative exponent is no polynomial term
        assertEquals("{? on ]-∞; +∞[}", Evaluator.getSign(p("x^(-2)-x"), "x").toString());
    }

    @Test
    public void withNoRootTheSignIsTheSignOfA() throws Exception {
        // Both have delta = 1 − 4 = −3 < 0, so there is no root and the sign is that of the x²
        // coefficient throughout.
        assertEquals("{+ on ]-∞; +∞[}", Evaluator.getSign(p("x^2+x+1"), "x").toString());
        assertEquals("{- on ]-∞; +∞[}", Evaluator.getSign(p("-x^2+x-1"), "x").toString());
    }

    @Test
    public void aNegatedPowerIsComparedWithTheNegatedOtherSide() throws Exception {
        // x² against −1 is never below it, so −x²−1 is negative everywhere; against 4, x² gives
        // the roots ±2.
        assertEquals("{- on ]-∞; +∞[}", Evaluator.getSign(p("-x^2-1"), "x").toString());
        assertEquals("{- on ]-∞; -2[, 0 on -2, + on ]-2; 2[, 0 on 2, - on ]2; +∞[}",
                Evaluator.getSign(p("-x^2+4"), "x").toString());
    }

    @Test
    public void aProductIsComparedThroughItsConstantFactor() throws Exception {
        // The constant factor drops out of the comparison. 2·ln(x) − 2 becomes ln x against 1,
        // with root e and a domain open at 0. 2·sqrt(x) − 4 becomes sqrt x against 2, with root 4
        // and a domain closed at 0.
        String[][] cases = {
                {"2*x-4", "{- on ]-∞; 2[, 0 on 2, + on ]2; +∞[}"},
                {"3*x+6", "{- on ]-∞; -2[, 0 on -2, + on ]-2; +∞[}"},
                {"-2*x+4", "{+ on ]-∞; 2[, 0 on 2, - on ]2; +∞[}"},
                {"2*x^2-8", "{+ on ]-∞; -2[, 0 on -2, - on ]-2; 2[, 0 on 2, + on ]2; +∞[}"},
                {"2*ln(x)-2", "{- on ]0; e[, 0 on e, + on ]e; +∞[}"},
                {"3*e^x-3", "{- on ]-∞; 0[, 0 on 0, + on ]0; +∞[}"},
                {"2*sqrt(x)-4", "{- on [0; 4[, 0 on 4, + on ]4; +∞[}"}};
        for (String[] c : cases)
            assertEquals(c[0], c[1], Evaluator.getSign(p(c[0]), "x").toString());
        // A product with a variable factor, x·(x+1), against 2 is left as ? on all of R.
        assertEquals("{? on ]-∞; +∞[}", Evaluator.getSign(p("x*(x+1)"), p("2"), "x").toString());
    }

    @Test
    public void anOddPowerAgainstANegativeNumberHasARealRoot() throws Exception {
        assertEquals("{- on ]-∞; -1[, 0 on -1, + on ]-1; +∞[}",
                Evaluator.getSign(p("x^3+1"), "x").toString());
        // The root is checked by evaluating the bound at index 1 to −2, the zero point between the
        // two open intervals.
        SignEnsemble sign = Evaluator.getSign(p("x^3+8"), "x");
        SignInterval root = (SignInterval) sign.get(1);
        assertEquals(Sign.NUL, root.getSign());
        assertEquals(-2.0, Evaluator.evaluate(root.getA()), 1e-12);
        assertEquals(Sign.NEGATIVE, ((SignInterval) sign.get(0)).getSign());
        assertEquals(Sign.POSITIVE, ((SignInterval) sign.get(2)).getSign());
    }

    @Test
    public void aNegativeExponentIsOneOverAPositiveOne() throws Exception {
        // 1/x² against 4 becomes x² against 1/4, with roots ±1/2. 0 is a pole, and for 0 < |x| <
        // 1/2 the term 1/x² exceeds 4, hence +.
        assertEquals("{- on ]-∞; -1/2[, 0 on -1/2, + on ]-1/2; 0[, + on ]0; 1/2[, 0 on 1/2, - on ]1/2; +∞[}",
                Evaluator.getSign(p("1/x^2-4"), "x").toString());
        assertEquals("{- on ]-∞; 1[, + on ]1; +∞[}", Evaluator.getSign(p("(x-1)^(-1)"), "x").toString());
    }

    @Test
    public void aNegativePowerOfEIsStudiedThroughItsLeadingMinus() throws Exception {
        // The leading minus flips the sign of e^x against 1, that is x against 0; −e^x alone is
        // negative everywhere.
        assertEquals("{+ on ]-∞; 0[, 0 on 0, - on ]0; +∞[}", Evaluator.getSign(p("1-e^x"), "x").toString());
        assertEquals("{- on ]-∞; +∞[}", Evaluator.getSign(p("-e^x"), "x").toString());
        assertEquals("{0}", Solver.solveEquation(p("1-e^x"), Expression.newNumber(0), "x").toString());
    }

    @Test
    public void aConstantBaseWithTheVariableInTheExponentIsAPowerOfE() throws Exception {
        // a^x is studied as e^(x·ln a). 2^x = 8 at ln8/ln2 = 3, and (1/2)^x = 4 at ln4/ln(1/2) =
        // −2. There ln(1/2) < 0 reverses the signs on both sides of the root.
        Object[][] cases = {{"2^x-8", 3.0, Sign.NEGATIVE, Sign.POSITIVE},
                {"(1/2)^x-4", -2.0, Sign.POSITIVE, Sign.NEGATIVE}};
        for (Object[] c : cases) {
            SignEnsemble sign = Evaluator.getSign(p((String) c[0]), "x");
            assertEquals(3, sign.size());
            assertEquals((Double) c[1], Evaluator.evaluate(((SignInterval) sign.get(1)).getA()), 1e-12);
            assertEquals(Sign.NUL, ((SignInterval) sign.get(1)).getSign());
            assertEquals(c[2], ((SignInterval) sign.get(0)).getSign());
            assertEquals(c[3], ((SignInterval) sign.get(2)).getSign());
        }
    }

    @Test
    public void aPowerAboveANegativeNumberIsPositiveOnlyWhereItIsDefined() throws Exception {
        // e^(1/x) is positive wherever defined, with 0 excluded. ln(x)² is never below −2 but
        // exists only for x > 0, and 1/x² exceeds −2 on all of R but 0.
        assertEquals("{+ on ]-∞; 0[, + on ]0; +∞[}", Evaluator.getSign(p("e^(1/x)"), "x").toString());
        assertEquals("{+ on ]0; +∞[}", Evaluator.getSign(p("ln(x)^2"), p("-2"), "x").toString());
        assertEquals("{]-∞; 0[, ]0; +∞[}", Solver.solveInequation(p("1/x^2"), p("-2"), "x").toString());
    }

    @Test
    public void aRootOfEvenIndexHasValuesForANonNegativeBaseOnly() throws Exception {
        // An exponent 3/2 takes a square root, so x^(3/2) exists only for x ≥ 0 and is zero at 0.
        // sqrt(x)³ against 1 becomes x against 1 on [0; +∞[.
        assertEquals("{0 on 0, + on ]0; +∞[}", Evaluator.getSign(p("x^(3/2)"), "x").toString());
        assertEquals("{- on [0; 1[, 0 on 1, + on ]1; +∞[}",
                Evaluator.getSign(p("sqrt(x)^3"), p("1"), "x").toString());
    }

    @Test
    public void anElementIsConstantUnlessItIsTheVariable() {
        assertFalse(Evaluator.isConstant(new Element(Element.Type.LETTER, "x"), "x"));
        assertTrue(Evaluator.isConstant(new Element(Element.Type.NUMBER, "3"), "x"));
    }

    @Test
    public void aSecondDegreeSumAddsTheCoefficientsOfItsLikeTerms() throws Exception {
        // x² + x − e·x collects to x² + (1−e)·x, with roots 0 and e−1. x² + e·x² − 1 collects to
        // (1+e)·x² − 1, with roots ±1/√(1+e). The five entries are three intervals and two roots,
        // at indices 1 and 3.
        double r = 1 / Math.sqrt(1 + Math.E);
        Object[][] cases = {{"x^2+x-e*x", 0.0, Math.E - 1}, {"x^2+e*x^2-1", -r, r}};
        for (Object[] c : cases) {
            SignEnsemble sign = Evaluator.getSign(p((String) c[0]), "x");
            assertEquals(5, sign.size());
            assertEquals((Double) c[1], Evaluator.evaluate(((SignInterval) sign.get(1)).getA()), 1e-12);
            assertEquals((Double) c[2], Evaluator.evaluate(((SignInterval) sign.get(3)).getA()), 1e-12);
        }
    }

    @Test
    public void aPowerPOverQWithAnOddQHasTheParityOfP() throws Exception {
        // The odd denominator 3 lets negative x in, and the even numerator 2 makes x^(2/3)
        // non-negative with a zero at 0. x^(1/3) against −1/2 becomes x against (−1/2)³ = −1/8.
        assertEquals("{+ on ]-∞; 0[, 0 on 0, + on ]0; +∞[}", Evaluator.getSign(p("x^(2/3)"), "x").toString());
        assertEquals("{- on ]-∞; -1/8[, 0 on -1/8, + on ]-1/8; +∞[}",
                Evaluator.getSign(p("x^(1/3)"), p("-1/2"), "x").toString());
    }

    @Test
    public void theOtherFunctionsHaveAnUnknownSign() throws Exception {
        // atan has no sign rule, so its sign is ? on all of R.
        assertEquals("{? on ]-∞; +∞[}", Evaluator.getSign(p("atan(x)"), "x").toString());
    }
}
