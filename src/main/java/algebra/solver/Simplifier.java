/*
 * Walks a CompoundExpression tree recursively and rewrites it in place. Each operation type
 * decides which operands are visited, and every visited operand is cast to CompoundExpression. The
 * only rewrite turns a power whose exponent is the fraction 1/2 into a square root, or into one
 * over a square root when the exponent is negative. Children are simplified before their parent is
 * inspected.
 */
package algebra.solver;

import app.signs.CompoundExpression;
import app.signs.Expression;
import app.signs.FunctionExpression;

/** Provides a set of utilities to simplify an expression. */
public abstract class Simplifier {

    /** Simplifies the given expression in place. */
    public static void simplify(CompoundExpression expr) {
        //Simplification - depends on the operation - deep search
        CompoundExpression.OperationType op = expr.getOperation();

        // A SIMPLE node recurses only when its single operand is itself an expression, so leaf
        // values stop the walk.
        if (op == CompoundExpression.OperationType.SIMPLE) {
            if (expr.getOperand(0).getType() == Expression.ExpressionType.EXPRESSION) {
                CompoundExpression operand = (CompoundExpression) expr.getOperand(0);
                simplify(operand);
            }

        } else if (op == CompoundExpression.OperationType.FUNCTION) {
            // Operand 0 holds the function name and operand 1 holds the argument, the same layout
            // the sqrt rewrite below builds.
            CompoundExpression operand = (CompoundExpression) expr.getOperand(1);
            simplify(operand);

        } else if (op == CompoundExpression.OperationType.SUM) {
            // Each operand is cast without a type check, so any operand that is not a
            // CompoundExpression throws ClassCastException.
            for (Expression e : expr.getOperands()) {
                CompoundExpression subExpr = (CompoundExpression) e;
                simplify(subExpr);  //there is no logic to simplify sum, just parts of it :(
            }

        } else if (op == CompoundExpression.OperationType.PRODUCT) {
            for (Expression e : expr.getOperands()) {
                CompoundExpression subExpr = (CompoundExpression) e;
                simplify(subExpr);  //there is no logic to simplify product, just parts of it :(
            }

        } else if (op == CompoundExpression.OperationType.FRACTION) {
            // Numerator and denominator are simplified independently; the fraction itself is left
            // as it is.
            CompoundExpression numerator = (CompoundExpression) expr.getOperand(0);
            CompoundExpression denominator = (CompoundExpression) expr.getOperand(1);
            simplify(numerator);
            simplify(denominator);

        //Root
        } else if (op == CompoundExpression.OperationType.POWER) {
            // Base and exponent are simplified first, so an exponent that simplifies to 1/2 is
            // seen by the check below.
            CompoundExpression base = (CompoundExpression) expr.getOperand(0);
            CompoundExpression power = (CompoundExpression) expr.getOperand(1);
            simplify(base);
            simplify(power);

            //turn into square root if needed
            if (power.getOperation() == CompoundExpression.OperationType.FRACTION) {
                CompoundExpression num = (CompoundExpression) power.getOperand(0);
                CompoundExpression denom = (CompoundExpression) power.getOperand(1);

                // Example: x^(1/2) with a positive exponent becomes sqrt(x), and x^(-1/2) becomes
                // 1/sqrt(x); an exponent of 2/4 matches neither test and is left as it is.
                if (num.isNumber() && num.intValue() == 1 && denom.isNumber() && denom.intValue() == 2) {
                    // The sign is read before clearOperands detaches the exponent from this node.
                    boolean positive = power.isPositive();
                    // The local base reference survives the clear and is reattached as the root's
                    // argument.
                    expr.clearOperands();

                    if (positive) {
                        //'root'
                        expr.setOperation(CompoundExpression.OperationType.FUNCTION);
                        expr.addOperand(new FunctionExpression(FunctionExpression.FunctionName.sqrt));
                        expr.addCompoundOperand(base);

                    } else {
                        //'1/root'
                        expr.setOperation(CompoundExpression.OperationType.FRACTION);
                        // The numerator is the constant 1 and the denominator is a new FUNCTION
                        // node built with the same name-then-argument layout.
                        expr.addCompoundOperand(CompoundExpression.createNumber(1));

                        CompoundExpression sqrtExpr = new CompoundExpression(CompoundExpression.OperationType.FUNCTION);
                        sqrtExpr.addOperand(new FunctionExpression(FunctionExpression.FunctionName.sqrt));
                        sqrtExpr.addCompoundOperand(base);
                        expr.addCompoundOperand(sqrtExpr);
                    }
                }
            }
        }
    }

}
