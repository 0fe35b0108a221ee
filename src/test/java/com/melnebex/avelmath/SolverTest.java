/*
 * Checks Solver. solveEquation gives the x where both sides are equal, and solveInequation the
 * intervals where left > right. solveInequationEquals gives the intervals where left ≥ right.
 * Poles stay open or out.
 */
package com.melnebex.avelmath;

import static org.junit.Assert.assertEquals;

import com.melnebex.avelmath.impl.Expression;

import org.junit.Test;

public class SolverTest {

    private static final Expression ZERO = Expression.newNumber(0);

    private static Expression p(String text) throws Exception {
        return Parser.parse(text);
    }

    @Test
    public void solvesAnEquation() throws Exception {
        assertEquals("{-2, 2}", Solver.solveEquation(p("x^2-4"), ZERO, "x").toString());
        assertEquals("{0, 1}", Solver.solveEquation(p("x^2-x"), ZERO, "x").toString());
        assertEquals("{]-∞; +∞[}", Solver.solveInequation(p("x^2+x+1"), ZERO, "x").toString());
        // x^2 and 2x are not equal expressions
        assertEquals("{0, 2}", Solver.solveEquation(p("x^2"), p("2*x"), "x").toString());
        assertEquals("{]-∞; 0[, ]2; +∞[}", Solver.solveInequation(p("x^2"), p("2*x"), "x").toString());
    }

    @Test
    public void solvesAgainstANonZeroSide() throws Exception {
        // 2x = 6 gives 3, −3x = 6 gives −2, and x/3 = 2 gives 6.
        assertEquals("{3}", Solver.solveEquation(p("2*x"), p("6"), "x").toString());
        assertEquals("{-2}", Solver.solveEquation(p("-3*x"), p("6"), "x").toString());
        assertEquals("{6}", Solver.solveEquation(p("x/3"), p("2"), "x").toString());
        // (x−1)/(x+2) = 1 would need x − 1 = x + 2, so there is no solution.
        assertEquals("{}", Solver.solveEquation(p("(x-1)/(x+2)"), p("1"), "x").toString());
        assertEquals("{- on ]-∞; 2[, 0 on 2, + on ]2; +∞[}", Evaluator.getSign(p("x/2-1"), "x").toString());
        // 5/x − 1 has a pole at 0 and a root at 5.
        assertEquals("{- on ]-∞; 0[, + on ]0; 5[, 0 on 5, - on ]5; +∞[}",
                Evaluator.getSign(p("5/x-1"), "x").toString());
    }

    @Test
    public void solvesAStrictInequationWithoutTheRootsOrThePole() throws Exception {
        // Both the root 1 and the pole −2 are left out.
        assertEquals("{]-∞; -2[, ]1; +∞[}", Solver.solveInequation(p("(x-1)/(x+2)"), ZERO, "x").toString());
    }

    @Test
    public void solvesAnInequationWithItsRoots() throws Exception {
        // ≥ takes the root 1 in as a closed end, while the pole −2 stays open.
        assertEquals("{]-∞; -2[, [1; +∞[}",
                Solver.solveInequationEquals(p("(x-1)/(x+2)"), ZERO, "x").toString());
    }

    @Test
    public void equalConstantsInTwoFormsAreEqualSoARootAtAPoleIsNoSolution() throws Exception {
        // sqrt(8)/2 and sqrt(2) compare as 0 everywhere, so 2x − sqrt(8) vanishes at sqrt2. That
        // root of x² − 2 is a pole and drops out, leaving −sqrt2.
        assertEquals("{0 on ]-∞; +∞[}", Evaluator.getSign(p("sqrt(8)/2"), p("sqrt(2)"), "x").toString());
        assertEquals("{-sqrt2}", Solver.solveEquation(p("(x^2-2)/(2*x-sqrt(8))"), ZERO, "x").toString());
    }
}
