/*
 * Computes the symbolic derivative of an expression tree with respect to one variable letter,
 * building a new tree from a clone of the input. derivate dispatches on the node type and recurses
 * into children, applying the sum, product, quotient, power and chain rules. Outer derivatives of
 * named functions come from template strings parsed by Parser with the letter u as placeholder;
 * the u node is then swapped for the real argument at a fixed path in the parsed tree. Results
 * stay mostly unsimplified, e.g. x^(3 + -1).
 */
package com.melnebex.avelmath;

import com.melnebex.avelmath.impl.Element;
import com.melnebex.avelmath.impl.Expression;
import com.melnebex.avelmath.impl.Function;

public class Derivator
{
    /**
     * Shorthand that differentiates with respect to the letter x.
     */
    public static Expression
    derivate (Expression exp)
    throws Parser.ParseException
    {
        return derivate(exp, "x");
    }

    public static Expression
    derivate (final Expression expression, final String var)
    throws Parser.ParseException
    {

        // All rebuilding works on this copy, and several branches move its children into the
        // result by reference.
        Expression exp = expression.clone();
        Expression d;

        Expression.ExpType expType = exp.getExpType();

        if (expType == Expression.ExpType.SIMPLE)
        {
            // A SIMPLE node wraps one element: a number or a letter other than var is constant and
            // gives 0; every other case, var itself included, gives 1.
            Element.Type type = exp.get(0).getType();

            if ( (type == Element.Type.LETTER && !exp.get(0).getData().equals(var)) ||
                    type == Element.Type.NUMBER)
            {
                d = Expression.newNumber(0);
            }
            else
            {
                d = Expression.newNumber(1);
            }
        }
        else
        if (expType == Expression.ExpType.FUNCTION)
        {
            // A FUNCTION node keeps its Function at index 0 and its argument at index 1; the chain
            // rule multiplies the argument's derivative by the outer derivative f'(u).
            Function.FunctionType functionType = ((Function)exp.get(0)).getFunctionType();

            Expression
                    innerDerivative = derivate((Expression)exp.get(1), var);

            // A constant argument, e.g. sin 3, makes the whole derivative 0 without building a
            // product.
            if (innerDerivative.isNumber() && innerDerivative.getNumber() == 0)
            {
                d = Expression.newNumber(0);
            }
            else
            {
                d = new Expression(Expression.ExpType.PRODUCT);
                // A positive 1 factor is dropped, so for sin x the product holds only cos x.
                if (!(innerDerivative.isNumber() &&
                      innerDerivative.getNumber() == 1 && innerDerivative.isPositive()))
                {

                    d.add(innerDerivative);
                }

                // fd receives f'(u) parsed from a template; each path below walks the tree Parser
                // builds for that string down to the placeholder u and puts the real argument
                // there, so editing a template means changing its path too.
                Expression fd = null;
                if (functionType == Function.FunctionType.cos)
                {
                    // The minus sign is held by the parsed FUNCTION node itself, so index 1 is
                    // directly its argument.
                    fd = Parser.parse("-sinu");
                    fd.set(1, exp.get(1));
                }
                else
                if (functionType == Function.FunctionType.sin)
                {

                    fd = Parser.parse("cosu");
                    fd.set(1, exp.get(1));
                }
                else
                if (functionType == Function.FunctionType.tan)
                {
                    // fd.get(1) is the power (tan u)^2, and its index 0 is the tan node.
                    fd = Parser.parse("1 + (tanu)^2");
                    Expression target =
                            (Expression)((Expression)fd.get(1)).get(0);

                    target.set(1, exp.get(1));
                }
                else
                if (functionType == Function.FunctionType.sqrt)
                {
                    // The path fd.get(1).get(1) relies on the denominator parsing as the product
                    // 2*sqrt u, giving 1/(2 sqrt u).
                    fd = Parser.parse("1 / 2*sqrtu");

                    Expression target =
                            (Expression)((Expression)fd.get(1)).get(1);

                    target.set(1, exp.get(1));
                }
                else
                if (functionType == Function.FunctionType.cbrt)
                {
                    // Index 1 is the power u^(-2/3), whose base at index 0 is the placeholder.
                    fd = Parser.parse("(1/3)u^(-2/3)");

                    Expression target =
                            (Expression)fd.get(1);

                    target.set(0, exp.get(1));

                }
                else
                if (functionType == Function.FunctionType.abs)
                {
                    // u/|u| has two placeholders; the second receives a clone so the two slots do
                    // not hold the same node.
                    fd = Parser.parse("u/absu");

                    fd.set(0, exp.get(1));

                    ((Expression)fd.get(1)).set(1, exp.get(1).clone());
                }
                else
                if (functionType == Function.FunctionType.ln)
                {
                    fd = Parser.parse("1 / u");

                    Expression target = (Expression)fd.get(1);
                    target.set(0, exp.get(1));
                }
                else
                if (functionType == Function.FunctionType.log)
                {
                    // The denominator u * ln10 is a product whose index 0 is u.
                    fd = Parser.parse("1 / (u * ln10)");
                    Expression target = (Expression)((Expression)fd.get(1)).get(0);
                    target.set(0, exp.get(1));
                }
                else
                if (functionType == Function.FunctionType.ch)
                {
                    fd = Parser.parse("sinhu");
                    fd.set(1, exp.get(1));
                }
                else
                if (functionType == Function.FunctionType.sh)
                {
                    fd = Parser.parse("coshu");
                    fd.set(1, exp.get(1));
                }
                else
                if (functionType == Function.FunctionType.th)
                {
                    // The leading minus binds to the squared term, so fd.get(0) is the power and
                    // its index 0 the tanh node.
                    fd = Parser.parse("-(tanhu)^2+1");
                    Expression target = (Expression)((Expression)fd.get(0)).get(0);
                    target.set(1, exp.get(1));
                }
                else
                if (functionType == Function.FunctionType.acos)
                {
                    // The path goes fraction, sqrt node at index 1, its argument 1-u^2, then that
                    // sum's index 1, the power u^2, whose base is set.
                    fd = Parser.parse("-1/sqrt(1-u^2)");
                    Expression target =
                            (Expression)((Expression)((Expression)fd.get(1)).get(1)).get(1);
                    target.set(0, exp.get(1));
                }
                else
                if (functionType == Function.FunctionType.asin)
                {
                    fd = Parser.parse("1/sqrt(1-u^2)");
                    Expression target =
                            (Expression)((Expression)((Expression)fd.get(1)).get(1)).get(1);
                    target.set(0, exp.get(1));
                }
                else
                if (functionType == Function.FunctionType.atan)
                {
                    fd = Parser.parse("1/(1+u^2)");
                    Expression target =
                            (Expression)((Expression)fd.get(1)).get(1);
                    target.set(0, exp.get(1));
                }
                else
                if (functionType == Function.FunctionType.argch)
                {
                    // Here u^2 is the first term of the sum u^2-1, so the last step takes index 0.
                    fd = Parser.parse("1/sqrt(u^2-1)");

                    Expression target =
                            (Expression)((Expression)((Expression)fd.get(1)).get(1)).get(0);
                    target.set(0, exp.get(1));
                }
                else
                if (functionType == Function.FunctionType.argsh)
                {
                    fd = Parser.parse("1/sqrt(u^2+1)");

                    Expression target =
                            (Expression)((Expression)((Expression)fd.get(1)).get(1)).get(0);
                    target.set(0, exp.get(1));
                }
                else
                if (functionType == Function.FunctionType.argth)
                {
                    fd = Parser.parse("1/(1-u^2)");

                    Expression target =
                            (Expression)((Expression)fd.get(1)).get(1);
                    target.set(0, exp.get(1));
                }
                else
                if (functionType == Function.FunctionType.cot)
                {
                    fd = Parser.parse("-(cscu)^2");

                    Expression target =
                            (Expression)fd.get(0);

                    target.set(1, exp.get(1));

                }
                else
                if (functionType == Function.FunctionType.sec)
                {
                    // The template parses as a product of two FUNCTION nodes written without an
                    // operator, and each receives the argument.
                    fd = Parser.parse("secutanu");

                    ((Expression)fd.get(0)).set(1, exp.get(1));
                    ((Expression)fd.get(1)).set(1, exp.get(1).clone());
                }
                else if (functionType == Function.FunctionType.csc)
                {
                    fd = Parser.parse("-cscucotu");

                    ((Expression)fd.get(0)).set(1, exp.get(1));
                    ((Expression)fd.get(1)).set(1, exp.get(1).clone());
                }
                else if (functionType == Function.FunctionType.asec)
                {
                    // There are two placeholders: the abs node first in the product, then the base
                    // of u^2 inside the sqrt's sum u^2-1, which gets a clone.
                    fd = Parser.parse("1/(absu sqrt(u^2-1))");

                    Expression target =
                            (Expression)((Expression)fd.get(1)).get(0);

                    target.set(1, exp.get(1));

                    target = ((Expression)((Expression)((Expression)fd.get(1)).get(1)).get(1));

                    target = (Expression)target.get(0);
                    target.set(0, exp.get(1).clone());
                }
                else if (functionType == Function.FunctionType.acot)
                {
                    fd = Parser.parse("-1/(1+u^2)");

                    Expression target =
                            (Expression)((Expression)fd.get(1)).get(1);

                    target.set(0, exp.get(1));
                }
                else if (functionType == Function.FunctionType.acsc)
                {
                    fd = Parser.parse("-1/(absu sqrt(u^2-1))");

                    Expression target =
                            (Expression)((Expression)fd.get(1)).get(0);

                    target.set(1, exp.get(1));

                    target = ((Expression)((Expression)((Expression)fd.get(1)).get(1)).get(1));

                    target = (Expression)target.get(0);
                    target.set(0, exp.get(1).clone());
                }
                else if (functionType == Function.FunctionType.coth)
                {
                    fd = Parser.parse("-(cschu)^2");

                    Expression target = (Expression)fd.get(0);
                    target.set(1, exp.get(1));
                }
                else if (functionType == Function.FunctionType.sech)
                {
                    fd = Parser.parse("-sechuthu");

                    ((Expression)fd.get(0)).set(1, exp.get(1));
                    ((Expression)fd.get(1)).set(1, exp.get(1).clone());
                }
                else if (functionType == Function.FunctionType.csch)
                {
                    fd = Parser.parse("-cschucothu");

                    ((Expression)fd.get(0)).set(1, exp.get(1));
                    ((Expression)fd.get(1)).set(1, exp.get(1).clone());
                }
                else if (functionType == Function.FunctionType.argcoth)
                {
                    // Uses the same template and path as argth.
                    fd = Parser.parse("1/(1-u^2)");

                    Expression target = (Expression)((Expression)fd.get(1)).get(1);

                    target.set(0, exp.get(1));
                }
                else if (functionType == Function.FunctionType.argsech)
                {
                    //-1/(x*sqrt(1-x^2))
                    fd = Parser.parse("-1/(u sqrt(1-u^2))");

                    Expression target;

                    // The first factor of the product u sqrt(1-u^2) is the placeholder itself, so
                    // it is set at index 0 of that product.
                    target = (Expression)fd.get(1);
                    target.set(0, exp.get(1));

                    // The path goes four levels down: product, sqrt node, sum 1-u^2, power u^2;
                    // that power's base takes a clone.
                    target = (Expression)
                            ((Expression)((Expression)((Expression)fd.get(1)).get(1)).get(1)).get(1);

                    target.set(0, exp.get(1).clone());
                }
                else if (functionType == Function.FunctionType.argcsch)
                {
                    fd = Parser.parse("-1/(absu sqrt(1+u^2))");

                    Expression target;

                    target = (Expression)((Expression)fd.get(1)).get(0);
                    target.set(1, exp.get(1));

                    target = (Expression)
                            ((Expression)((Expression)((Expression)fd.get(1)).get(1)).get(1)).get(1);

                    target.set(0, exp.get(1).clone());

                }

                d.add(fd);

            }
        }
        else
        if (expType == Expression.ExpType.SUM)
        {
            d = new Expression(Expression.ExpType.SUM);

            // Sum rule: each term is differentiated on its own and kept in order.
            for (Element e : exp.getElements())
            {
                d.add(derivate((Expression)e, var));
            }
        }
        else
        if (expType == Expression.ExpType.PRODUCT)
        {
            Expression u;
            // Product rule on a binary split: the last factor is v and the rest is u, so n factors
            // recurse n-1 times. For a*b*c, u = a*b and v = c, giving (a*b)' c + (a*b) c'.
            if (exp.size() == 2)
            {
                // n = 2, just u
                u = (Expression)exp.get(0);

            }
            else
            {
                u = new Expression(Expression.ExpType.PRODUCT);

                // Factors are cloned into the new u so it does not share nodes with exp.
                for (int i = 0; i < exp.size() - 1; i++)
                {
                    u.add(exp.get(i).clone());
                }
            }

            Expression
                    v = (Expression)exp.get(exp.size() - 1).clone();

            Expression
                    du = derivate(u, var),
                    dv = derivate(v, var);

            Expression
                    term1 = new Expression(Expression.ExpType.PRODUCT);
            term1.add(du, v);

            Expression
                    term2 = new Expression(Expression.ExpType.PRODUCT);
            term2.add(u, dv);

            d = new Expression(Expression.ExpType.SUM);
            d.clear();

            d.add(term1, term2);
        }
        else
        if (expType == Expression.ExpType.FRACTION)
        {
            // Quotient rule (u'v - uv') / v^2; the minus sits on numTerm2 as a negative sign
            // rather than as a -1 factor.
            Expression
                    u = (Expression)exp.get(0).clone(),
                    v = (Expression)exp.get(1).clone();

            Expression
                    du = derivate(u, var),
                    dv = derivate(v, var);

            Expression numerator =
                    new Expression(Expression.ExpType.SUM);

            Expression numTerm1 =
                    new Expression(Expression.ExpType.PRODUCT);

            numTerm1.add(du);
            numTerm1.add(v);
            numerator.add(numTerm1);

            Expression numTerm2 =
                    new Expression(Expression.ExpType.PRODUCT);

            numTerm2.setPositive(false);
            numTerm2.add(u);
            numTerm2.add(dv);

            numerator.add(numTerm2);

            Expression denominator =
                    new Expression(Expression.ExpType.POWER);

            // v already sits in numTerm1, so the squared denominator gets its own clone.
            denominator.add(v.clone());
            denominator.add(Expression.newNumber(2));

            d = new Expression(Expression.ExpType.FRACTION);
            d.add(numerator);
            d.add(denominator);
            // Prints each quotient derivative to standard output as a side effect.
            System.out.println(d);
        }
        else
        if (expType == Expression.ExpType.POWER)
        {
            Expression
                    u = (Expression)exp.get(0),
                    v = (Expression)exp.get(1);

            Expression
                    du = derivate(u, var),
                    dv = derivate(v, var);

            // When both operands are constant, the result is 0.
            if (u.isNumber() && v.isNumber())
            {
                d = new Expression(Expression.ExpType.SIMPLE);
                d.add(Parser.parse("0"));
            }
            else if (v.isNumber())
            {
                // u ^ (c - 1)
                Expression subExp =
                        new Expression(Expression.ExpType.SUM);

                // Power rule c u' u^(c-1); the exponent stays an unevaluated sum, so x^3 gives 3 *
                // 1 * x^(3 + -1).
                subExp.add(v.clone());
                subExp.add(Expression.newNumber(-1));

                Expression powTerm =
                        new Expression(Expression.ExpType.POWER);

                powTerm.add(u.clone());
                powTerm.add(subExp);

                d = new Expression(Expression.ExpType.PRODUCT);
                d.add(v.clone());
                d.add(du);
                d.add(powTerm);
            }
            else
            {
                // General case d(u^v) = (v' ln u + v u'/u) * u^v, a number u included.
                Expression sumTerm =
                        new Expression(Expression.ExpType.SUM);

                // For 2^x this builds (1 ln 2 + x 0/2) 2^x; no term is dropped even when du or dv
                // is 0.
                Expression firstProduct =
                        new Expression(Expression.ExpType.PRODUCT);

                firstProduct.add(dv);

                Expression lnTerm =
                        new Expression(Expression.ExpType.FUNCTION);
                lnTerm.add(new Function(Function.FunctionType.ln));
                lnTerm.add(u.clone());

                firstProduct.add(lnTerm);

                sumTerm.add(firstProduct);

                Expression secondProduct =
                        new Expression(Expression.ExpType.PRODUCT);

                // v goes in uncloned here while powerTerm below gets a clone, so the two slots
                // hold distinct nodes.
                secondProduct.add(v);

                Expression fracTerm =
                        new Expression(Expression.ExpType.FRACTION);

                fracTerm.add(du);
                fracTerm.add(u.clone());

                secondProduct.add(fracTerm);

                sumTerm.add(secondProduct);

                Expression powerTerm =
                        new Expression(Expression.ExpType.POWER);

                powerTerm.add(u.clone());
                powerTerm.add(v.clone());

                d = new Expression(Expression.ExpType.PRODUCT);

                d.add(sumTerm);
                d.add(powerTerm);
            }
        }

        else
        {
            d = null;
        }
        // The input's sign carries over to the result and overrides any sign d was built with: -x
        // gives -1, and -(u/v) gives the negated quotient. A zero result keeps its own sign.
        if (!(d.isNumber() && d.getNumber() == 0))
            d.setPositive(exp.isPositive());

        return d;
    }
}
