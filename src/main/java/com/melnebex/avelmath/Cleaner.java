/*
 * Rewrites an expression tree in place, turning powers with exponent 1/2 into sqrt nodes. clean
 * descends into every child before testing a node, so inner powers are rewritten first and the
 * enclosing test sees the cleaned base and exponent.
 */
package com.melnebex.avelmath;

import com.melnebex.avelmath.impl.Element;
import com.melnebex.avelmath.impl.Expression;
import com.melnebex.avelmath.impl.Function;

// class after first ,,ugly'' differentiation
// it walks the expression tree and rewrites u^(1/2) and u^(-1/2) with sqrt
public class Cleaner
{

    // WORK WITH REFS, NOT WITH CLONES.
    public static void clean(Expression exp)
    {
        Expression.ExpType type = exp.getExpType();
        if (type == Expression.ExpType.SIMPLE) {
            if (exp.get(0).getType() == Element.Type.EXPRESSION) {
                Expression exp2 = (Expression) exp.get(0);
                clean(exp2);
            }
        }else if (type == Expression.ExpType.FUNCTION) {
            // Index 0 holds the Function and index 1 the argument, so only the argument is walked.
            Expression x = (Expression)exp.get(1);
            clean(x);
        }
        else if (type == Expression.ExpType.SUM) {
            for (Element e : exp.getElements()) {
                clean((Expression)e);
            }
        }
        if (type == Expression.ExpType.PRODUCT) {
            for (Element e : exp.getElements()) {

                clean((Expression)e);
            }
        }
        if (type == Expression.ExpType.FRACTION)
        {
            Expression a = (Expression)exp.get(0),
                    b = (Expression)exp.get(1);

            clean(a);
            clean(b);
        }
        else if (type == Expression.ExpType.POWER)
        {
            Expression a = (Expression)exp.get(0),
                    b = (Expression)exp.get(1);

            clean(a);
            clean(b);

            // Only a FRACTION of the numbers 1 and 2 matches; an exponent of 0.5 or 2/4 stays a
            // power.
            if (b.getExpType() == Expression.ExpType.FRACTION)
            {
                Expression b0 = (Expression)b.get(0),
                        b1 = (Expression)b.get(1);


                if (b0.isNumber() && b0.getNumber() == 1 && b1.isNumber() && b1.getNumber() == 2)
                {
                    // The fraction's sign picks the form: x^(1/2) becomes sqrt x, and x^(-1/2)
                    // becomes 1 / sqrt x with a nested FUNCTION node as denominator.
                    if (b.isPositive())
                    {
                        // The node is cleared and refilled rather than replaced, since clean
                        // returns nothing and the parent holds this node; the base a is moved over
                        // by reference.
                        exp.clear();
                        exp.setExpType(Expression.ExpType.FUNCTION);

                        exp.add(new Function(Function.FunctionType.sqrt));
                        exp.add(a);
                    }
                    else
                    {
                        exp.clear();

                        exp.setExpType(Expression.ExpType.FRACTION);

                        exp.add(Expression.newNumber(1));
                        Expression func = new Expression(Expression.ExpType.FUNCTION);
                        func.add(new Function(Function.FunctionType.sqrt));
                        func.add(a);
                        exp.add(func);
                    }
                }
            }
        }
    }
}
