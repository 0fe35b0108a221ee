/*
 * Checks differentiation end to end: text is parsed, simplified, differentiated and simplified
 * again. The result is then compared as printed text, or evaluated at sample points against a
 * closed-form value. Letters other than the chosen variable act as constants.
 */
package com.melnebex.avelmath;

import static org.junit.Assert.assertEquals;

import com.melnebex.avelmath.impl.Expression;

import org.junit.Test;

public class DerivatorTest {

    private static Expression derivative(String text, String var) throws Exception {
        Expression exp = Parser.parse(text);
        exp.simplify();
        Expression d = Derivator.derivate(exp, var);
        d.simplify();
        return d;
    }

    private static double derivativeAt(String text, double x) throws Exception {
        return Evaluator.evaluate(derivative(text, "x"), x);
    }

    /**
     * The one-argument derivate is expected to differentiate in x, so x^3 gives 3*x^2.
     */
    @Test
    public void derivesInX() throws Exception {
        Expression d = Derivator.derivate(Parser.parse("x^3"));
        d.simplify();
        assertEquals("3*x^2", d.toString());
    }

    @Test
    public void appliesProductAndChainRules() throws Exception {
        assertEquals("sinx+x*cosx", derivative("x*sin(x)", "x").toString());
        // The expected text is how −2·sin(2x), the derivative of cos(2x), prints once simplified.
        assertEquals("-2*sin2*x", derivative("cos(2x)", "x").toString());
        assertEquals("e^x", derivative("e^x", "x").toString());
    }

    @Test
    public void otherLettersAreConstants() throws Exception {
        assertEquals("2*x*y", derivative("x*y^2", "y").toString());
        assertEquals("0", derivative("y^2", "x").toString());
    }

    @Test
    public void sechHasANegativeDerivative() throws Exception {
        for (double x : new double[]{0.5, 1, 2})
            assertEquals(-Math.tanh(x) / Math.cosh(x), derivativeAt("sech(x)", x), 1e-12);
    }

    @Test
    public void aNumberRaisedToAnExpressionTakesItsLogarithm() throws Exception {
        for (double x : new double[]{-1, 0.5, 2}) {
            // The derivative of a^u is ln(a)·a^u·u', so 3^(2x) gives 2·ln3·3^(2x).
            assertEquals(Math.log(2) * Math.pow(2, x), derivativeAt("2^x", x), 1e-9);
            assertEquals(2 * Math.log(3) * Math.pow(3, 2 * x), derivativeAt("3^(2x)", x), 1e-9);
        }
    }

    @Test
    public void argcschHasANegativeDerivative() throws Exception {
        for (double x : new double[]{-2, 0.5, 1})
            assertEquals(-1 / (Math.abs(x) * Math.sqrt(1 + x * x)), derivativeAt("argcsch(x)", x),
                    1e-12);
    }

    /**
     * Each formula below uses its argument u twice, as in asec'(u) = u'/(|u|·√(u²−1)); with u = 2x
     * at x = 1.4 that is 2/(2.8·√6.84).
     */
    @Test
    public void anArgumentUsedTwiceInADerivativeIsCopied() throws Exception {
        double x = 1.4;
        assertEquals(2 / (2 * x * Math.sqrt(4 * x * x - 1)), derivativeAt("asec(2*x)", x), 1e-12);
        assertEquals(-2 / (2 * x * Math.sqrt(4 * x * x - 1)), derivativeAt("acsc(2*x)", x), 1e-12);
        assertEquals(-2 / (2 * x * Math.sqrt(4 * x * x + 1)), derivativeAt("argcsch(2*x)", x), 1e-12);
        // At x = 0.3, u = 0.6 and argsech'(u) = −u'/(u√(1−u²)) = −2/(0.6·√0.64), written as
        // −1/(0.3·√(1−4·0.09)).
        assertEquals(-1 / (0.3 * Math.sqrt(1 - 4 * 0.09)), derivativeAt("argsech(2*x)", 0.3), 1e-12);
        double u = Math.pow(2, 0.25);
        // For u = −x^(1/4) at x = 2, u' = −0.25/2^0.75, so acsc'(u) = −u'/(|u|√(u²−1)) =
        // 0.25/2^0.75/(2^0.25·√(√2−1)).
        assertEquals(0.25 / Math.pow(2, 0.75) / (u * Math.sqrt(u * u - 1)), derivativeAt("acsc(-(x^(1/4)))", 2),
                1e-12);
    }
}
