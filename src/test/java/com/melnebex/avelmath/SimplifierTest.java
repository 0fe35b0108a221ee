package com.melnebex.avelmath;

import static org.junit.Assert.assertEquals;

import com.melnebex.avelmath.impl.Expression;

import org.junit.Test;

public class SimplifierTest {

    private static String simplified(String text) throws Exception {
        Expression exp = Parser.parse(text);
        exp.simplify();
        return exp.toString();
    }

    @Test
    public void collectsLikeTermsAndPowers() throws Exception {
        assertEquals("5*x", simplified("2x+3x"));
        assertEquals("x^5", simplified("x^2*x^3"));
        assertEquals("x^6", simplified("(x^2)^3"));
    }

    @Test
    public void reducesNumbersAndFractions() throws Exception {
        assertEquals("5/6", simplified("1/2+1/3"));
        assertEquals("3/2", simplified("6/4"));
        assertEquals("1", simplified("x/x"));
    }

    @Test
    public void takesExactRootsAndCleansTheOthersBackToSqrt() throws Exception {
        assertEquals("3", simplified("sqrt(9)"));
        assertEquals("sqrt2", simplified("sqrt(2)"));
    }

    @Test
    public void mapsAliasesAndKnownValues() throws Exception {
        assertEquals("acosx", simplified("arccos(x)"));
        assertEquals("x", simplified("ln(e^x)"));
        assertEquals("1", simplified("cos(0)"));
        assertEquals("x", simplified("-(-x)"));
    }
}
