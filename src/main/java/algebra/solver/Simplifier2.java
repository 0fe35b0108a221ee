/*
 * Rewrites an expression tree in place into a simpler equivalent form by recursing through
 * CompoundExpression nodes and choosing rewrite rules by operation type: SIMPLE, FUNCTION, SUM,
 * PRODUCT, FRACTION or POWER. Most branches simplify their children first, apply local rules, and
 * then often rebuild the node with assignFrom and call simplify on it again until no rule fires.
 * Signs are kept as a positive flag on each node, and many rules combine the outer flag with an
 * inner one. The static fields original and snapshot are shared by every call: with debug on, the
 * root registered through simplifyWith(..., true) is printed whenever it differs from the last
 * printed copy. The abs rule consults EquationSolver.solve on the argument with the variable "x".
 */
package algebra.solver;

import static app.signs.CompoundExpression.constantOf;

import app.signs.CompoundExpression;
import app.signs.CompoundExpression.OperationType;
import app.signs.Expression;
import app.signs.Expression.ExpressionType;
import app.signs.FunctionExpression;
import app.signs.FunctionExpression.FunctionName;
import java.util.ArrayList;
import java.util.List;

/**
 * Has only static members and no instance state, so all work goes through the static entry points
 * below.
 */
public abstract class Simplifier2 {
	
	/**
	 * original is the root registered by simplifyWith(..., true) and is kept across recursive
	 * calls; snapshot is the clone of that root as it was last printed in debug mode.
	 */
	static CompoundExpression original, snapshot;
	
	/**
	 * When true, the check at the end of simplifyWith prints the registered root after any call
	 * that has changed it.
	 */
	static boolean debug = false;
	
	/**
	 * Leaves original untouched, which is why every recursive call in this class goes through here
	 * and the registered root stays the top-level equation.
	 */
	public static void simplify (CompoundExpression equation) {
		simplifyWith(equation, false);
	}
	/**
	 * Pass setOriginal as true only on the top-level call, so that debug output follows the whole
	 * tree and not a subtree.
	 */
	public static void simplifyWith (CompoundExpression equation, boolean setOriginal) {
		if (setOriginal) Simplifier2.original = equation;
		// A SIMPLE node wraps one operand; when that operand is itself a compound expression, it
		// is simplified and lifted into this node.
		if (equation.getOperation() == OperationType.SIMPLE) {
			if (equation.getOperand(0).getType() == ExpressionType.EXPRESSION) {
				CompoundExpression expression = (CompoundExpression)equation.getOperand(0);
				simplify(expression);
				boolean originalSign = equation.isPositive();
				equation.assignFrom(expression);
				// The result is positive only when the outer and inner signs agree, e.g. -( -x )
				// becomes +x and -( +x ) becomes -x.
				equation.setPositive(originalSign == expression.isPositive());
			}
			
			// Forces zero to be positive, so a negated zero never survives as -0 and later zero
			// tests see one form.
			if (equation.isNumberOf(0)) {
				equation.setPositive(true);
			}
		}
		else if (equation.getOperation() == OperationType.FUNCTION) {
			// Operand 0 of a FUNCTION node is the FunctionExpression with the name, and operand 1
			// is the argument, which is simplified before any name-specific rule looks at it.
			CompoundExpression expression = (CompoundExpression)equation.getOperand(1);
			simplify(expression);
			
			// normalise alternative spellings of function names
			FunctionName fname = ((FunctionExpression)equation.getOperand(0)).getFunction();
			FunctionName canonicalName = fname;
			if (fname == FunctionName.cotan)
				canonicalName = FunctionName.cot;
			if (fname == FunctionName.cosec)
				canonicalName = FunctionName.csc;
			else if (fname == FunctionName.arccos)
				canonicalName = FunctionName.acos;
			else if (fname == FunctionName.arcsin)
				canonicalName = FunctionName.asin;
			else if (fname == FunctionName.arctan)
				canonicalName = FunctionName.atan;
			else if (fname == FunctionName.arcsec)
				canonicalName = FunctionName.asec;
			else if (fname == FunctionName.arccot || fname == FunctionName.arccotan)
				canonicalName = FunctionName.acot;
			else if (fname == FunctionName.arccsc || fname == FunctionName.arccosec)
				canonicalName = FunctionName.acsc;
			else if (fname == FunctionName.cosh)
				canonicalName = FunctionName.ch;
			else if (fname == FunctionName.sinh)
				canonicalName = FunctionName.sh;
			else if (fname == FunctionName.tanh)
				canonicalName = FunctionName.th;
			else if (fname == FunctionName.cotanh)
				canonicalName = FunctionName.coth;
			else if (fname == FunctionName.cosech)
				canonicalName = FunctionName.csch;
			else if (fname == FunctionName.argcosh)
				canonicalName = FunctionName.argch;
			else if (fname == FunctionName.argsinh)
				canonicalName = FunctionName.argsh;
			else if (fname == FunctionName.argtanh)
				canonicalName = FunctionName.argth;
			else if (fname == FunctionName.argcotanh)
				canonicalName = FunctionName.argcoth;
			else if (fname == FunctionName.argcosech)
				canonicalName = FunctionName.argcsch;
			
			// The enum value and the display text are both replaced, so printing and later
			// comparisons by function name agree.
			if (fname != canonicalName) {
				((FunctionExpression) equation.getOperand(0)).setFunction(canonicalName);
				equation.getOperand(0).setText(canonicalName.name());
			}
			
			// Removing the name leaves the argument at index 0 as the base, and the appended 1/2
			// becomes the exponent; the POWER branch can then evaluate a perfect square, e.g.
			// sqrt(9) becomes 9^(1/2) and then 3.
			if (fname == FunctionName.sqrt) {
				// sqrt(x) becomes x^(1/2)
				equation.removeOperand(0);
				equation.setOperation(OperationType.POWER);
				
				CompoundExpression fraction = new CompoundExpression(OperationType.FRACTION);
				fraction.addCompoundOperand(constantOf(1));
				fraction.addCompoundOperand(constantOf(2));
				equation.addCompoundOperand(fraction);
				simplify(equation);
			}
			else if (fname == FunctionName.exp) {
				// exp(x) becomes e^x
				equation.setOperation(OperationType.POWER);
				
				// The name at index 0 is replaced by the letter e, and the argument stays at index
				// 1 as the exponent.
				CompoundExpression operand = new CompoundExpression(OperationType.SIMPLE);
				operand.addOperand(new Expression(ExpressionType.LETTER, "e"));
				equation.setOperand(0, operand);
				simplify(equation);
			}
			else if (fname == FunctionName.sin) {
				// && binds tighter than ||, so the test reads (argument is the number 0) or
				// (argument is pi); the outer sign is dropped because the result is zero.
				if (expression.isNumber() && expression.intValue() == 0 || expression.isPi()) {
					expression = constantOf(0);
					equation.assignFrom(expression);
				}
			}
			else if (fname == FunctionName.cos) {
				if (expression.isNumber()) {
					if (expression.intValue() == 0) {
						// cos(0) is 1, so the result keeps the node's own sign.
						expression = constantOf(equation.isPositive() ? 1 : -1);
						equation.assignFrom(expression);
					}
				}
				else if (expression.isPi()) {
					// cos(pi) is -1, so the node's sign is flipped: -cos(pi) gives 1.
					expression = constantOf(equation.isPositive() ? -1 : 1);
					equation.assignFrom(expression);
				}
			}
			else if (fname == FunctionName.ln) {
				// ln(1) is 0; ln(e) gives 1 with the node's sign.
				if (expression.isNumber() && expression.intValue() == 1) {
					expression = constantOf(0);
					equation.assignFrom(expression);
				}
				else if (expression.isE()) {
					expression = constantOf(equation.isPositive() ? 1 : -1);
					equation.assignFrom(expression);
				}
				else if (expression.getOperation() == OperationType.POWER) {
					// ln(e^y) becomes y, with the outer sign and the sign of y combined as in the
					// SIMPLE branch.
					if (((CompoundExpression) expression.getOperand(0)).isE()) {
						boolean originalSign = equation.isPositive();
						expression = (CompoundExpression) expression.getOperand(1);
						equation.assignFrom(expression);
						equation.setPositive(originalSign == expression.isPositive());
					}
				}
			}
			else if (fname == FunctionName.abs) {
				// abs is dropped only for an argument that is never negative.
				if (EquationSolver.solve(expression, "x").isNonNegative()) {
					// When the test passes, the abs node is replaced by its argument, with the two
					// signs combined as in the SIMPLE branch.
					boolean originalSign = equation.isPositive();
					equation.assignFrom(expression);
					equation.setPositive(originalSign == expression.isPositive());
				}
			}
		}
		else if (equation.getOperation() == OperationType.SUM) {
			for (Expression operand : equation.getOperands()) {
				// Terms are simplified first, so any nested sum found below has already been
				// flattened inside itself.
				simplify((CompoundExpression) operand);
			}
			
			// flatten nested sums
			for (int i=0; i < equation.operandCount(); i++) {
				CompoundExpression expression = (CompoundExpression) equation.getOperand(i);
				if (expression.getOperation() == OperationType.SUM) {
					// The nested sum is replaced at position i by its terms; when the nested sum
					// was negative, each spliced term is negated so the value is unchanged.
					equation.removeOperand(i);
					
					boolean sign = expression.isPositive();
					for (int j=0; j < expression.operandCount(); j++) {
						CompoundExpression term = (CompoundExpression) expression.getOperand(j);
						equation.insertOperand(i+j, term);
						if (!sign) term.negate();
					}
				}
			}
			
			// fold numbers and numeric fractions into a single fraction n/d
			int n=0, d=1;
			for (int i=0; i < equation.operandCount(); i++) {
				CompoundExpression expression = (CompoundExpression) equation.getOperand(i);
				if (expression.isNumber()) {
					// A whole number is added to the running fraction by scaling it by the current
					// denominator, with its sign flag applied.
					n += expression.intValue() * (expression.isPositive() ? 1 : -1) * d;
				}
				else if (expression.getOperation() == OperationType.FRACTION && ((CompoundExpression) expression.getOperand(0)).isNumber()
						&& ((CompoundExpression) expression.getOperand(1)).isNumber()) {
					// The fraction's sign goes onto its numerator, and a/b is added by
					// cross-multiplying: n/d + a/b = (n*b + a*d)/(d*b).
					int a = ((CompoundExpression) expression.getOperand(0)).intValue() * (expression.isPositive() ? 1 : -1);
					int b = ((CompoundExpression) expression.getOperand(1)).intValue();
					n = n*b + a*d; d *= b;
				}
				else continue;
				// Each folded term is removed, and i is stepped back so the term that moves into
				// slot i is not skipped.
				equation.removeOperand(i); i--;
			}
			CompoundExpression exp = new CompoundExpression(OperationType.FRACTION);
			exp.addOperands(constantOf(n), constantOf(d));
			// A zero total adds no constant; when no other term remains, the whole sum becomes 0.
			if (n != 0) {
				simplify(exp);
				equation.addCompoundOperand(exp);
			}
			else if (equation.operandCount() == 0) {
				equation.assignFrom(constantOf(0));
			}
			
			// A single remaining term is turned into a SIMPLE node, so the SIMPLE branch lifts it
			// out of the sum.
			if (equation.operandCount() == 1) {
				equation.setOperation(OperationType.SIMPLE);
				simplify(equation);
			}
			else {
				// add up fractions with the same denominator
				for (int i=0; i < equation.operandCount(); i++) {
					CompoundExpression expression = (CompoundExpression) equation.getOperand(i);
					if (expression.getOperation() != OperationType.FRACTION) continue;
					
					CompoundExpression den = (CompoundExpression) expression.getOperand(1);
					for (int j=i+1; j < equation.operandCount(); j++) {
						CompoundExpression other = (CompoundExpression) equation.getOperand(j);
						if (other.getOperation() == OperationType.FRACTION 
								&& den.isSameAs(other.getOperand(1))) {
							exp = new CompoundExpression(OperationType.SUM);
							// A negative fraction's sign goes onto its numerator before the
							// numerators are added.
							for (CompoundExpression fraction : new CompoundExpression[] {expression, other}) {
								CompoundExpression top = (CompoundExpression) fraction.getOperand(0);
								// For example, -(a/c) becomes (-a)/c with the fraction positive,
								// so the two numerators can simply be added.
								top.setPositive(top.isPositive() == fraction.isPositive());
								fraction.setPositive(true);
								exp.addOperand(top);
							}
							expression.setOperand(0, exp);
							equation.removeOperand(j); j--;
						}
					}
				}
				
				// collect like terms: coefficient * rest
				if (equation.operandCount() > 1) {
					// Each term is split into a numeric coefficient and a remainder wrapped in a
					// PRODUCT: 3*x gives 3 and PRODUCT(x), and a bare x gives 1 and PRODUCT(x), so
					// the two remainders can be compared.
					for (int i=0; i < equation.operandCount(); i++) {
						CompoundExpression left, right, expression = (CompoundExpression) equation.getOperand(i);
						exp = new CompoundExpression(OperationType.SUM);
						if (expression.getOperation() == OperationType.PRODUCT
								&& ((CompoundExpression) expression.getOperand(0)).isNumber()) {
							// The coefficient is a clone carrying the term's sign, because signs
							// are kept on the product node and not on its numeric factor.
							CompoundExpression number = (CompoundExpression) expression.getOperand(0).clone();
							number.setPositive(expression.isPositive());
							exp.addCompoundOperand(number);
							right = expression.clone();
							right.removeOperand(0);
							right.setPositive(true);
						}
						else {
							// A term without a leading number has coefficient 1 or -1, taken from
							// its sign.
							exp.addCompoundOperand(expression.isPositive() ? constantOf(1) : constantOf(-1));
							right = new CompoundExpression(OperationType.PRODUCT);
							left = expression.clone();
							right.setPositive(expression.isPositive());
							left.setPositive(true);
							right.addCompoundOperand(left);
						}

						for (int j=i+1; j < equation.operandCount(); j++) {
							// Each later term is split the same way, and its coefficient is
							// wrapped in a SUM so it can be appended to exp.
							CompoundExpression other = (CompoundExpression) equation.getOperand(j), otherCoefficient = new CompoundExpression(OperationType.SUM);
							if (other.getOperation() == OperationType.PRODUCT
									&& ((CompoundExpression) other.getOperand(0)).isNumber()) {
								CompoundExpression number = (CompoundExpression) other.getOperand(0).clone();
								number.setPositive(other.isPositive());
								otherCoefficient.addCompoundOperand(number);
								left = other.clone();
								left.removeOperand(0);
								left.setPositive(true);
							}
							else {
								otherCoefficient.addCompoundOperand(other.isPositive() ? constantOf(1) : constantOf(-1));
								left = new CompoundExpression(OperationType.PRODUCT);
								CompoundExpression copy = other.clone();
								left.setPositive(other.isPositive());
								copy.setPositive(true);
								left.addCompoundOperand(copy);
							}
							
							// A matching remainder moves the other term's coefficient into exp and
							// removes that term, and j is stepped back so no term is skipped.
							if (right.structurallyEquals(left, false)) {
								exp.addCompoundOperand(otherCoefficient);
								equation.removeOperand(j); j--;
							}
						}
						
						// exp has more than one operand only when a match was found; e.g. 3*x + x
						// gives exp 3+1, which simplifies to 4, and then PRODUCT(x, 4), which the
						// PRODUCT branch reorders to 4*x.
						if (exp.operandCount() > 1) {
							simplify(exp);
							CompoundExpression collected = new CompoundExpression(OperationType.PRODUCT);
							right.setPositive(true);
							collected.addCompoundOperand(right);
							collected.addCompoundOperand(exp);
							simplify(collected);
							equation.removeOperand(i);
							equation.insertOperand(i, collected);
						}
					}
				}
				
				// Collecting may have left a single term, which is then lifted as in the earlier
				// check.
				if (equation.operandCount() == 1) {
					equation.setOperation(OperationType.SIMPLE);
					simplify(equation);
				}
				else if (!equation.isPositive()) {
					equation.setPositive(true);
					for (Expression operand : equation.getOperands()) {
						CompoundExpression expression = (CompoundExpression) operand;
						expression.setPositive(!expression.isPositive());
					}
				}
			}
		}
		else if (equation.getOperation() == OperationType.PRODUCT) {
			// A product of one factor is lifted through the SIMPLE branch without simplifying the
			// factor here.
			if (equation.operandCount() == 1) {
				equation.setOperation(OperationType.SIMPLE);
				simplify(equation);
			}
			else {
				for (Expression operand : equation.getOperands()) {
					simplify((CompoundExpression) operand);
				}
				
				// move all signs onto the product itself
				int minusCount=0;
				for (Expression operand : equation.getOperands()) {
					CompoundExpression expression = (CompoundExpression) operand;
					if (!expression.isPositive()) {
						minusCount++;
						expression.setPositive(true);
					}
				}
				if (!equation.isPositive()) minusCount++;
				equation.setPositive(minusCount % 2 == 0);
				
				// left gathers the numerators and plain factors, and right gathers only
				// denominators.
				CompoundExpression left = new CompoundExpression(OperationType.PRODUCT), 
						right = new CompoundExpression(OperationType.PRODUCT);
				boolean hasFraction = false;
				for (Expression operand : equation.getOperands()) {
					CompoundExpression expression = (CompoundExpression) operand;
					if (expression.getOperation() == OperationType.FRACTION) {
						hasFraction = true;
						left.addOperand(expression.getOperand(0));
						right.addOperand(expression.getOperand(1));
					}
					else left.addOperand(operand);
				}
				// Any fraction factor makes the whole product a single fraction, e.g. a*(b/c)
				// becomes (a*b)/c, and the FRACTION branch then cancels common factors.
				if (hasFraction) {
					simplify(left);
					simplify(right);
					equation.clearOperands();
					equation.setOperation(OperationType.FRACTION);
					equation.addOperands(left, right);
					simplify(equation);
				}
				else {
					for (int i=0; i < equation.operandCount(); i++) {
						CompoundExpression expression = (CompoundExpression) equation.getOperand(i);
						// A nested product's factors are spliced in at its position.
						if (expression.getOperation() == OperationType.PRODUCT) {
							equation.removeOperand(i);
							for (int j=0; j < expression.operandCount(); j++) {
								equation.insertOperand(i+j, expression.getOperand(j));
							}
						}
					}
					
					// All numeric factors are multiplied into n and removed; e.g. 2*x*3 leaves x
					// with n=6.
					int n = 1;
					for (int i=0; i < equation.operandCount(); i++) {
						CompoundExpression expression = (CompoundExpression) equation.getOperand(i);
						if (expression.isNumber()) {
							n *= expression.intValue() * (expression.isPositive() ? 1 : -1);
							equation.removeOperand(i); i--;
						}
					}
					// A zero product becomes 0; otherwise the coefficient goes in front, and a
					// coefficient of 1 is kept only when no other factor remains.
					if (n == 0) equation.assignFrom(constantOf(0));
					else if (n != 1 || equation.operandCount() == 0) equation.insertOperand(0, constantOf(n));
					
					if (equation.operandCount() == 1) {
						equation.setOperation(OperationType.SIMPLE);
						simplify(equation);
					}
					else {
						// merge factors with the same base by adding their exponents
						for (int i=0; i < equation.operandCount(); i++) {
							CompoundExpression expression = (CompoundExpression) equation.getOperand(i);
							CompoundExpression exp = new CompoundExpression(OperationType.SUM);
							if (expression.getOperation() == OperationType.POWER) {
								exp.addOperand(expression.getOperand(1));
								expression = (CompoundExpression) expression.getOperand(0);
							}
							else exp.addCompoundOperand(constantOf(1));
							
							for (int j=i+1; j < equation.operandCount(); j++) {
								CompoundExpression otherBase = (CompoundExpression) equation.getOperand(j), otherExponent = null;
								if (otherBase.getOperation() == OperationType.POWER) {
									otherExponent = (CompoundExpression) otherBase.getOperand(1);
									otherBase = (CompoundExpression) otherBase.getOperand(0);
								}
								else otherExponent = constantOf(1);
								
								// A match moves the other factor's exponent into the sum and
								// removes that factor, and j is stepped back so no factor is
								// skipped.
								if (expression.isSameAs(otherBase)) {
									exp.addCompoundOperand(otherExponent);
									equation.removeOperand(j); j--;
								}
							}
							
							if (exp.operandCount() > 1) {
								simplify(exp);
								left = new CompoundExpression(OperationType.POWER);
								left.addCompoundOperand(expression);
								left.addCompoundOperand(exp);
								simplify(left);
								equation.removeOperand(i);
								equation.insertOperand(i, left);
							}
						}
						
						// Merging can leave one factor, which is then lifted.
						if (equation.operandCount() == 1) {
							equation.setOperation(OperationType.SIMPLE);
							simplify(equation);
						}
					}
				}
			}
		}
		else if (equation.getOperation() == OperationType.FRACTION) {
			CompoundExpression numerator = (CompoundExpression) equation.getOperand(0);
			CompoundExpression denominator = (CompoundExpression) equation.getOperand(1);
			simplify(numerator); simplify(denominator);
			
			// The == chain is evaluated left to right: (numerator sign == denominator sign) ==
			// fraction sign, e.g. -a / b inside a positive fraction gives (false==true)==true,
			// which is false, so the result is negative.
			boolean positive = numerator.isPositive() == denominator.isPositive() == equation.isPositive();
			equation.setPositive(positive);
			numerator.setPositive(true);
			denominator.setPositive(true);
			
			// 0/b becomes 0 unless b is the literal 0, so 0/0 is left as it is.
			if (numerator.isNumber() && numerator.intValue() == 0 && 
					(!denominator.isNumber() || denominator.intValue() != 0)) {
				equation.assignFrom(constantOf(0));
			}
			else if (denominator.isNumber() && denominator.intValue() == 1) {
				equation.assignFrom(numerator);
				equation.setPositive(positive);
			}
			else if (numerator.structurallyEquals(denominator, false) && 
					(!numerator.isNumber() || numerator.intValue() != 0)) {
				equation.assignFrom(constantOf(1));
				equation.setPositive(positive);
			}
			else if (numerator.isNumber() && numerator.intValue() == 1 && denominator.getOperation() == OperationType.POWER) {
				// 1 / x^p becomes x^(-p)
				equation.assignFrom(denominator);
				// The fraction takes the denominator's power form, and its exponent is negated,
				// e.g. 1/x^2 becomes x^(-2).
				equation.setPositive(positive);
				
				CompoundExpression power = (CompoundExpression) denominator.getOperand(1);
				power.setPositive(!power.isPositive());
				simplify(equation);
			}
			else if (numerator.getOperation() == OperationType.FRACTION || denominator.getOperation() == OperationType.FRACTION) {
				// a / b becomes a * (1 / b), inverting b when it is itself a fraction
				equation.setOperation(OperationType.PRODUCT);
				
				// A fractional denominator is inverted in place, so a/(b/c) becomes a*(c/b); any
				// other denominator b becomes 1/b, e.g. (a/b)/c becomes (a/b)*(1/c); the PRODUCT
				// branch then merges the fractions.
				CompoundExpression inverse = denominator;
				if (inverse.getOperation() == OperationType.FRACTION) {
					Expression op = inverse.getOperand(0), otherOp = inverse.getOperand(1);
					inverse.clearOperands();
					inverse.addOperand(otherOp);
					inverse.addOperand(op);
				}
				else {
					inverse = new CompoundExpression(OperationType.FRACTION);
					inverse.addCompoundOperand(constantOf(1));
					inverse.addCompoundOperand(denominator);
					equation.removeOperand(1);
					equation.addCompoundOperand(inverse);
				}
				simplify(equation);
			}
			else {
				// Both sides are turned into factor lists, so that common bases can be cancelled
				// one against another.
				CompoundExpression left = new CompoundExpression(OperationType.PRODUCT);
				CompoundExpression right = new CompoundExpression(OperationType.PRODUCT);
				
				if (numerator.getOperation() == OperationType.PRODUCT) {
					for (Expression operand : numerator.getOperands()) {
						left.addOperand(operand);
					}
				}
				else left.addCompoundOperand(numerator);
				if (denominator.getOperation() == OperationType.PRODUCT) {
					for (Expression operand : denominator.getOperands()) {
						right.addOperand(operand);
					}
				}
				else right.addCompoundOperand(denominator);
				
				// split leading integer factors into their prime factors
				numerator = (CompoundExpression) left.getOperand(0);
				denominator = (CompoundExpression) right.getOperand(0);
				int n;
				List<Integer> factors;
				// Only the leading factor of each side is factored. The i-- retries the same
				// divisor, so 12 gives 2, 2, 3; inserting each factor at the front stores them in
				// reverse order.
				if (numerator.isNumber()) {
					n = numerator.intValue();
					factors = new ArrayList<Integer>();
					for (int i=2; i <= n; i++) {
						if (n % i == 0) {
							n /= i;
							factors.add(i);
							i--;
						}
					}
					
					// A prime or 1 gives at most one factor and is left as it is.
					if (factors.size() > 1) {
						left.removeOperand(0);
						
						for (int i : factors) {
							left.insertOperand(0, constantOf(i));
						}
					}
				}
				if (denominator.isNumber()) {
					n = denominator.intValue();
					factors = new ArrayList<Integer>();
					for (int i=2; i <= n; i++) {
						if (n % i == 0) {
							n /= i;
							factors.add(i);
							i--;
						}
					}
					
					if (factors.size() > 1) {
						right.removeOperand(0);
						
						for (int i : factors) {
							right.insertOperand(0, constantOf(i));
						}
					}
				}
				
				// cancel common bases between numerator and denominator
				for (int i=0; i < left.operandCount(); i++) {
					numerator = (CompoundExpression) left.getOperand(i);
					CompoundExpression exp = new CompoundExpression(OperationType.SUM);
					if (numerator.getOperation() == OperationType.POWER) {
						exp.addOperand(numerator.getOperand(1));
						numerator = (CompoundExpression) numerator.getOperand(0);
					}
					else exp.addCompoundOperand(constantOf(1));
					
					for (int j=0; j < right.operandCount(); j++) {
						denominator = (CompoundExpression) right.getOperand(j);
						CompoundExpression denominatorExponent;
						if (denominator.getOperation() == OperationType.POWER) {
							denominatorExponent = (CompoundExpression) denominator.getOperand(1);
							denominator = (CompoundExpression) denominator.getOperand(0);
						}
						else denominatorExponent = constantOf(1);
						
						if (numerator.isSameAs(denominator) && (!numerator.isNumber() || numerator.intValue() != 0)) {
							left.removeOperand(i);
							right.removeOperand(j);
							denominatorExponent.setPositive(!denominatorExponent.isPositive());
							exp.addCompoundOperand(denominatorExponent);
							simplify(exp);
							CompoundExpression operand = new CompoundExpression(OperationType.POWER);
							operand.addCompoundOperand(numerator);
							operand.addCompoundOperand(exp);
							
							// A negative combined exponent goes below the line with its sign
							// cleared, so both lists only hold positive powers.
							if (exp.isPositive()) {
								left.addCompoundOperand(operand);
							}
							else {
								exp.setPositive(true);
								right.addCompoundOperand(operand);
							}
							// The rebuilt factor is appended to a list, so i is stepped back to
							// re-examine the factor that shifted into slot i.
							i--; break;
						}
					}
				}
				
				// When every numerator factor has cancelled, the numerator becomes 1.
				if (left.operandCount() == 0) {
					left = constantOf(1);
				}
				simplify(left);
				// With denominator factors left, both sides are put back in place; otherwise the
				// fraction collapses to its numerator with the combined sign.
				if (right.operandCount() != 0) {
					simplify(right);
					equation.setOperand(0, left);
					equation.setOperand(1, right);
				}
				else {
					equation.assignFrom(left);
					equation.setPositive(positive);
				}
			}
		}
		else if (equation.getOperation() == OperationType.POWER) {
			CompoundExpression base = (CompoundExpression) equation.getOperand(0);
			CompoundExpression power = (CompoundExpression) equation.getOperand(1);
			simplify(base); simplify(power);
			// A negative base keeps its minus only for an odd exponent
			boolean baseSign = base.isPositive() || !(power.isNumber() && power.intValue() % 2 != 0);
			
			// 0^p becomes 0 unless p is the literal 0; 0^0 is left untouched.
			if (base.isNumber() && base.intValue() == 0 && 
					(!power.isNumber() || power.intValue() != 0)) {
				equation.assignFrom(constantOf(0));
			}
			else if (power.isNumber() && power.intValue() == 0 && 
					(!base.isNumber() || base.intValue() != 0)) {
				boolean originalSign = equation.isPositive();
				equation.assignFrom(constantOf(1));
				equation.setPositive(originalSign);
			}
			else if (power.isNumber() && power.intValue() == 1 && power.isPositive()) {
				boolean originalSign = equation.isPositive();
				equation.assignFrom(base);
				equation.setPositive(originalSign == base.isPositive());
			}
			else if (base.isNumber() && base.intValue() == 1 && base.isPositive())  {
				boolean originalSign = equation.isPositive();
				equation.assignFrom(constantOf(1));
				equation.setPositive(originalSign);
			}
			else if (base.isNumber() && power.isNumber() && base.intValue() != 0 && power.intValue() != 0) {
				if (power.isPositive()) {
					// Used only for a positive exponent; the magnitude comes from Math.pow cast to
					// int, and the sign from baseSign against the outer sign, e.g. 2 marked
					// negative with exponent 3 gives 8 marked negative.
					int value = (int)Math.pow(base.intValue(), power.intValue());
					boolean originalSign = equation.isPositive();
					equation.assignFrom(constantOf(value));
					equation.setPositive(baseSign == originalSign);
				}
			}
			else if (base.isNumber() && base.isPositive() && 
					power.getOperation() == OperationType.FRACTION &&
					((CompoundExpression) power.getOperand(0)).isNumber() && 
					((CompoundExpression) power.getOperand(0)).intValue() == 1 &&
					((CompoundExpression) power.getOperand(1)).isNumber() && 
					((CompoundExpression) power.getOperand(1)).intValue() == 2) {
				// square root of a perfect square
				int n = base.intValue(), root = (int)Math.sqrt(n);
				// Math.sqrt is truncated to an int, so the square check keeps non-squares such as
				// 8^(1/2) unchanged while 9^(1/2) becomes 3.
				if (root*root == n) {
					boolean originalSign = equation.isPositive();
					equation.removeOperand(0);
					// The base is taken out of the power, its literal text is rewritten to the
					// root, and the node takes the base's place with the outer sign.
					base.getOperand(0).setText(String.valueOf(root));
					equation.assignFrom(base);
					equation.setPositive(originalSign);
				}
			}
			else if (base.getOperation() == OperationType.POWER) {
				// (x^a)^b becomes x^(a*b), using |x| for even roots of even powers
				CompoundExpression exponent = (CompoundExpression) base.getOperand(1);
				// For an inner numeric exponent and an outer exponent of the form 1/even, an even
				// inner exponent wraps the inner base in abs, e.g. (x^2)^(1/2) becomes |x|^1 and
				// then |x|.
				if (exponent.isNumber() && power.getOperation() == OperationType.FRACTION &&
						((CompoundExpression) power.getOperand(0)).isNumberOf(1) && 
						((CompoundExpression) power.getOperand(1)).intValue() % 2 == 0) {
					if (exponent.intValue() % 2 == 0) {
						CompoundExpression absolute = new CompoundExpression(OperationType.FUNCTION);
						absolute.addOperand(new FunctionExpression(FunctionName.abs));
						absolute.addOperand(base.getOperand(0).clone());
						((CompoundExpression) base.getOperand(0)).assignFrom(absolute);
					}
				}
				
				// An even integer outer exponent clears the inner power's minus, e.g. (-(x^3))^2
				// is handled as (x^3)^2.
				if (power.isNumber() && power.intValue() % 2 == 0) {
					base.setPositive(true);
				}
				
				// The inner and outer exponents are multiplied and simplified, e.g. (x^2)^3 gives
				// 6.
				CompoundExpression product = new CompoundExpression(OperationType.PRODUCT);
				product.addCompoundOperand(exponent);
				product.addCompoundOperand(power);
				simplify(product);
				
				boolean originalSign = equation.isPositive();
				// The node becomes the inner power with the signs combined, its exponent is
				// replaced by the product, and it is simplified again, so a resulting x^1
				// collapses to x.
				equation.assignFrom(base);
				equation.setPositive(originalSign == base.isPositive());
				equation.setOperand(1, product);
				simplify(equation);
			}
			else if (base.isE() && power.isPositive() && power.getOperation() == OperationType.FUNCTION &&
					((FunctionExpression) power.getOperand(0)).getFunction() == FunctionName.ln) {
				boolean originalSign = equation.isPositive();
				equation.assignFrom((CompoundExpression) power.getOperand(1));
				equation.setPositive(originalSign == equation.isPositive());
			}
			else if (base.getOperation() == OperationType.PRODUCT) {
				// (a*b)^p is spread over the factors as a^p * b^p; each factor gets its own clone
				// of p, so the factors do not share one exponent node while each is simplified.
				boolean originalSign = equation.isPositive() == baseSign;
				equation.assignFrom(base);
				equation.setPositive(originalSign);
				
				for (int i=0; i < base.operandCount(); i++) {
					CompoundExpression operand = (CompoundExpression) base.getOperand(i);
					CompoundExpression exp = new CompoundExpression(OperationType.POWER);
					exp.addCompoundOperand(operand);
					exp.addCompoundOperand(power.clone());
					simplify(exp);
					equation.setOperand(i, exp);
				}
			}
			else if (base.getOperation() == OperationType.FRACTION) {
				// (a/b)^p becomes a^p / b^p, with the sign set from the outer sign and baseSign in
				// the same way as for a product.
				boolean originalSign = equation.isPositive() == baseSign;
				equation.assignFrom(base);
				equation.setPositive(originalSign);
				
				CompoundExpression numerator = (CompoundExpression) base.getOperand(0), 
						denominator = (CompoundExpression) base.getOperand(1);
				CompoundExpression numeratorPower = new CompoundExpression(OperationType.POWER);
				CompoundExpression denominatorPower = new CompoundExpression(OperationType.POWER);
				numeratorPower.addCompoundOperand(numerator); denominatorPower.addCompoundOperand(denominator);
				numeratorPower.addCompoundOperand(power); denominatorPower.addCompoundOperand(power.clone());
				simplify(numeratorPower); simplify(denominatorPower);
				// The denominator's power is printed whenever this rule fires, whether or not
				// debug is set.
				System.out.println(denominatorPower.display());
				equation.setOperand(0, numeratorPower);
				equation.setOperand(1, denominatorPower);
			}
		}
		
		// This check runs at the end of every call, recursive ones included; the root is printed
		// only when it differs from the last printed clone, so consecutive identical states are
		// printed once, and nothing is printed unless a root was registered.
		if (debug && original != null && !original.isSameAs(snapshot)) {
			snapshot = original.clone();
			System.out.println(original.display());
		}
	}

}
