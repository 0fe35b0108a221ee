package com.melnebex.avelmath;

import com.melnebex.avelmath.impl.Ensemble;
import com.melnebex.avelmath.impl.Expression;
import com.melnebex.avelmath.impl.Interval;
import com.melnebex.avelmath.impl.Sign;
import com.melnebex.avelmath.impl.SignEnsemble;
import com.melnebex.avelmath.impl.SignInterval;

/**
 * This class solves equations and inequations by comparing two expressions.
 * The result is an Ensemble object (see {@link Ensemble}).
 *
 */
public class Solver {

	/**
	 * Returns the union of the intervals where the sign given by
	 * {@link Evaluator#getSign(Expression, Expression, String)} is null.
	 * @param e
	 * @param other
	 * @param var The variable (x, y, ...)
	 * @return The solution of the equation
	 * @see #solveInequationEquals(Expression, Expression, String)
	 * @see #solveInequation(Expression, Expression, String)
	 */
	public static Ensemble solveEquation(Expression e, Expression other, String var) {
		// Every entry the SignEnsemble yields is cast to SignInterval, so getSign must fill it
		// only with SignInterval objects.
		SignEnsemble sign = Evaluator.getSign(e, other, var);
		Ensemble res = new Ensemble();
		for (Interval in : sign) {
			if (((SignInterval) in).getSign() == Sign.NUL)
				res.add(((SignInterval) in).toInterval());
		}
		// Merges touching NUL intervals and sorts them; when no interval is NUL the result stays
		// empty, meaning no solution.
		res.simplify();
		return res;
	}

	/**
	 * Returns the union of the intervals where the sign given by
	 * {@link Evaluator#getSign(Expression, Expression, String)} is positive.
	 * @param e
	 * @param other
	 * @param var The variable (x, y, ...)
	 * @return The solution of the inequation
	 * @see #solveInequationEquals(Expression, Expression, String)
	 * @see #solveEquation(Expression, Expression, String)
	 */
	public static Ensemble solveInequation(Expression e, Expression other, String var) {
		SignEnsemble sign = Evaluator.getSign(e, other, var);
		Ensemble res = new Ensemble();
		for (Interval in : sign) {
			// Intervals marked NUL are left out, so points where the two sides are equal are not
			// part of this solution.
			if (((SignInterval) in).getSign() == Sign.POSITIVE)
				res.add(((SignInterval) in).toInterval());
		}
		res.simplify();
		return res;
	}

	/**
	 * Returns the union of the intervals where the sign given by
	 * {@link Evaluator#getSign(Expression, Expression, String)} is positive or null.
	 * @param e
	 * @param other
	 * @param var The variable (x, y, ...)
	 * @return The solution of the inequation
	 * @see #solveInequation(Expression, Expression, String)
	 * @see #solveEquation(Expression, Expression, String)
	 */
	public static Ensemble solveInequationEquals(Expression e, Expression other, String var) {
		SignEnsemble sign = Evaluator.getSign(e, other, var);
		Ensemble res = new Ensemble();
		for (Interval in : sign) {
			// Keeping NUL and POSITIVE pieces together lets simplify join a NUL point to a
			// POSITIVE interval it closes, e.g. {2} and ]2 ; 5[.
			if (((SignInterval) in).getSign() == Sign.POSITIVE || ((SignInterval) in).getSign() == Sign.NUL)
				res.add(((SignInterval) in).toInterval());
		}
		res.simplify();
		return res;
	}
}
