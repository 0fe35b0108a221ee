/*
 * Checks Expression.simplify, mostly by evaluating the simplified tree at a sample x against plain
 * arithmetic. A rewrite that loses a sign or splits a power wrongly shows as a wrong number. Exact
 * strings cover like terms, fractions, roots and known function values.
 */
package com.melnebex.avelmath;

import static org.junit.Assert.assertEquals;

import com.melnebex.avelmath.impl.Expression;

import org.junit.Test;

public class SimplifierTest {

    private static Expression simplified(String text) throws Exception {
        Expression exp = Parser.parse(text);
        exp.simplify();
        return exp;
    }

    private static double value(String text, double x) throws Exception {
        return Evaluator.evaluate(simplified(text), x);
    }

    @Test
    public void collectsLikeTermsAndPowers() throws Exception {
        assertEquals("5*x", simplified("2x+3x").toString());
        assertEquals("x^5", simplified("x^2*x^3").toString());
        assertEquals("x^6", simplified("(x^2)^3").toString());
    }

    @Test
    public void reducesNumbersAndFractions() throws Exception {
        // 1/2 + 1/3 gives 5/6, 6/4 reduces to 3/2, and x/x cancels to 1.
        assertEquals("5/6", simplified("1/2+1/3").toString());
        assertEquals("3/2", simplified("6/4").toString());
        assertEquals("1", simplified("x/x").toString());
    }

    @Test
    public void takesExactRootsAndCleansTheOthersBackToSqrt() throws Exception {
        assertEquals("3", simplified("sqrt(9)").toString());
        assertEquals("sqrt2", simplified("sqrt(2)").toString());
        // a root is for an exponent of plus 1/2 only
        assertEquals(0.5, value("4^(-1/2)", 0), 1e-12);
    }

    @Test
    public void mapsAliasesAndKnownValues() throws Exception {
        assertEquals("acosx", simplified("arccos(x)").toString());
        assertEquals("x", simplified("ln(e^x)").toString());
        assertEquals("1", simplified("cos(0)").toString());
        assertEquals("x", simplified("-(-x)").toString());
    }

    @Test
    public void anExactRootKeepsTheSignOfItsNode() throws Exception {
        // −sqrt(9) = −3, 2 − 3 = −1 and, at x = 1, 1 − 4 = −3.
        assertEquals(-3, value("-sqrt(9)", 0), 0);
        assertEquals(-1, value("2-sqrt(9)", 0), 0);
        assertEquals(-3, value("x-sqrt(16)", 1), 0);
    }

    @Test
    public void xToTheZeroKeepsTheSignOfItsNode() throws Exception {
        // x^0 becomes 1 while the minus stays: −1, and 2 − 1 = 1.
        assertEquals(-1, value("-x^0", 0), 0);
        assertEquals(1, value("2-x^0", 0), 0);
    }

    @Test
    public void aDistributedPowerKeepsItsOwnSignAndAnOddPowerTheBase() throws Exception {
        // −(x/2)² is −1 at x = 2 and −9/4 at x = 3. (−2x)³ is −8 at 1 and −64 at 2, while the even
        // power (−2x)² at 2 is 16.
        assertEquals(-1, value("-(x/2)^2", 2), 0);
        assertEquals(-9.0 / 4, value("-(x/2)^2", 3), 0);
        assertEquals(-8, value("(-2x)^3", 1), 0);
        assertEquals(-64, value("(-2x)^3", 2), 0);
        assertEquals(16, value("(-2x)^2", 2), 0);
    }

    @Test
    public void fractionsInASumKeepTheirSigns() throws Exception {
        // x/2 − x/2 = 0. At x = 3, 3/2 − 1/2 = 1, and at x = 1, (2 − 4)/2 + 1 = 0.
        assertEquals(0, value("x/2-x/2", 1), 0);
        assertEquals(1, value("x/2-1/2", 3), 0);
        assertEquals(0, value("((x+1)-(x+3))/2+1", 1), 0);
    }

    @Test
    public void lnOfEKeepsTheSignOfItsNode() throws Exception {
        assertEquals(2, value("3-ln(e)", 0), 0);
        assertEquals(0, value("x-ln(e^x)", 1), 0);
    }

    @Test
    public void droppingAbsKeepsTheSignOfItsNode() throws Exception {
        // Dropping abs around x²+1 keeps the minus, giving −2 at x = 1; likewise 3·(−4) = −12.
        assertEquals(-2, value("-abs(x^2+1)", 1), 0);
        assertEquals(-12, value("3*(-abs(4))", 0), 0);
    }

    @Test
    public void eToTheLnIsForAPositiveLnOnly() throws Exception {
        assertEquals(0.5, value("e^(-ln(x))", 2), 1e-12);
    }

    @Test
    public void aNonWholePowerSplitsOnlyOverPositiveParts() throws Exception {
        // √(−2x) is √4 = 2 at −2 and not real at 2. At 0.8 both x−5 = −4.2 and x−3 = −2.2 are
        // negative, so the root of their product 9.24 must stay whole.
        assertEquals(2, value("sqrt(-2*x)", -2), 1e-12);
        assertEquals(Double.NaN, value("sqrt(-2*x)", 2), 0);
        assertEquals(Math.sqrt(4.2 * 2.2), value("sqrt((x-5)*(x-3))", 0.8), 1e-12);
        assertEquals("sqrt2*sqrtx", simplified("sqrt(2*x)").toString());
    }

    @Test
    public void eachPartOfASplitFractionHasItsOwnExponent() throws Exception {
        // At x = 3, 4·((x+1)/2)^(−2) = 4·2^(−2) = 1. (2/3)^(1/2)·3 = √2/√3·3 = √6.
        assertEquals(1, value("4*((x+1)/2)^(-2)", 3), 1e-12);
        assertEquals(Math.sqrt(6), value("(2/3)^(1/2)*3", 0), 1e-12);
    }

    @Test
    public void aPowerOfAPowerKeepsTheSignOfItsBase() throws Exception {
        // At x = −2, (x²)^(3/2) = |x|³ = 8, not x³ = −8. (x²)^(1/3) = ∛4, and √(−x³) = √8.
        assertEquals(8, value("(x^2)^(3/2)", -2), 1e-12);
        assertEquals(Math.cbrt(4), value("(x^2)^(1/3)", -2), 1e-12);
        assertEquals(Math.sqrt(8), value("sqrt(-x^3)", -2), 1e-12);
    }

    @Test
    public void aFractionWithoutDenominatorKeepsTheSignOfItsNumerator() throws Exception {
        // At 1.5, (−x)³/(−x)² = −x = −1.5. (−2)^(−1)/(−2)^(−2) = (−1/2)/(1/4) = −2.
        assertEquals(-1.5, value("(-x)^3/(-x)^2", 1.5), 1e-12);
        assertEquals(-2, value("(-2)^(-1)/(-2)^(-2)", 0), 1e-12);
    }
}
