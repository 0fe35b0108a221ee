package com.melnebex.avelmath.impl;

/**
 * This class only represents +&#8734; or -&#8734; (isPositive() and isNegative() methods can help to identify them).
 * Use {@link #compareReal(Expression)} to compare these objects with other expressions.
 * 
 * @see Expression
 *
 */
public class Infinity extends Expression {
    
    /**
     * Create +&#8734; or -&#8734; depending on the given sign
     * @param positive
     */
    public Infinity(boolean positive) {
        // Infinity holds no elements; toString is overridden because Expression's would read a
        // first element.
        super(ExpType.INFINITY, positive);
    }

    @Override
    public int compareReal(Expression exp) {
        // +∞ ranks above every finite expression and -∞ below; equal infinities give 0, and 2 is
        // never returned.
        int res = 1;
        if (exp instanceof Infinity) {
            if (isPositive() == exp.isPositive()) res = 0;
            else if (!isPositive()) res = -1;
        } else {
            if (!isPositive())
                res = -1;
        }
        return res;
    }

    @Override
    public Expression clone() {
        return new Infinity(isPositive());
    }

    public String toString() {
        return (isPositive() ? "+" : "-") + "\u221E";
    }
}
