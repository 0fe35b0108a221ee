/*
 * Builds the symbolic derivative of a CompoundExpression tree by recursing on its operation type:
 * sums term by term, products and fractions by the product and quotient rules, powers by one of
 * three rules chosen by which of base and exponent is a number, and functions by the chain rule
 * with a template per function name. Each call works on a clone of its input and assembles a new
 * tree that is not simplified, so results keep factors such as 1 and exponents such as n + -1. At
 * the end the input node's sign is copied onto any result that is not the number zero.
 */
package algebra.solver;

import app.signs.CompoundExpression;
import app.signs.CompoundExpression.OperationType;
import app.signs.Expression;
import app.signs.Expression.ExpressionType;
import app.signs.FunctionExpression;
import app.signs.FunctionExpression.FunctionName;

/**
 * Only static methods are declared, so the class is used without instances.
 */
public abstract class Derivatives {
	//Differentiates with respect to x
	public static CompoundExpression differentiate(CompoundExpression expression) {
		// Fixes the variable name to "x", so a letter other than "x" counts as a constant here.
		return differentiateWithRespectTo(expression, "x");
	}
	//Like differentiate - only with respect to some other variable
	public static CompoundExpression differentiateWithRespectTo(CompoundExpression expression, String variable) {
		/*
		 * Use algorithm:
		 * - Differentiate one term at a time using constant/other rules.
		 * - Multiply existing differentiations by new ones.
		 */
		CompoundExpression copy = expression.clone(), result;
		// Each case below builds result from copy's operands, recursing into child nodes, which
		// are cast to CompoundExpression on the assumption that every child is one.
		switch(copy.getOperation()) {
		case FUNCTION:
			// A FUNCTION node keeps its FunctionExpression name as operand 0 and its argument u as
			// operand 1.
			FunctionName f = ((FunctionExpression)copy.getOperand(0)).getFunction();
			// The inner derivative u' is computed first, so both the zero shortcut and the
			// chain-rule factor depend on it.
			CompoundExpression inner = differentiateWithRespectTo((CompoundExpression)copy.getOperand(1), variable);
			//Chain rule: a constant inner function gives 0
			if (inner.isNumber() && inner.intValue() == 0) {
				result = CompoundExpression.constant(0);
				break;
			}
			// The result is the product u' * f'(u); for sin(x), u' is positive 1, is left out, and
			// the product holds only cos x.
			result = new CompoundExpression(OperationType.PRODUCT);
			if (!(inner.isNumber() && inner.intValue() == 1 && inner.isPositive()))
				result.addCompoundOperand(inner);
			CompoundExpression e;
			//Each case parses the derivative with placeholder u and substitutes the inner function for it
			switch (f) {
			case cos:
				e = ExpressionParser.parse("-sinu"); //base of -sinx
				// Operand 1 of the parsed template is its argument slot, which takes the original
				// inner expression.
				e.setOperand(1, copy.getOperand(1)); //substitute in inner function
				break;
			case sin:
				e = ExpressionParser.parse("cosu");
				e.setOperand(1, copy.getOperand(1));
				break;
			case tan:
				//Given formula for tangent is: 1 + (tan^2 x)
				e = ExpressionParser.parse("1 + (tanu)^2");
				((CompoundExpression)((CompoundExpression)e.getOperand(1)).getOperand(0)).setOperand(1, copy.getOperand(1));
				break;
			case cbrt:
				e = ExpressionParser.parse("(1/3)u^(-2/3)");
				((CompoundExpression)e.getOperand(1)).setOperand(0, copy.getOperand(1));
				break;
			case sqrt:
				e = ExpressionParser.parse("1 / 2*sqrtu");
				((CompoundExpression)((CompoundExpression)e.getOperand(1)).getOperand(1)).setOperand(1, copy.getOperand(1));
				break;
			case abs:
				//derivative of absolute value: u/absu
				e = ExpressionParser.parse("u/absu");
				e.setOperand(0, copy.getOperand(1));
				((CompoundExpression)e.getOperand(1)).setOperand(1, copy.getOperand(1).clone());
				break;
			case ln:
				e = ExpressionParser.parse("1 / u");
				((CompoundExpression)e.getOperand(1)).setOperand(0, copy.getOperand(1));
				break;
			case log:
				e = ExpressionParser.parse("1 / (u * ln10)");
				((CompoundExpression)((CompoundExpression)e.getOperand(1)).getOperand(0)).setOperand(0, copy.getOperand(1));
				break;
			case ch:
				e = ExpressionParser.parse("sinhu");
				e.setOperand(1, copy.getOperand(1));
				break;
			case sh:
				e = ExpressionParser.parse("coshu");
				e.setOperand(1, copy.getOperand(1));
				break;
			case th:
				e = ExpressionParser.parse("-(tanhu)^2+1");
				((CompoundExpression)((CompoundExpression)e.getOperand(0)).getOperand(0)).setOperand(1, copy.getOperand(1));
				break;
			case acos:
				e = ExpressionParser.parse("-1/sqrt(1-u^2)");
				((CompoundExpression)((CompoundExpression)((CompoundExpression)e.getOperand(1)).getOperand(1)).getOperand(1)).setOperand(0, copy.getOperand(1));
				break;
			case asin:
				e = ExpressionParser.parse("1/sqrt(1-u^2)");
				((CompoundExpression)((CompoundExpression)((CompoundExpression)e.getOperand(1)).getOperand(1)).getOperand(1)).setOperand(0, copy.getOperand(1));
				break;
			case atan:
				e = ExpressionParser.parse("1/(1+u^2)");
				((CompoundExpression)((CompoundExpression)e.getOperand(1)).getOperand(1)).setOperand(0, copy.getOperand(1));
				break;
			case argch:
				e = ExpressionParser.parse("1/sqrt(u^2-1)");
				((CompoundExpression)((CompoundExpression)((CompoundExpression)e.getOperand(1)).getOperand(1)).getOperand(0)).setOperand(0, copy.getOperand(1));
				break;
			case argsh:
				e = ExpressionParser.parse("1/sqrt(u^2+1)");
				((CompoundExpression)((CompoundExpression)((CompoundExpression)e.getOperand(1)).getOperand(1)).getOperand(0)).setOperand(0, copy.getOperand(1));
				break;
			case argth:
			case argcoth:
				// argth and argcoth share this template.
				e = ExpressionParser.parse("1/(1-u^2)");
				((CompoundExpression)((CompoundExpression)e.getOperand(1)).getOperand(1)).setOperand(0, copy.getOperand(1));
				break;
			case cot:
				//base: -(csc^2 x)
				e = ExpressionParser.parse("-(cscu)^2");
				((CompoundExpression)e.getOperand(0)).setOperand(1, copy.getOperand(1));
				break;
			case sec:
				//base: secxtanx
				e = ExpressionParser.parse("secutanu");
				((CompoundExpression)e.getOperand(0)).setOperand(1, copy.getOperand(1));
				((CompoundExpression)e.getOperand(1)).setOperand(1, copy.getOperand(1).clone());
				break;
			case csc:
				//base: -cscxcotx
				e = ExpressionParser.parse("-cscucotu");
				((CompoundExpression)e.getOperand(0)).setOperand(1, copy.getOperand(1));
				((CompoundExpression)e.getOperand(1)).setOperand(1, copy.getOperand(1).clone());
				break;
			case asec:
				//base: 1/(absx sqrt(x^2-1)), two placeholders
				e = ExpressionParser.parse("1/(absu sqrt(u^2-1))");
				((CompoundExpression)((CompoundExpression)e.getOperand(1)).getOperand(0)).setOperand(1, copy.getOperand(1));
				((CompoundExpression)((CompoundExpression)((CompoundExpression)((CompoundExpression)e.getOperand(1)).getOperand(1)).getOperand(1)).getOperand(0)).setOperand(0, copy.getOperand(1));
				break;
			case acsc:
				//base: -1/(absx sqrt(x^2-1)), two placeholders
				e = ExpressionParser.parse("-1/(absu sqrt(u^2-1))");
				((CompoundExpression)((CompoundExpression)e.getOperand(1)).getOperand(0)).setOperand(1, copy.getOperand(1));
				((CompoundExpression)((CompoundExpression)((CompoundExpression)((CompoundExpression)e.getOperand(1)).getOperand(1)).getOperand(1)).getOperand(0)).setOperand(0, copy.getOperand(1));
				break;
			case acot:
				//base: 1/-(1+u^2)
				e = ExpressionParser.parse("-1/(1+u^2)");
				((CompoundExpression)((CompoundExpression)e.getOperand(1)).getOperand(1)).setOperand(0, copy.getOperand(1));
				break;
			case coth:
				//base: -(csch^2 x)
				e = ExpressionParser.parse("-(cschu)^2");
				((CompoundExpression)e.getOperand(0)).setOperand(1, copy.getOperand(1));
				break;
			case sech:
				//base: -sechxthx
				e = ExpressionParser.parse("-sechuthu");
				((CompoundExpression)e.getOperand(0)).setOperand(1, copy.getOperand(1));
				((CompoundExpression)e.getOperand(1)).setOperand(1, copy.getOperand(1).clone());
				break;
			case csch:
				//base: -cschxcothx
				e = ExpressionParser.parse("-cschucothu");
				((CompoundExpression)e.getOperand(0)).setOperand(1, copy.getOperand(1));
				((CompoundExpression)e.getOperand(1)).setOperand(1, copy.getOperand(1).clone());
				break;
			case argsech:
				e = ExpressionParser.parse("-1/(u sqrt(1-u^2))");
				((CompoundExpression)e.getOperand(1)).setOperand(0, copy.getOperand(1));
				((CompoundExpression)((CompoundExpression)((CompoundExpression)((CompoundExpression)e.getOperand(1)).getOperand(1)).getOperand(1)).getOperand(1)).setOperand(0, copy.getOperand(1));
				break;
			case argcsch:
				e = ExpressionParser.parse("-1/(absu sqrt(1+u^2))");
				((CompoundExpression)((CompoundExpression)e.getOperand(1)).getOperand(0)).setOperand(1, copy.getOperand(1));
				((CompoundExpression)((CompoundExpression)((CompoundExpression)((CompoundExpression)e.getOperand(1)).getOperand(1)).getOperand(1)).getOperand(1)).setOperand(0, copy.getOperand(1));
				break;
			default:
				// A function name not listed here leaves e as null, and that null is then added to
				// the product.
				e = null;
				break;
			}
			result.addCompoundOperand(e);
			break;
		case POWER:
			// A POWER node holds the base as operand 0 and the exponent as operand 1.
			CompoundExpression base = ((CompoundExpression)copy.getOperand(0)),
					exponent = ((CompoundExpression)copy.getOperand(1));
			// Both derivatives are computed up front even though each branch uses at most some of
			// them.
			CompoundExpression dBase = differentiateWithRespectTo(base, variable),
					dExponent = differentiateWithRespectTo(exponent, variable);
			if (base.isNumber()){
				if (exponent.isNumber()) {
					// A number raised to a number is constant, so the derivative is a SIMPLE node
					// holding the parsed 0.
					result = new CompoundExpression(OperationType.SIMPLE);
					result.addCompoundOperand(ExpressionParser.parse("0"));
				} else {
					//Case: a^f(x)
					//ln(a)
					CompoundExpression lna = new CompoundExpression(OperationType.FUNCTION);
					lna.addOperand(new FunctionExpression(FunctionName.ln));
					lna.addCompoundOperand(base.clone());
					//a^f(x)
					CompoundExpression power = new CompoundExpression(OperationType.POWER);
					power.addCompoundOperand(base.clone());
					power.addCompoundOperand(exponent.clone());
					//EQN: f'(x) * ln(a) * a^f(x)
					result = new CompoundExpression(OperationType.PRODUCT);
					result.addCompoundOperand(dExponent);
					result.addCompoundOperand(lna);
					result.addCompoundOperand(power);
				}
			} else if (exponent.isNumber()){
				/*EQN: n * g'(x) * g(x)^(n-1)
				 */
				//Exponent n-1
				CompoundExpression nn1 = new CompoundExpression(OperationType.SUM);
				nn1.addCompoundOperand(exponent.clone());
				nn1.addCompoundOperand(CompoundExpression.constant(-1));
				//Base to the power n-1
				CompoundExpression nn = new CompoundExpression(OperationType.POWER);
				nn.addCompoundOperand(base.clone());
				nn.addCompoundOperand(nn1);
				result = new CompoundExpression(OperationType.PRODUCT);
				result.addCompoundOperand(exponent.clone());
				result.addCompoundOperand(dBase);
				result.addCompoundOperand(nn);
			} else {
				//!This is the general case, of g(x)^f(x)
				//EQN: g(x)^f(x) [f'(x)ln(g(x)) + f(x)(g'(x)/g(x))]
				//[First part of ans]: f'(x)ln(g(x))
				CompoundExpression ans1 = new CompoundExpression(OperationType.SUM);
				//prod1
				CompoundExpression ans1dd = new CompoundExpression(OperationType.PRODUCT);
				ans1dd.addCompoundOperand(dExponent);
				//prod1dr
				CompoundExpression ans1dd2 = new CompoundExpression(OperationType.FUNCTION);
				ans1dd2.addOperand(new FunctionExpression(FunctionName.ln));
				ans1dd2.addCompoundOperand(base.clone());
				ans1dd.addCompoundOperand(ans1dd2);
				ans1.addCompoundOperand(ans1dd);
				//[Second part of ans]: f(x)(g'(x)/g(x))
				//prod2
				CompoundExpression ans2dd = new CompoundExpression(OperationType.PRODUCT);
				ans2dd.addCompoundOperand(exponent);
				//prod2dr
				CompoundExpression ans2dd1 = new CompoundExpression(OperationType.FRACTION);
				ans2dd1.addCompoundOperand(dBase);
				ans2dd1.addCompoundOperand(base.clone());
				ans2dd.addCompoundOperand(ans2dd1);
				ans1.addCompoundOperand(ans2dd);
				//[Begin multiplying by whole equation]
				//*Begin with g(x)^f(x)*
				CompoundExpression mainfn = new CompoundExpression(OperationType.POWER);
				mainfn.addCompoundOperand(base.clone());
				mainfn.addCompoundOperand(exponent.clone());
				// For x^x this builds (1 * ln x + x * (1 / x)) * x^x.
				result = new CompoundExpression(OperationType.PRODUCT);
				result.addCompoundOperand(ans1);
				result.addCompoundOperand(mainfn);
			}
			break;
		case PRODUCT:
			//EQN: f(x)dg(x) + g(x)df(x)
			//g(x) is the last factor, f(x) the product of the others
			CompoundExpression left;
			// With exactly two factors, left is the first factor itself; with more, left is a new
			// product of clones of every factor except the last.
			if (copy.operandCount() == 2)
				left = (CompoundExpression)copy.getOperand(0);
			else {
				left = new CompoundExpression(OperationType.PRODUCT);
				for (int p=0; p<copy.operandCount()-1; p++)
					left.addOperand(copy.getOperand(p).clone());
			}
			CompoundExpression right = (CompoundExpression) copy.getOperand(copy.operandCount()-1).clone();
			CompoundExpression dLeft = differentiateWithRespectTo(left, variable), dRight = differentiateWithRespectTo(right, variable);
			CompoundExpression ll = new CompoundExpression(OperationType.PRODUCT);
			// ll is f'(x) * g(x) and lr is f(x) * g'(x), and the two are summed.
			ll.addOperands(dLeft, right);
			CompoundExpression lr = new CompoundExpression(OperationType.PRODUCT);
			lr.addOperands(left, dRight);
			result = new CompoundExpression(OperationType.SUM);
			result.clearOperands();
			result.addOperands(ll, lr);
			break;
		case FRACTION:
			//EQN: [d(g(x)) * f(x) - g(x) * d(f(x))] / f(x)^2
			CompoundExpression dn = (CompoundExpression)copy.getOperand(0).clone();
			CompoundExpression down = (CompoundExpression)copy.getOperand(1).clone();
			dn = differentiateWithRespectTo(dn, variable);
			down = differentiateWithRespectTo(down, variable);
			//d(g(x)) * f(x) - g(x) * d(f(x))
			CompoundExpression diffOpn = new CompoundExpression(OperationType.SUM);
			CompoundExpression diffOpn1 = new CompoundExpression(OperationType.PRODUCT);
			diffOpn1.addCompoundOperand(dn);
			diffOpn1.addCompoundOperand((CompoundExpression)copy.getOperand(1).clone());
			diffOpn.addCompoundOperand(diffOpn1);
			CompoundExpression diffOpn2 = new CompoundExpression(OperationType.PRODUCT);
			// The subtraction is written as a SUM whose second term has a negative sign, since the
			// sum has no minus operation.
			diffOpn2.setPositive(false);
			diffOpn2.addCompoundOperand((CompoundExpression)copy.getOperand(0).clone());
			diffOpn2.addCompoundOperand(down);
			diffOpn.addCompoundOperand(diffOpn2);
			//f(x)^2
			CompoundExpression f2 = new CompoundExpression(OperationType.POWER);
			f2.addCompoundOperand((CompoundExpression)copy.getOperand(1).clone());
			f2.addCompoundOperand(CompoundExpression.constant(2));
			// For x/(x+1) this gives (1 * (x+1) + -(x * (1 + 0))) / (x+1)^2.
			result = new CompoundExpression(OperationType.FRACTION);
			result.addCompoundOperand(diffOpn);
			result.addCompoundOperand(f2);
			System.out.println(result);
			break;
		case SUM:
			// Differentiation is linear, so each term is differentiated on its own and the
			// derivatives are collected in a new SUM.
			result = new CompoundExpression(OperationType.SUM);
			for (Expression operand : copy.getOperands()) {
				result.addCompoundOperand(differentiateWithRespectTo((CompoundExpression)operand, variable));
			}
			break;
		case SIMPLE:
			//Numbers and letters other than the variable are constants
			if ((copy.getOperand(0).getType() == ExpressionType.LETTER && !copy.getOperand(0).getText().equals(variable)) ||
					copy.getOperand(0).getType() == ExpressionType.NUMBER) {
				result = CompoundExpression.constant(0);
				break;
			} //else not a constant expression in this derivative
			// Any other operand gives 1, including the variable itself.
			result = CompoundExpression.constant(1);
			break;
		default:
			result = null;
			break;
		}
		//Carry the sign of the input over to non-zero results:
		if (!result.isNumber() || result.intValue() != 0)
			result.setPositive(copy.isPositive());
		// The returned tree is built from clones and new nodes, apart from the FUNCTION case's
		// inner expression, which is copy's own operand.
		return result;
	}
}
