package com.melnebex.avelmath;

import static org.junit.Assert.assertEquals;

import com.melnebex.avelmath.impl.Expression;

import org.junit.Test;

public class DerivatorTest {

    private static String derivative(String text, String var) throws Exception {
        Expression exp = Parser.parse(text);
        exp.simplify();
        Expression d = Derivator.derivate(exp, var);
        d.simplify();
        return d.toString();
    }

    @Test
    public void derivesInX() throws Exception {
        Expression d = Derivator.derivate(Parser.parse("x^3"));
        d.simplify();
        assertEquals("3*x^2", d.toString());
    }

    @Test
    public void appliesProductAndChainRules() throws Exception {
        assertEquals("sinx+x*cosx", derivative("x*sin(x)", "x"));
        assertEquals("-2*sin2*x", derivative("cos(2x)", "x"));
        assertEquals("e^x", derivative("e^x", "x"));
    }

    @Test
    public void otherLettersAreConstants() throws Exception {
        assertEquals("2*x*y", derivative("x*y^2", "y"));
        assertEquals("0", derivative("y^2", "x"));
    }
}
