/*
 * Builds sign tables for one-variable inequalities: solveDifference takes exp1 > exp2 and returns
 * a SignConstraintList that marks each interval of the real line POSITIVE, NEGATIVE, NUL or
 * UNKNOWN for the difference. It branches on the shape of the left side, reduces it (moving terms,
 * inverting ln, sqrt, abs or powers, using the quadratic formula) and calls itself again. It then
 * intersects, unions or negates the tables it gets back. solve compares an expression with zero,
 * and the helpers alwaysNegative, alwaysNonPositive, isConstantIn and isVariableTerm either call
 * back into solve or walk the tree to choose a branch. Two constant sides are compared numerically
 * through evaluateAt, which reports unsolvable letters with a checked SolveException thrown
 * undeclared through sneakyThrow.
 */
package algebra.solver;

import app.signs.CompoundExpression;
import app.signs.CompoundExpression.OperationType;
import app.signs.Expression;
import app.signs.FunctionExpression;
import app.signs.FunctionExpression.FunctionName;
import app.signs.InfinityExpression;
import app.signs.IntervalUnion;
import app.signs.Sign;
import app.signs.SignConstraint;
import app.signs.SignConstraintList;

import java.util.ArrayList;
import java.util.List;

public abstract class EquationSolver {

	/**
	 * Raised by evaluateAt for a letter or an unhandled operation; it is checked but thrown
	 * through sneakyThrow, so solveDifference has to catch Exception and filter with instanceof.
	 */
	public static class SolveException extends Exception {
		// At this time, we can't solve this equation
	}

	/**
	 * Result of parityOf: PAIR for even integer literals, IMPAIR for odd ones, UNKNOWN for
	 * anything else.
	 */
	public static enum Parity {
		IMPAIR, PAIR, UNKNOWN
	}

	/**
	 * Numeric value of an expression whose only letters are e and pi; any other letter ends in
	 * SolveException.
	 */
	public static double evaluate(CompoundExpression exp) {
		return evaluateAt(exp, 0d);
	}

	/**
	 * Evaluates bottom-up and applies the node's own sign flag last: sig is -1 when isPositive is
	 * false, so a negated sum of 2 and 3 yields -5.
	 */
	public static double evaluateAt(CompoundExpression exp, double x) {
		int sig = (exp.isPositive()) ? 1 : -1;
		OperationType type = exp.getOperation();

		if (type == OperationType.SIMPLE) {
			if (exp.isNumber()) {
				return sig * exp.intValue();
			}
			if (exp.isE()) {
				return sig * Math.E;
			}
			if (exp.isPi()) {
				return sig * Math.PI;
			}
			// This is a letter => the evaluation is impossible
			throw sneakyThrow(new SolveException());
		}
		if (type == OperationType.FUNCTION) {
			// A FUNCTION node keeps the function name as operand 0 and its argument as operand 1.
			FunctionName fun = ((FunctionExpression) exp.getOperand(0)).getFunction();
			double subVal = evaluateAt((CompoundExpression) exp.getOperand(1), x);
			double sol = 0;
			if (fun == FunctionName.cos) {
				sol = Math.cos(subVal);
			} else if (fun == FunctionName.sin) {
				sol = Math.sin(subVal);
			} else if (fun == FunctionName.tan) {
				sol = Math.tan(subVal);
			} else if (fun == FunctionName.sqrt) {
				sol = Math.sqrt(subVal);
			} else if (fun == FunctionName.cbrt) {
				sol = Math.cbrt(subVal);
			} else if (fun == FunctionName.abs) {
				sol = Math.abs(subVal);
			} else if (fun == FunctionName.ln) {
				sol = Math.log(subVal);
			} else if (fun == FunctionName.log) {
				sol = Math.log10(subVal);
			} else if (fun == FunctionName.ch) {
				sol = Math.cosh(subVal);
			} else if (fun == FunctionName.sh) {
				sol = Math.sinh(subVal);
			} else if (fun == FunctionName.th) {
				sol = Math.tanh(subVal);
			} else if (fun == FunctionName.acos) {
				sol = Math.acos(subVal);
			} else if (fun == FunctionName.asin) {
				sol = Math.asin(subVal);
			} else if (fun == FunctionName.atan) {
				sol = Math.atan(subVal);
			}
			// Other functions are not evaluated: the result stays 0
			return sig * sol;
		}
		if (type == OperationType.SUM) {
			// The sum starts at 0 and the product at 1, so a node with no operands evaluates to
			// that neutral value times its sign.
			double sum = 0d;
			for (Expression e : exp.getOperands()) {
				sum += evaluateAt((CompoundExpression) e, x);
			}
			return sig * sum;
		}
		if (type == OperationType.PRODUCT) {
			double prod = 1d;
			for (Expression e : exp.getOperands()) {
				prod *= evaluateAt((CompoundExpression) e, x);
			}
			return sig * prod;
		}
		if (type == OperationType.FRACTION) {
			CompoundExpression num = (CompoundExpression) exp.getOperand(0);
			CompoundExpression denom = (CompoundExpression) exp.getOperand(1);
			double numeric = evaluateAt(num, x);
			double denominator = evaluateAt(denom, x);
			// Multiplication by sig happens before division; a zero denominator follows double
			// arithmetic and gives an infinity or NaN, not an exception.
			return sig * numeric / denominator;
		}
		if (type == OperationType.POWER) {
			CompoundExpression base = (CompoundExpression) exp.getOperand(0);
			CompoundExpression power = (CompoundExpression) exp.getOperand(1);
			double baseEvaluate = evaluateAt(base, x);
			double powerEvaluate = evaluateAt(power, x);
			// Math.pow follows IEEE rules, so a negative base with a fractional exponent gives
			// NaN.
			return sig * Math.pow(baseEvaluate, powerEvaluate);
		}

		// Reached for any operation type not tested above.
		throw sneakyThrow(new SolveException());
	}

	/**
	 * Return the parity of an expression, or unknown if the parity of the expression depends on the value of the
	 * variable
	 */
	public static Parity parityOf(CompoundExpression exp) {
		// Only integer literals have a known parity; -3 % 2 is -1, which is nonzero, so negative
		// odd literals still map to IMPAIR.
		if (exp.getOperation() == OperationType.SIMPLE && exp.isNumber()) {
			return (exp.intValue() % 2 == 0) ? Parity.PAIR : Parity.IMPAIR;
		}
		return Parity.UNKNOWN;
	}

	/**
	 * Return the solution of the inequality exp1 > exp2
	 * 
	 * @param exp1
	 *            Left hand side of the inequality
	 * @param exp2
	 *            Right hand side of the inequality
	 * @param var
	 *            Inequality variable, all other variables are assumed to be constants and cannot be solved for
	 */
	public static SignConstraintList solveDifference(CompoundExpression exp1, CompoundExpression exp2, String var) {
		// The parameters are rebound to clone() results before any simplify or negate, and every
		// later mutation in this method acts on these rebound objects.
		exp1 = exp1.clone();
		exp2 = exp2.clone();
		exp1.simplify();
		exp2.simplify();
		// Identical sides make the difference zero everywhere, so a single NUL constraint from
		// minus to plus infinity is returned.
		if (exp1.isSameAs(exp2)) {
			SignConstraintList list = new SignConstraintList();
			list.add(new SignConstraint(new InfinityExpression(false), false, new InfinityExpression(true), false,
					Sign.NUL));
			return list;
		}
		// Leading sign of the left side, used as the starting sign of the product and fraction
		// tables.
		Sign positive = (exp1.isPositive()) ? Sign.POSITIVE : Sign.NEGATIVE;

		// no variable in the right hand side
		if (isConstantIn(exp2, var)) {
			if (isConstantIn(exp1, var)) {
				SignConstraintList list = new SignConstraintList();
				try {
					// Two constant sides are compared numerically, and a left value that is equal
					// or smaller yields NEGATIVE for the whole line.
					Sign sign = (evaluate(exp1) > evaluate(exp2)) ? Sign.POSITIVE : Sign.NEGATIVE;
					list.add(new SignConstraint(new InfinityExpression(false), false, new InfinityExpression(true),
							false, sign));
					return list;
				} catch (Exception e) {
					if (!(e instanceof SolveException)) {
						throw e;
					}
					// Pass over and check if there is something else
				}
			}

			CompoundExpression reducedExp;

			// x
			if (exp1.getOperation() == OperationType.SIMPLE) {
				if (exp1.isSymbol(var)) {
					Sign signBelow = (exp1.isPositive()) ? Sign.NEGATIVE : Sign.POSITIVE;
					Sign signAbove = (exp1.isPositive()) ? Sign.POSITIVE : Sign.NEGATIVE;
					// -x > c is the same as x < -c, so the split point becomes -c and the signs
					// swap; -x against 3 splits at -3, POSITIVE below and NEGATIVE above.
					if (!exp1.isPositive()) {
						exp2.negate();
						exp2.simplify();
					}
					reducedExp = exp2;
					SignConstraintList sol = new SignConstraintList();
					// Three pieces: the open ray below the split, the split point itself with both
					// flags true as the NUL piece, and the open ray above.
					sol.add(new SignConstraint(new InfinityExpression(false), false, reducedExp, false, signBelow));
					sol.add(new SignConstraint(reducedExp, true, reducedExp, true, Sign.NUL));
					sol.add(new SignConstraint(reducedExp, false, new InfinityExpression(true), false, signAbove));
					return sol;
				}
			}
			// cos(x) or sqrt(x) or ln(x) or abs(x)
			else if (exp1.getOperation() == OperationType.FUNCTION) {
				FunctionName fun = ((FunctionExpression) exp1.getOperand(0)).getFunction();
				CompoundExpression reduced = (CompoundExpression) exp1.getOperand(1);
				// sol1 is the sign table of the function's argument: the domain for ln and sqrt,
				// and the starting table for abs.
				SignConstraintList sol1 = solve(reduced, var);
				SignConstraintList sol2 = new SignConstraintList();
				// Periodic functions are not reduced, so the whole line is UNKNOWN.
				if (fun == FunctionName.cos || fun == FunctionName.sin || fun == FunctionName.tan) {
					sol2.add(new SignConstraint(new InfinityExpression(false), false, new InfinityExpression(true),
							false, Sign.UNKNOWN));
					return sol2;
				} else if (fun == FunctionName.ln) {
					// ln(f(x)) is compared to g(x) through f(x) compared to e^(g(x)), where f(x) > 0
					if (exp1.isNegative()) {
						exp2.negate();
					}
					CompoundExpression mainComp = new CompoundExpression(OperationType.POWER);
					CompoundExpression subMainComp = new CompoundExpression(OperationType.SIMPLE);
					subMainComp.addOperand(new Expression(Expression.ExpressionType.LETTER, "e"));
					mainComp.addCompoundOperand(subMainComp);
					mainComp.addCompoundOperand(exp2.clone());
				
					// ln is increasing, so the argument is compared with e raised to the right
					// side; ln(x) > 0 becomes x against e^0.
					sol2 = solveDifference(reduced, mainComp, var);
					// Dropping the NEGATIVE and NUL pieces leaves where the argument is positive,
					// which is the domain of ln, and the intersection cuts the answer to it.
					sol1.removeSign(Sign.NEGATIVE);
					sol1.removeSign(Sign.NUL);
					sol2 = sol2.intersect(sol1);
					if (exp1.isNegative()) {
						// For -ln f > g the right side was negated, so the table just built is for
						// ln f - (-g); negating every sign turns it into the table for -ln f - g.
						sol2.negateAll();
					}
					return sol2;
				} else if (fun == FunctionName.sqrt) {
					// These steps turn sol1 into the domain of the root: the pieces where the
					// argument is not negative, all relabelled POSITIVE before normalize runs.
					sol1.removeSign(Sign.NEGATIVE);
					sol1.replaceSign(Sign.NUL, Sign.POSITIVE);
					sol1.replaceSign(Sign.UNKNOWN, Sign.POSITIVE);
					sol1.normalize();
					// The sign table of the right side picks which reduction applies below.
					SignConstraintList rightSol = solve(exp2, var);
				
					if (rightSol.isNonNegative()) {
						if (exp1.isPositive()) {
							// A right side that is never negative keeps its order under squaring,
							// so sqrt f > g becomes f > g^2, limited to the domain.
							CompoundExpression prod = new CompoundExpression(OperationType.POWER);
							prod.addCompoundOperand(exp2.clone());
							prod.addCompoundOperand(CompoundExpression.fromInt(2));
							sol2 = solveDifference(reduced, prod, var);
							sol2 = sol2.intersect(sol1);

							// Against a literal zero, sqrt f > 0 is taken to hold wherever f is
							// defined, so leftover UNKNOWN pieces become POSITIVE.
							if (exp2.isNumberOf(0)) {
								sol2.replaceSign(Sign.UNKNOWN, Sign.POSITIVE);
							}
							return sol2;
						} else if (rightSol.isZero()) {
							// Right hand side is zero
							sol2 = solve(reduced, var);
							sol2.removeSign(Sign.NEGATIVE);
							sol2.replaceSign(Sign.UNKNOWN, Sign.POSITIVE);
							sol2.negateAll();
						} else {
							// -sqrt f is never above 0, so against a non-negative, nonzero right
							// side the negated domain is returned.
							sol1.negateAll();
							return sol1;
						}
					} else if (rightSol.isNegative()) {
						if (exp1.isPositive()) {
							// Always true where the root is defined
							sol2 = sol1;
						} else {
							// Equivalent to neg - pos
							exp1.negate();
							exp2.negate();
							// The negated pair is sqrt f against -g, which the positive-root
							// branch handles; negating that table gives the table for -sqrt f - g.
							sol2 = solveDifference(exp1, exp2, var);
							sol2.negateAll();
						}
					}
				} else if (fun == FunctionName.abs) {
					// |f| is above any right side that is always negative, so every piece of the
					// argument's table, including NEGATIVE, NUL and UNKNOWN, is relabelled
					// POSITIVE.
					if (exp1.isPositive() && alwaysNegative(exp2, var)) {
						sol1.replaceSign(Sign.NEGATIVE, Sign.POSITIVE);
						sol1.replaceSign(Sign.NUL, Sign.POSITIVE);
						sol1.replaceSign(Sign.UNKNOWN, Sign.POSITIVE);
						sol1.normalize();
						return sol1;
					} else {
						if (exp1.isNegative()) {
							exp2.negate();
						}
						// |f| > g holds when f > g or -f > g, so the two tables are joined by
						// union; with a leading minus, g was negated first and the final negateAll
						// gives the table for -|f| - g.
						sol2 = solveDifference(reduced, exp2, var);
						// reduced is negated in place, so this must come after the first
						// comparison has used it.
						reduced.negate();
						sol2 = sol2.union(solveDifference(reduced, exp2, var));
						if (exp1.isNegative()) {
							sol2.negateAll();
						}
					}
				}
				return sol2;
			}
			// Product
			else if (exp1.getOperation() == OperationType.PRODUCT) {
				// Starts from a whole-line table that carries the leading sign, then intersects it
				// with each factor's table against zero.
				SignConstraintList sol = new SignConstraintList(IntervalUnion.unbounded(), positive);
				for (Expression exp : exp1.getOperands()) {
					sol = sol.intersect(solve((CompoundExpression) exp, var));
				}
				return sol;
			}
			// Fraction
			else if (exp1.getOperation() == OperationType.FRACTION) {
				SignConstraintList sol = new SignConstraintList(IntervalUnion.unbounded(), positive);
				SignConstraintList num = solve((CompoundExpression) exp1.getOperand(0), var);
				SignConstraintList denom = solve((CompoundExpression) exp1.getOperand(1), var);
				sol = sol.intersect(num);
				// Dropping the denominator's NUL pieces removes its zeros from the result, where
				// the fraction is undefined; i steps back after each removal so the element that
				// shifts into slot i is still checked.
				for (int i = 0; i < denom.size(); i++) {
					if (denom.get(i).getSign() == Sign.NUL) {
						denom.remove(i);
						i--;
					}
				}
				sol = sol.intersect(denom);
				return sol;
			}
			// Power
			else if (exp1.getOperation() == OperationType.POWER) {
				SignConstraintList sol = new SignConstraintList();
				CompoundExpression base = (CompoundExpression) exp1.getOperand(0);
				CompoundExpression power = (CompoundExpression) exp1.getOperand(1);
				// A negative e^p goes to the leading minus case below.
				if (base.isE() && exp1.isPositive()) {
					// isVariableTerm holds only for expressions built from numbers, e and pi, and
					// e^p is above any such constant that is never positive.
					if (isVariableTerm(exp2, var) && alwaysNonPositive(exp2, var)) {
						sol = new SignConstraintList(IntervalUnion.unbounded(), Sign.POSITIVE);
					} else {
						// Otherwise e^p > g is rewritten as p > ln(g).
						CompoundExpression ln = new CompoundExpression(OperationType.FUNCTION);
						ln.addOperand(new FunctionExpression(FunctionName.ln));
						ln.addCompoundOperand(exp2.clone());
						sol.addAll(solveDifference(power, ln, var));
					}
				} else {
					// parityOf knows only integer literals, so a symbolic exponent gives UNKNOWN
					// and follows the same path as an even one.
					Parity p = parityOf(power);
					// base^p with an even or unknown p against an always negative g is taken as
					// true, and -(base^p) > g, whatever g, is solved as base^p > -g, then negated.
					boolean oddAgainstNegative = p == Parity.IMPAIR && !power.isNegative() && exp1.isPositive()
							&& alwaysNegative(exp2, var);
					if (!oddAgainstNegative && (exp1.isNegative() || alwaysNegative(exp2, var))) {
						if (exp1.isNegative()) {
							exp1.negate();
							exp2.negate();
							sol = solveDifference(exp1, exp2, var);
							sol.negateAll();
						} else {
							// Always true
							sol = new SignConstraintList(IntervalUnion.unbounded(), Sign.POSITIVE);
						}
					} else {
						// Otherwise base is compared with g^(1/p), or for an odd p and a negative g
						// with -((-g)^(1/p)). An even power compares |base| instead, e.g. x^2 > 9
						// becomes |x| > 3.
						CompoundExpression invPower = new CompoundExpression(OperationType.FRACTION);
						invPower.addCompoundOperand(CompoundExpression.fromInt(1));
						invPower.addCompoundOperand(power.clone());
						invPower.simplify();
						if (oddAgainstNegative) {
							exp2.negate();
						}
						// The second constructor argument is the sign flag, false only in the odd
						// case: x^3 > -8 negates -8 to 8 and compares x with -(8^(1/3)).
						CompoundExpression invExp2 = new CompoundExpression(OperationType.POWER, !oddAgainstNegative);
						invExp2.addCompoundOperand(exp2.clone());
						invExp2.addCompoundOperand(invPower);
						invExp2.simplify();
						CompoundExpression newBase = base;
						if (p == Parity.PAIR) {
							newBase = new CompoundExpression(OperationType.FUNCTION);
							newBase.addOperand(new FunctionExpression(FunctionName.abs));
							newBase.addCompoundOperand(base.clone());
						}
						sol = solveDifference(newBase, invExp2, var);
						// A negative exponent leaves the power undefined at zero, so the result is
						// intersected with a POSITIVE table that excludes zero.
						if (power.isNegative()) {
							sol = sol.intersect(new SignConstraintList(IntervalUnion.excludingZero(), Sign.POSITIVE));
						}
					}
				}
				return sol;
			}
			// Sum
			else if (exp1.getOperation() == OperationType.SUM) {
				// Set all signs to plus (avoid factorizing the negative)
				if (!exp1.isPositive()) {
					// Pushing the leading minus into each term lets the sum stay positive, so
					// later code can read the sign of each term on its own.
					for (Expression term : exp1.getOperands()) {
						((CompoundExpression) term).negate();
					}
					exp1.negate();
				}

				List<CompoundExpression> variableTerms = new ArrayList<CompoundExpression>();
				List<CompoundExpression> constantTerms = new ArrayList<CompoundExpression>();
				// Each term is sorted by whether it contains var.
				for (Expression term : exp1.getOperands()) {
					CompoundExpression castedTerm = (CompoundExpression) term;
					if (isConstantIn(castedTerm, var)) {
						constantTerms.add(castedTerm);
					} else {
						variableTerms.add(castedTerm);
					}
				}

				if (variableTerms.size() > 0) {
					// Only one variable term
					if (variableTerms.size() == 1) {
						// With one variable term t, t + k > g becomes t > g - k, so x + 3 > 5
						// becomes x compared with 5 + (-3).
						CompoundExpression newRightHandSide = new CompoundExpression(OperationType.SUM);
						newRightHandSide.addCompoundOperand(exp2);
						for (CompoundExpression term : constantTerms) {
							CompoundExpression newTerm = term.clone();
							newTerm.negate();
							newRightHandSide.addCompoundOperand(newTerm);
						}
						newRightHandSide.simplify();
						return solveDifference(variableTerms.get(0), newRightHandSide, var);
					}

					// Multiple variable terms
					List<Integer> powers = new ArrayList<Integer>();
					List<CompoundExpression> coefs = new ArrayList<CompoundExpression>();
					int maxVal = -1;
					int maxPower = 0;
					for (CompoundExpression term : variableTerms) {
						// Direct term : x
						if (term.isSymbol(var)) {
							powers.add(1);
							if (maxPower < 1) {
								maxVal = powers.size() - 1;
								maxPower = 1;
							}
							coefs.add(CompoundExpression.fromInt(1));
						}
						// Product of terms : cx ; 2x^3...
						else if (term.getOperation() == OperationType.PRODUCT) {
							// In a product, each factor that is var or var^n adds one entry whose
							// coefficient is the other factors under the term's sign; a product
							// with no such factor adds nothing.
							for (int i = 0; i < term.operandCount(); i++) {
								CompoundExpression operand = (CompoundExpression) term.getOperand(i);
								if (operand.isSymbol(var)) {
									powers.add(1);
									if (maxPower < 1) {
										maxVal = powers.size() - 1;
										maxPower = 1;
									}
									CompoundExpression coef = new CompoundExpression(OperationType.PRODUCT);
									coef.addAllOperands(term.clone().getOperands());
									coef.removeOperand(i);
									coef.setPositive(term.isPositive());
									coefs.add(coef);
								} else if (operand.getOperation() == OperationType.POWER
										&& ((CompoundExpression) operand.getOperand(0)).isSymbol(var)
										&& ((CompoundExpression) operand.getOperand(1)).isNumber()) {
									int power = ((CompoundExpression) operand.getOperand(1)).intValue();
									powers.add(power);
									if (maxPower < power) {
										maxVal = powers.size() - 1;
										maxPower = power;
									}
									CompoundExpression coef = new CompoundExpression(OperationType.PRODUCT);
									coef.addAllOperands(term.clone().getOperands());
									coef.removeOperand(i);
									coef.setPositive(term.isPositive());
									coefs.add(coef);
								}
							}
						}
						// Single term in power : x^2...
						else if (term.getOperation() == OperationType.POWER
								&& ((CompoundExpression) term.getOperand(0)).isSymbol(var)
								&& ((CompoundExpression) term.getOperand(1)).isNumber()) {
							int power = ((CompoundExpression) term.getOperand(1)).intValue();
							powers.add(power);
							if (maxPower < power) {
								maxVal = powers.size() - 1;
								maxPower = power;
							}
							CompoundExpression coef = CompoundExpression.fromInt(1);
							coef.setPositive(term.isPositive());
							coefs.add(coef);
						}
					}

					
					System.out.println("");
					System.out.println("Powers : " + powers);
					System.out.println("Coefs : " + coefs);
					System.out.println("Max power : " + maxPower);

					// After factorizing, we got all terms
					if (powers.size() == variableTerms.size()) {
						// Second degree equation
						if (maxPower == 2) {
							System.out.println("Équation du second degré :");
							// a is the coefficient of the highest power and b the other of the
							// first two entries.
							CompoundExpression a = coefs.get(maxVal);
							CompoundExpression b = coefs.get((maxVal + 1) % 2);
							// c collects the constants minus the right side, so the inequality
							// reads a·x^2 + b·x + c > 0.
							CompoundExpression c = new CompoundExpression(OperationType.SUM);
							exp2.negate();
							c.addCompoundOperand(exp2);
							for (CompoundExpression cst : constantTerms) {
								c.addCompoundOperand(cst);
							}
							c.simplify();

							System.out.println("A : " + a);
							System.out.println("B : " + b);
							System.out.println("C : " + c);

							// delta is b^2 - 4ac; the minus comes from the false sign flag on the
							// product.
							CompoundExpression delta = new CompoundExpression(OperationType.SUM);
							CompoundExpression difterm = new CompoundExpression(OperationType.POWER);
							difterm.addOperands(b, CompoundExpression.fromInt(2));
							CompoundExpression prod = new CompoundExpression(OperationType.PRODUCT, false);
							prod.addOperands(CompoundExpression.fromInt(4), a, c);
							delta.addOperands(difterm, prod);
							delta.simplify();

							System.out.println("Delta : " + delta);

							SignConstraintList solution = solve(delta, var);

							SignConstraintList sol = new SignConstraintList();
							// firstSol is the sign of a, which holds outside the roots, and
							// secondSol is its opposite, which holds between them; both are
							// UNKNOWN when the sign of a varies.
							SignConstraintList aSolve = solve(a, var);
							Sign firstSol = null;
							Sign secondSol = null;
							if (aSolve.isNonNegative()) {
								firstSol = Sign.POSITIVE;
								secondSol = Sign.NEGATIVE;
							} else if (aSolve.isNonPositive()) {
								secondSol = Sign.POSITIVE;
								firstSol = Sign.NEGATIVE;
							} else {
								firstSol = Sign.UNKNOWN;
								secondSol = Sign.UNKNOWN;
							}
							if (solution.isNegative()) {
								// No real roots: the sign of a holds everywhere
								sol.add(new SignConstraint(new InfinityExpression(false), false, new InfinityExpression(
										true), false, firstSol));
								return sol;
							} else {
								CompoundExpression a2 = new CompoundExpression(OperationType.PRODUCT);
								a2.addOperands(CompoundExpression.fromInt(2), a.clone());

     
								// A zero discriminant gives the double root -b/(2a), with its
								// minus from the fraction's false sign flag, and the sign of a on
								// both sides.
								if (solution.isZero()) {
									CompoundExpression bonusFraction = new CompoundExpression(OperationType.FRACTION,
											false);
									bonusFraction.addOperands(b, a2);
									System.out.println("S : " + bonusFraction);

									bonusFraction.simplify();

									sol.add(new SignConstraint(new InfinityExpression(false), false, bonusFraction,
											false, firstSol));
									sol.add(new SignConstraint(bonusFraction, true, bonusFraction, true, Sign.NUL));
									sol.add(new SignConstraint(bonusFraction, false, new InfinityExpression(true),
											false, firstSol));
									return sol;
								} else {
									// The roots are (-b - sqrt(delta))/(2a) and (-b +
									// sqrt(delta))/(2a); for x^2 - 3x + 2, delta is 1 and the
									// roots are 1 and 2, giving POSITIVE, NUL at 1, NEGATIVE, NUL
									// at 2, then POSITIVE.
									CompoundExpression sqrtDelta = new CompoundExpression(OperationType.FUNCTION);
									sqrtDelta.addOperand(new FunctionExpression(FunctionName.sqrt));
									sqrtDelta.addCompoundOperand(delta.clone());
									CompoundExpression solution1 = new CompoundExpression(OperationType.FRACTION);
									CompoundExpression num1 = new CompoundExpression(OperationType.SUM, false);
									num1.addOperands(b.clone(), sqrtDelta.clone());
									solution1.addOperands(num1, a2.clone());
									solution1.simplify();

									CompoundExpression solution2 = new CompoundExpression(OperationType.FRACTION);
									CompoundExpression num2 = new CompoundExpression(OperationType.SUM, false);
									// A clone of sqrtDelta was already placed in num1, so this
									// negation only changes the second root's numerator.
									sqrtDelta.negate();
									num2.addOperands(b, sqrtDelta);
									solution2.addOperands(num2, a2);
									solution2.simplify();

									sol.add(new SignConstraint(new InfinityExpression(false), false, solution1, false,
											firstSol));
									sol.add(new SignConstraint(solution1, true, solution1, true, Sign.NUL));
									sol.add(new SignConstraint(solution1, false, solution2, false, secondSol));
									sol.add(new SignConstraint(solution2, true, solution2, true, Sign.NUL));
									sol.add(new SignConstraint(solution2, false, new InfinityExpression(true), false,
											firstSol));
								}
							}
							return sol;
						}
					}
				}
			}
		}
		// Variable in right hand side
		else {
			// A right side that contains var is folded in as exp1 + (-exp2) and compared with
			// zero, so every branch above sees a right side free of var.
			CompoundExpression newExp = new CompoundExpression(OperationType.SUM);
			newExp.addCompoundOperand(exp1);
			exp2.negate();
			newExp.addCompoundOperand(exp2);
			newExp.simplify();
			return solveDifference(newExp, CompoundExpression.fromInt(0), var);
		}
		// Fallback for shapes that none of the branches reduce: the whole line is UNKNOWN.
		SignConstraintList list = new SignConstraintList();
		list.add(new SignConstraint(new InfinityExpression(false), false, new InfinityExpression(true), false,
				Sign.UNKNOWN));
		return list;
	}

	/**
	 * Return the solution of the inequality exp > 0
	 * 
	 * @param exp
	 *            Expression that needs to be solved
	 * @param var
	 *            Inequality variable, all other variables are assumed to be constants and cannot be solved for
	 */
	public static SignConstraintList solve(CompoundExpression exp, String var) {
		return solveDifference(exp, CompoundExpression.fromInt(0), var);
	}

	public static boolean alwaysNonPositive(CompoundExpression expression, String variable) {
		// True when no piece is POSITIVE or UNKNOWN, so NUL pieces are allowed; a table with no
		// pieces also gives true.
		for (SignConstraint cons : solve(expression, variable)) {
			if (cons.getSign() == Sign.POSITIVE || cons.getSign() == Sign.UNKNOWN) {
				return false;
			}
		}
		return true;
	}

	public static boolean alwaysNegative(CompoundExpression expression, String variable) {
		// Stricter than alwaysNonPositive, because a NUL piece also gives false.
		for (SignConstraint cons : solve(expression, variable)) {
			if (cons.getSign() == Sign.POSITIVE || cons.getSign() == Sign.NUL || cons.getSign() == Sign.UNKNOWN) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Searches the tree for a SIMPLE node whose first operand's text equals var; for a FUNCTION
	 * only the argument, operand 1, is searched, and any other operation type counts as constant.
	 */
	public static boolean isConstantIn(Expression exp, String var) {
		if (exp instanceof CompoundExpression) {
			CompoundExpression castedExp = (CompoundExpression) exp;
			OperationType type = castedExp.getOperation();
			if (type == OperationType.SIMPLE) {
				if (castedExp.getOperand(0).getText().equals(var)) {
					return false;
				}
			} else if (type == OperationType.FUNCTION) {
				return isConstantIn(castedExp.getOperand(1), var);
			} else if (type == OperationType.SUM || type == OperationType.PRODUCT || type == OperationType.FRACTION
					|| type == OperationType.POWER) {
				for (Expression operand : castedExp.getOperands()) {
					if (!isConstantIn(operand, var)) {
						return false;
					}
				}
			}
			return true;
		}
		// A plain Expression counts as constant unless its text is var itself.
		return !exp.getText().equals(var);
	}

	public static boolean onlyUsesVariable(CompoundExpression expression, String var) {
		OperationType type = expression.getOperation();
		if (type == OperationType.SIMPLE) {
			// Every leaf must be var, a number, e or pi, so any other letter makes the result
			// false.
			if (!expression.getOperand(0).getText().equals(var) && !expression.isNumber() && !expression.isE() && !expression.isPi()) {
				return false;
			}
		} else if (type == OperationType.FUNCTION) {
			return onlyUsesVariable((CompoundExpression) expression.getOperand(1), var);
		} else if (type == OperationType.SUM || type == OperationType.PRODUCT || type == OperationType.FRACTION
				|| type == OperationType.POWER) {
			for (Expression operand : expression.getOperands()) {
				if (!onlyUsesVariable((CompoundExpression) operand, var)) {
					return false;
				}
			}
		}
		return true;
	}

	public static boolean isVariableTerm(CompoundExpression expression, String variable) {
		// Requires no foreign letters and also no var, so it is true only for expressions built
		// from numbers, e and pi.
		return onlyUsesVariable(expression, variable) && isConstantIn(expression, variable);
	}

	/**
	 * Throw a checked exception without declaring it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call, so no throws clause is needed, and the
		// unchecked cast is erased at run time, so the checked exception passes through unchanged;
		// the RuntimeException return type lets callers write throw sneakyThrow(...) to end the
		// path for the compiler.
		throw (T) thrown;
	}

}
