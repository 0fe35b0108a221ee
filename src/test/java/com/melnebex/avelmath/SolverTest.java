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
    }

    @Test
    public void solvesAStrictInequationWithoutTheRootsOrThePole() throws Exception {
        assertEquals("{]-∞; -2[, ]1; +∞[}", Solver.solveInequation(p("(x-1)/(x+2)"), ZERO, "x").toString());
    }

    @Test
    public void solvesAnInequationWithItsRoots() throws Exception {
        assertEquals("{]-∞; -2[, [1; +∞[}",
                Solver.solveInequationEquals(p("(x-1)/(x+2)"), ZERO, "x").toString());
    }
}
