package com.melnebex.avelmath;

import com.melnebex.avelmath.impl.Element;
import com.melnebex.avelmath.impl.Expression;
import com.melnebex.avelmath.impl.Function;

import java.util.ArrayList;
import java.util.List;

public class Simplifier {
    /**
     * Root expression recorded when first is true. With DEBUG set, its tree is printed whenever it
     * has changed since the last print.
     */
    static Expression firstExpression;
    static Expression lastExpression;
    static boolean DEBUG = false;

    public static void simplify(Expression exp) {
        simplify(exp, false);
    }

    /**
     * Rewrites exp in place. A FUNCTION holds its function at index 0 and its argument at 1, a
     * FRACTION its numerator at 0 and denominator at 1, and a POWER its base at 0 and exponent at
     * 1. A branch that changes the type calls simplify again so the branch for the new type runs.
     */
    public static void simplify(Expression exp, boolean first) {
        if (first)
            firstExpression = exp;
        Expression.ExpType type = exp.getExpType();
        if (type == Expression.ExpType.SIMPLE) {
            if (exp.get(0).getType() == Element.Type.EXPRESSION) {
                Expression exp2 = (Expression) exp.get(0);
                simplify(exp2);
                boolean positive = exp.isPositive();
                // exp takes over the inner expression. The two signs combine as in a product, so
                // -(-y) becomes y.
                exp.from(exp2);
                exp.setPositive(positive==exp2.isPositive());
            }
            if (exp.isNumber(0)) {
                exp.setPositive(true);
            }
        }

        else if (type == Expression.ExpType.FUNCTION) {
            Expression x = (Expression) exp.get(1);
            simplify(x);
            // Alias names are mapped to one canonical FunctionType. The type and the displayed
            // data are both updated, so that equals and printing see a single spelling.
            Function.FunctionType f = ((Function) exp.get(0)).getFunctionType();
            Function.FunctionType f2 = f;

            if (f == Function.FunctionType.cotan)
                f2 = Function.FunctionType.cot;
            if (f == Function.FunctionType.cosec)
                f2 = Function.FunctionType.csc;
            else if (f == Function.FunctionType.arccos)
                f2 = Function.FunctionType.acos;
            else if (f == Function.FunctionType.arcsin)
                f2 = Function.FunctionType.asin;
            else if (f == Function.FunctionType.arctan)
                f2 = Function.FunctionType.atan;
            else if (f == Function.FunctionType.arcsec)
                f2 = Function.FunctionType.asec;
            else if (f == Function.FunctionType.arccot || f == Function.FunctionType.arccotan)
                f2 = Function.FunctionType.acot;
            else if (f == Function.FunctionType.arccsc || f == Function.FunctionType.arccosec)
                f2 = Function.FunctionType.acsc;
            else if (f == Function.FunctionType.cosh)
                f2 = Function.FunctionType.ch;
            else if (f == Function.FunctionType.sinh)
                f2 = Function.FunctionType.sh;
            else if (f == Function.FunctionType.tanh)
                f2 = Function.FunctionType.th;
            else if (f == Function.FunctionType.cotanh)
                f2 = Function.FunctionType.coth;
            else if (f == Function.FunctionType.cosech)
                f2 = Function.FunctionType.csch;
            else if (f == Function.FunctionType.argcosh)
                f2 = Function.FunctionType.argch;
            else if (f == Function.FunctionType.argsinh)
                f2 = Function.FunctionType.argsh;
            else if (f == Function.FunctionType.argtanh)
                f2 = Function.FunctionType.argth;
            else if (f == Function.FunctionType.argcotanh)
                f2 = Function.FunctionType.argcoth;
            else if (f == Function.FunctionType.argcosech)
                f2 = Function.FunctionType.argcsch;

            if (f != f2) {
                ((Function) exp.get(0)).setFunctionType(f2);
                exp.get(0).setData(f2.name());
            }

            // sqrt(x) becomes x^(1/2). Removing the function element moves the argument to index 0
            // as the base, and the exponent is appended at index 1. Re-simplifying lets the power
            // branch take exact roots, so sqrt(9) becomes 3.
            if (f == Function.FunctionType.sqrt) {
                exp.remove(0);
                exp.setExpType(Expression.ExpType.POWER);
                Expression power = new Expression(Expression.ExpType.FRACTION);
                power.add(Expression.newNumber(1));
                power.add(Expression.newNumber(2));
                exp.add(power);
                simplify(exp);
            }
            else if (f == Function.FunctionType.exp) {
                // exp(x) becomes e^x. The function element at index 0 is replaced by the base e,
                // and the argument stays at index 1 as the exponent.
                exp.setExpType(Expression.ExpType.POWER);
                Expression E = new Expression(Expression.ExpType.SIMPLE);
                E.add(new Element(Element.Type.LETTER, "e"));
                exp.set(0, E);
                simplify(exp);
            }
            else if (f == Function.FunctionType.cos) {
                // cos(0) = 1, with the sign of exp applied because the number replaces the whole
                // expression.
                if (x.isNumber()) {
                    if (x.getNumber() == 0) {
                        int value;
                        if (exp.isPositive())
                            value = 1;
                        else
                            value = -1;
                        exp.from(Expression.newNumber(value));
                    }
                }
                else if (x.isPi()) {
                    // cos(pi) = -1. A negated cos(pi) therefore becomes 1.
                    exp.from(Expression.newNumber(exp.isPositive()?-1:1));
                }
            }
            else if (f == Function.FunctionType.sin) {
                // && binds tighter than ||, so this reads as (x is the number 0) or (x is pi). The
                // sign does not matter because the result is 0.
                if (x.isNumber() && x.getNumber() == 0 || x.isPi()) {
                    exp.from(Expression.newNumber(0));
                }
            }
            else if (f == Function.FunctionType.ln) {
                if (x.isNumber() && x.getNumber() == 1) {
                    exp.from(Expression.newNumber(0));
                }
                else if (x.isE()) {
                    boolean sign = exp.isPositive();
                    exp.from(Expression.newNumber(1));
                    exp.setPositive(sign);
                }
                else if (x.getExpType() == Expression.ExpType.POWER && ((Expression) x.get(0)).isE()) {
                    boolean sign = exp.isPositive();
                    exp.from((Expression) x.get(1));
                    exp.setPositive(sign==exp.isPositive());
                }
            }
            else if (f == Function.FunctionType.abs) {
                // abs is dropped when the sign analysis in the variable "x" reports its argument
                // as always positive.
                if (Evaluator.getSign(x, "x").isAlwaysPositive()) {
                    boolean sign = exp.isPositive();
                    exp.from(x);
                    exp.setPositive(sign==exp.isPositive());
                }
            }
        }

        else if (type == Expression.ExpType.SUM) {
            //The simplifier simplifies all expressions in the sum
            for (Element element : exp.getElements()) {
                simplify((Expression) element);
            }
            //The simplifier removes nested sums
            int i;
            // An inner sum is replaced by its terms at the same position. A negative inner sum
            // flips the sign of each term it contributes.
            for (i = 0; i < exp.size(); i++) {
                Expression ex = (Expression) exp.get(i);
                if (ex.getExpType() == Expression.ExpType.SUM) {
                    exp.remove(i);
                    boolean sign = ex.isPositive();
                    for (int j = 0; j < ex.size(); j++) {
                        Expression exj = (Expression) ex.get(j);
                        exp.insert(i+j, exj);
                        if (!sign)
                            exj.invertSign();
                    }
                }
            }
            //The simplifier add all numbers in the sum including fractions with integer
            //numerator and denominator
            int resultTop = 0;
            // The running total is resultTop / resultBottom, and it is not reduced along the way;
            // simplify(result) reduces it at the end. Example: 2 + 1/3 + 1/6 gives 2/1, then 7/3,
            // then 45/18, which reduces to 5/2.
            int resultBottom = 1;
            for (i = 0; i < exp.size(); i++) {
                Expression ex = (Expression) exp.get(i);
                //If the current expression is a number
                if (ex.isNumber()) {
                    int number = ex.getNumber();
                    //r / b + n, that is (r + n * b) / b
                    resultTop += (ex.isPositive()?1:-1) * number * resultBottom;
                    //We delete the current expression
                    exp.remove(i);
                    // Stepping back after each removal keeps the element that shifted into slot i
                    // from being skipped.
                    i--;
                }
                else if (ex.getExpType() == Expression.ExpType.FRACTION) {
                    if (((Expression) ex.get(0)).isNumber() && ((Expression) ex.get(1)).isNumber()) {
                        int a = resultTop;
                        int b = resultBottom;
                        // The signs of the fraction, its numerator and its denominator are moved
                        // onto the numerator before the fractions are added.
                        boolean positive = ex.isPositive() == ((Expression) ex.get(0)).isPositive()
                                == ((Expression) ex.get(1)).isPositive();
                        int c = ((Expression) ex.get(0)).getNumber() * (positive?1:-1);
                        int d = ((Expression) ex.get(1)).getNumber();
                        //resultTop / resultBottom + c / d, that is (ad + cb) / bd
                        resultTop = a * d + c * b;
                        resultBottom = b * d;
                        exp.remove(i);
                        i--;
                    }
                }
            }

            Expression result = new Expression(Expression.ExpType.FRACTION);
            result.add(Expression.newNumber(resultTop), Expression.newNumber(resultBottom));
            //If result = 0 then we don't add result to the sum
            //If also exp.size() == 0 then the sum is equal to 0, so we put
            //exp equal to <0>
            if (resultTop != 0)
                //We add result to the exp if it isn't equal to 0
            {
                // The folded constant is reduced before it is appended. That way 4/2 joins the sum
                // as 2 and 3/1 as 3.
                simplify(result);
                exp.add(result);
            }
            else if (exp.size() == 0)
                exp.from(Expression.newNumber(0));

            //The simplifier group the elements
            if (exp.size() == 1) {//If after the previous simplification, exp contains
                //only one element then
                //exp is a simple expression
                exp.setExpType(Expression.ExpType.SIMPLE);
                // A single remaining term turns the sum into a SIMPLE wrapper, and re-simplifying
                // unwraps it.
                simplify(exp);
            }
            else {
                //The simplifier simplifies the fraction in the sums
                if (exp.size() > 1) {
                    for (i = 0; i < exp.size(); i++) {
                        Expression ex = (Expression) exp.get(i);
                        if (ex.getExpType() == Expression.ExpType.FRACTION) {
                            Expression deno = (Expression) ex.get(1);
                            for (int j = i + 1; j < exp.size(); j++) {
                                Expression ex2 = (Expression) exp.get(j);
                                if (ex2.getExpType() == Expression.ExpType.FRACTION) {
                                    if (deno.equals(ex2.get(1))) {
                                        // A negative fraction's sign goes onto its numerator
                                        // before the numerators are added.
                                        Expression sum = new Expression(Expression.ExpType.SUM);
                                        for (Expression f : new Expression[]{ex, ex2}) {
                                            Expression top = (Expression) f.get(0);
                                            top.setPositive(top.isPositive() == f.isPositive());
                                            f.setPositive(true);
                                            sum.add(top);
                                        }
                                        ex.set(0, sum);
                                        exp.remove(j);
                                        j--;
                                    }
                                }
                            }
                        }
                    }
                }

                //The simplifier factorize each element
                if (exp.size() > 1) {
                    // Each term is split into a numeric coefficient and the rest, so like terms
                    // can be found. 3*x gives 3 and x. A plain -x gives -1 and a one-element
                    // product holding x.
                    for (i = 0; i < exp.size(); i++) {
                        Expression ex = (Expression) exp.get(i);
                        Expression factor = new Expression(Expression.ExpType.SUM);
                        //A leading number of a product becomes the factor, otherwise the factor is 1 or -1
                        if (ex.getExpType() == Expression.ExpType.PRODUCT &&
                                ((Expression) ex.get(0)).isNumber()) {
                            Expression ex0 = (Expression) ex.get(0).clone();
                            // The sign of the term moves onto its coefficient, and the rest is
                            // kept positive.
                            ex0.setPositive(ex.isPositive());
                            factor.add(ex0);
                            ex = ex.clone();
                            ex.remove(0);
                            ex.setPositive(true);
                        }
                        else {
                            if (ex.isPositive())
                                factor.add(Expression.newNumber(1));
                            else
                                factor.add(Expression.newNumber(-1));
                            // The term is wrapped in a one-element product so that it compares
                            // equal to the rest of a term like 3*x, which is still a product once
                            // its number has been removed.
                            Expression prod = new Expression(Expression.ExpType.PRODUCT);
                            Expression ex1 = ex.clone();
                            prod.setPositive(ex.isPositive());
                            ex1.setPositive(true);
                            prod.add(ex1);
                            ex = prod;
                        }
                        for (int j = i + 1; j < exp.size(); j++) {
                            Expression ex2 = (Expression) exp.get(j);
                            Expression factor2 = new Expression(Expression.ExpType.SUM);
                            //A leading number of a product becomes the factor, otherwise the factor is 1 or -1
                            if (ex2.getExpType() == Expression.ExpType.PRODUCT &&
                                    ((Expression) ex2.get(0)).isNumber()) {
                                Expression ex0 = (Expression) ex2.get(0).clone();
                                ex0.setPositive(ex2.isPositive());
                                factor2.add(ex0);
                                ex2 = ex2.clone();
                                ex2.remove(0);
                                ex2.setPositive(true);
                            } else {
                                if (ex2.isPositive())
                                    factor2.add(Expression.newNumber(1));
                                else
                                    factor2.add(Expression.newNumber(-1));
                                Expression prod = new Expression(Expression.ExpType.PRODUCT);
                                Expression ex12 = ex2.clone();
                                prod.setPositive(ex2.isPositive());
                                ex12.setPositive(true);
                                prod.add(ex12);
                                ex2 = prod;
                            }

                            if (ex.equals(ex2, false)) {
                                //The common element is ex / ex = 1
                                //If the sign is + then the factor = 1 + 1 so the new element is:
                                //e1 + e2 = ex * 1 + ex * 1 = ex * (1 + 1)
                                //If the sign is - then the factor = -1 + -1 so the new element is:
                                //e1 + e2 = ex * -1 + ex * -1 = ex * (-1 + -1)
                                factor.add(factor2);
                                exp.remove(j);
                                j--;
                            }
                        }

                        // A factor with more than one addend means like terms were found. Example:
                        // x + 3*x collects the factor 1 + 3 = 4, and simplifying the product gives
                        // 4*x.
                        if (factor.size() > 1) {
                            simplify(factor);
                            Expression elementFactor = new Expression(Expression.ExpType.PRODUCT);
                            ex.setPositive(true);
                            elementFactor.add(ex);
                            elementFactor.add(factor);
                            simplify(elementFactor);
                            exp.remove(i);
                            exp.insert(i, elementFactor);
                        }
                    }
                }

                //Simplifier finalization: if the sum has only one element then simplify it
                if (exp.size() == 1) {
                    exp.setExpType(Expression.ExpType.SIMPLE);
                    simplify(exp);
                }
                else {
                    //Move the minus of exp into its elements
                    if (!exp.isPositive()) {
                        // -(a + b) becomes (-a) + (-b), so a sum that keeps several terms is
                        // itself always left positive.
                        exp.setPositive(true);
                        for (Element e : exp.getElements()) {
                            ((Expression) e).setPositive(!((Expression) e).isPositive());
                        }
                    }
                }
            }
        }

        else if (type == Expression.ExpType.PRODUCT) {
            // A one-element product is just its element.
            if (exp.size() == 1) {
                exp.setExpType(Expression.ExpType.SIMPLE);
                simplify(exp);
            }
            else {
                for (Element element : exp.getElements()) {
                    simplify((Expression) element);
                }
                // The sign of every factor is moved into the product's own sign by parity.
                // Example: -2 * -x * y inside a negated product has three minus signs, so the
                // result is negative.
                int minusCount = 0;
                for (Element e : exp.getElements()) {
                    if (!((Expression) e).isPositive()) {
                        minusCount++;
                        ((Expression) e).setPositive(true);
                    }
                }
                //The expression positive is just a constant in a product
                if (!exp.isPositive()) {
                    minusCount ++;
                }
                exp.setPositive(minusCount % 2 == 0); //if minusCount % 2 = 0, positive = true
                //Simplification of fractions:
                boolean frac = false;
                // If any factor is a fraction, the whole product becomes a single fraction.
                // Example: 2 * x/3 becomes (2*x)/3. The fraction branch then takes over, so the
                // steps below do not run.
                Expression top = new Expression(Expression.ExpType.PRODUCT);
                Expression bottom = new Expression(Expression.ExpType.PRODUCT);
                for (Element e : exp.getElements()) {
                    //If the expression is a fraction
                    if (((Expression)e).getExpType()
                            == Expression.ExpType.FRACTION) {
                        frac =  true;
                        top.add(((Expression) e).get(0));
                        bottom.add(((Expression) e).get(1));
                    }
                    else //If the expression isn't a fraction
                        top.add(e);
                }
                if (frac) {
                    simplify(top);
                    simplify(bottom);
                    exp.clear();
                    exp.setExpType(Expression.ExpType.FRACTION);
                    exp.add(top, bottom);
                    simplify(exp);
                }

                //If no element of the product is a fraction
                else {
                    //If any element of the product is also a product
                    int i;
                    // Inner products have already had their signs moved into their own sign above,
                    // so only their factors are spliced in.
                    for (i = 0; i < exp.size(); i++) {
                        Expression ex = (Expression) exp.get(i);
                        if (ex.getExpType() == Expression.ExpType.PRODUCT) {
                            exp.remove(i);
                            for (int j = 0; j < ex.size(); j++)
                                exp.insert(i + j, ex.get(j));
                        }
                    }

                    //All integer numbers are multiplied into a single factor
                    int result = 1;
                    for (i = 0; i < exp.size(); i++) {
                        Expression ex = (Expression) exp.get(i);
                        if (ex.isNumber()) {
                            int number = ex.getNumber();
                            int a = (ex.isPositive()?1:-1);
                            result *=  a * number;
                            exp.remove(i);
                            i--;
                        }
                    }

                    if (result == 0)
                        exp.from(Expression.newNumber(0));
                    else if (result != 1 || exp.size() == 0)
                        exp.insert(0, Expression.newNumber(result));

                    //If after the number factorization exp has only 1 expression,
                    //exp will derive from that expression (like if there were a product
                    //of 1 expression)
                    if (exp.size() == 1) {
                        exp.setExpType(Expression.ExpType.SIMPLE);
                        simplify(exp);
                    }

                    else {
                        //Unification of the elements with equal base:
                        //x^2 * x^3 * x -> x^(2+3) * x = x^(2+3+1)
                        for (i = 0; i < exp.size(); i++) {
                            Expression ex = (Expression) exp.get(i);
                            Expression power = new Expression(Expression.ExpType.SUM);
                            if (ex.getExpType() == Expression.ExpType.POWER) {
                                power.add(ex.get(1));
                                ex = (Expression) ex.get(0);
                            }
                            else {
                                //x -> x^(1)
                                power.add(Expression.newNumber(1));
                            }
                            for (int j = i + 1; j < exp.size(); j++) {
                                Expression ex2 = (Expression) exp.get(j);
                                Expression power2;
                                if (ex2.getExpType() == Expression.ExpType.POWER) {
                                    power2 = (Expression) ex2.get(1);
                                    ex2 = (Expression) ex2.get(0);
                                }
                                else {
                                    power2 = Expression.newNumber(1);
                                }

                                if (ex.equals(ex2)) {
                                    //ex^x * ex^y = ex^(x+y)
                                    power.add(power2);
                                    exp.remove(j);
                                    j--;
                                }
                            }

                            // Exponents of equal bases are added. Example: x^2 * x gives x^(2+1),
                            // which simplifies to x^3.
                            if (power.size() > 1) {
                                simplify(power);
                                Expression power2 = new Expression(Expression.ExpType.POWER);
                                power2.add(ex);
                                power2.add(power);
                                simplify(power2);
                                exp.remove(i);
                                exp.insert(i, power2);
                            }
                        }
                        //If after the product elements simplification exp
                        //has only 1 element then it derives from the single
                        //element in exp
                        if (exp.size() == 1) {
                            exp.setExpType(Expression.ExpType.SIMPLE);
                            simplify(exp);
                        }
                    }
                }
            }
        }

        else if (type == Expression.ExpType.FRACTION) {
            Expression a = (Expression) exp.get(0);
            Expression b = (Expression) exp.get(1);
            //Simplification of children elements
            simplify(a);
            simplify(b);

            //Simplification of fraction elements signs
            boolean sign = a.isPositive()==b.isPositive()==exp.isPositive();
            exp.setPositive(sign);
            // From here on the fraction alone carries the sign, so numerator and denominator are
            // compared and cancelled as unsigned values.
            a.setPositive(true);
            b.setPositive(true);
            //If a is equal to zero: the fraction is equal to zero, exp a
            //single element exp only with 0 number
            if (a.isNumber() && a.getNumber() == 0 && !(b.isNumber() && b.getNumber()==0)) {
                exp.from(Expression.newNumber(0));
            }
            //If the denominator is equal to 1 then
            //the fraction = numerator
            else if (b.isNumber() && b.getNumber() == 1) {
                exp.from(a);
                exp.setPositive(sign);
            }
            //If a and b are equal and don't are 0 then the fraction
            //is equal to 1
            else if (a.equals(b, false) &&
                    !(a.isNumber() && a.getNumber() == 0)) {
                // x/x = 1, but 0/0 is excluded.
                exp.from(Expression.newNumber(1));
                exp.setPositive(sign);
            }
            else if (a.isNumber() && a.getNumber() == 1 && (b.getExpType() == Expression.ExpType.POWER)) {
                exp.from(b);
                exp.setPositive(sign);
                ((Expression) b.get(1)).setPositive(!((Expression) b.get(1)).isPositive()); //The sign of exponent must be changed
                simplify(exp);
            }
            //To simplify fractions with numbers in the numerator and denominator
            else if ((a.getExpType() != Expression.ExpType.FRACTION) &&
                    (b.getExpType() != Expression.ExpType.FRACTION)) {
                // 180 / 12 => 2 * 2 * 3 * 3 * 5 / (2 * 2 * 3)

                //Generation of factors of a
                Expression top = new Expression(Expression.ExpType.PRODUCT);
                if(a.getExpType()==Expression.ExpType.PRODUCT) {
                    for (Element el : a.getElements())
                        top.add(el);
                }
                else
                    top.add(a);

                //Generation of factors of b
                Expression bottom = new Expression(Expression.ExpType.PRODUCT);
                if(b.getExpType()==Expression.ExpType.PRODUCT) {
                    for (Element el : b.getElements())
                        bottom.add(el);
                }
                else
                    bottom.add(b);

                //Factorization of integer numbers in the numerator
                Expression topFirst = (Expression) top.get(0);
                Expression bottomFirst = (Expression) bottom.get(0);
                if (topFirst.isNumber()) {
                    int n = topFirst.getNumber();
                    List<Integer> div = new ArrayList<>();
                    //Trial division: the same divisor is tried again after each division
                    for (int i = 2; i <= n; i++) {
                        if (n % i == 0) {
                            n/=i;
                            div.add(i);
                            i--;
                        }
                    }
                    if (div.size() > 1) {
                        top.remove(0);
                        for (Integer integer : div)
                            top.insert(0, Expression.newNumber(integer));
                    }
                }
                //Factorization of integer numbers in the denominator
                if (bottomFirst.isNumber()) {
                    int n = bottomFirst.getNumber();
                    List<Integer> div = new ArrayList<>();
                    for (int i = 2; i <= n; i++) {
                        if (n % i == 0) {
                            n/=i;
                            div.add(i);
                            i--;
                        }
                    }
                    if (div.size() > 1) {
                        bottom.remove(0);
                        for (Integer integer : div)
                            bottom.insert(0, Expression.newNumber(integer));
                    }
                }
                //Simplification of identical elements in the numerator and denominator
                for (int i = 0; i < top.size(); i++) {
                    Expression ex = (Expression) top.get(i);
                    Expression power = new Expression(Expression.ExpType.SUM);
                    if (ex.getExpType() == Expression.ExpType.POWER) {
                        power.add(ex.get(1));
                        ex = (Expression) ex.get(0);
                    } else {
                        power.add(Expression.newNumber(1));
                    }

                    for (int j = 0; j < bottom.size(); j++) {
                        Expression ex2 = (Expression) bottom.get(j);
                        Expression power2;
                        if (ex2.getExpType() == Expression.ExpType.POWER) {
                            power2 = (Expression) ex2.get(1);
                            ex2 = (Expression) ex2.get(0);
                        } else {
                            power2 = Expression.newNumber(1);
                        }

                        // Zero factors are never cancelled, so 0/0 is not reduced to 1.
                        if (ex.equals(ex2) && !(ex.isNumber() && ex.getNumber() == 0)) {
                            //ex^x / ex^y = ex^(x-y)
                            top.remove(i);
                            bottom.remove(j);
                            // x^a / x^b is rewritten as x^(a + (-b)). The exponent of the
                            // cancelled denominator factor is negated before it is added to the
                            // sum.
                            power2.setPositive(!power2.isPositive());
                            power.add(power2);
                            simplify(power);

                            Expression newExp = new Expression(Expression.ExpType.POWER);
                            newExp.add(ex);
                            newExp.add(power);

                            //A negative exponent puts the element in the denominator
                            if(power.isPositive())
                                top.add(newExp);
                            else {
                                power.setPositive(true);
                                bottom.add(newExp);
                            }
                            // After a match, top has shrunk and the new power is appended at its
                            // end. Step i back so the element that shifted into slot i is checked
                            // too. The break starts that check over with a fresh j.
                            i--;
                            break;
                        }
                    }
                }

                //If during the simplification process the numerator
                //is removed, insert in the fraction the value 1
                if (top.size() == 0) {
                    // When every numerator factor has cancelled, the numerator is 1.
                    top = Expression.newNumber(1);
                }
                simplify(top);

                //If during the simplification process the denominator
                //is removed, the fraction is equal to the value or the
                //expression in the numerator
                if (bottom.size() == 0) {
                    // When every denominator factor has cancelled, the fraction is just its
                    // numerator, with the fraction's sign combined with the numerator's own.
                    exp.from(top);
                    exp.setPositive(sign == top.isPositive());
                }
                else {
                    simplify(bottom);
                    exp.set(0, top);
                    exp.set(1, bottom);
                }
            }
            //A Fraction simplification in a fraction
            else {
                // (a/b)/c = a / (b * c)
                exp.setExpType(Expression.ExpType.PRODUCT);
                // Dividing by c/d means multiplying by d/c, so the two parts of b are swapped in
                // place.
                if(b.getExpType()==Expression.ExpType.FRACTION) {
                    Element top = b.get(0);
                    Element bottom = b.get(1);
                    b.clear();
                    b.add(bottom);
                    b.add(top);
                }
                else {
                    Expression frac = new Expression(Expression.ExpType.FRACTION);
                    frac.add(Expression.newNumber(1));
                    frac.add(b);
                    exp.remove(1);
                    exp.add(frac);
                }
                simplify(exp);
            }
        }

        //Power simplification
        else if (type == Expression.ExpType.POWER) {
            Expression a = (Expression) exp.get(0);
            Expression b = (Expression) exp.get(1);
            //a^b
            //Elements simplification
            simplify(a);
            simplify(b);
            //A negative base stays negative only with an odd exponent
            boolean signA = !(!a.isPositive() && b.isNumber() && b.getNumber() % 2 != 0);

            //0^x=0
            if (a.isNumber() && a.getNumber() == 0 && !(b.isNumber() && b.getNumber() == 0)) {
                exp.from(Expression.newNumber(0));
            }
            //x^0=1
            else if (b.isNumber() && b.getNumber() == 0 && !(a.isNumber() && a.getNumber() == 0)) {
                boolean sign = exp.isPositive();
                exp.from(Expression.newNumber(1));
                exp.setPositive(sign);
            }
            //x^1=x
            else if (b.isNumber() && b.getNumber() == 1 && b.isPositive()) {
                boolean sign = exp.isPositive();
                exp.from(a);
                exp.setPositive(sign == a.isPositive());
            }
            //1^x=1
            else if (a.isNumber() && a.getNumber() == 1 && a.isPositive()) {
                boolean sign = exp.isPositive();
                exp.from(Expression.newNumber(1));
                exp.setPositive(sign);
            }
            //Power of two numbers with a positive exponent
            else if (a.isNumber() && b.isNumber() && a.getNumber() != 0 && b.getNumber() != 0) {
                // Only positive exponents are evaluated; 2^-3 is left as a power.
                if (b.isPositive()) {
                    // The power is computed in double and narrowed to int. A result beyond the int
                    // range is clamped by Java's narrowing conversion. Example: 2^3 = 8.
                    int result = (int) Math.pow(a.getNumber(), b.getNumber());
                    boolean sign = exp.isPositive() == signA;
                    exp.from(Expression.newNumber(result));
                    exp.setPositive(sign);
                }
            }
            //Square root of a perfect square
            else if(a.isNumber() && a.isPositive() && b.getExpType()==Expression.ExpType.FRACTION && b.isPositive() &&
                    ((Expression) b.get(0)).isNumber(1) && ((Expression) b.get(0)).isPositive() &&
                    ((Expression) b.get(1)).isNumber(2) && ((Expression) b.get(1)).isPositive()) {
                int n = a.getNumber();
                int r = (int) Math.sqrt(n);
                // Only exact roots are taken. 9^(1/2) becomes 3, but 8^(1/2) stays because 2*2 is
                // not 8.
                if (r * r == n) {
                    boolean sign = exp.isPositive();
                    exp.remove(0);
                    a.get(0).setData(String.valueOf(r));
                    exp.from(a);
                    exp.setPositive(sign);
                }
            }
            //(a^b)^c => a^(b*c), for a negative a^b only with a whole c
            else if (a.getExpType() == Expression.ExpType.POWER && (a.isPositive() || b.isNumber())) {
                Expression a2 = (Expression) a.get(1);
                // An even power under a non-whole exponent wraps the base in abs. Then (x^2)^(1/2)
                // ends as abs(x) rather than x.
                if (a2.isNumber() && a2.getNumber() % 2 == 0 && !b.isNumber()) {
                    //(x^2)^(1/2) => (abs(x)^2)^(1/2)
                    Expression res = new Expression(Expression.ExpType.FUNCTION);
                    res.add(new Function(Function.FunctionType.abs));
                    res.add(a.get(0).clone());
                    ((Expression) a.get(0)).from(res);
                }
                // An even outer exponent makes the sign of the inner power irrelevant. Example:
                // (-(x^3))^2 = x^6.
                if (b.isNumber() && b.getNumber()%2==0)
                    a.setPositive(true);
                // The exponents are multiplied: (x^2)^3 becomes x^(2*3) = x^6. exp is then rebuilt
                // on the inner power and re-simplified.
                Expression newPower = new Expression(Expression.ExpType.PRODUCT);
                newPower.add(a2);
                newPower.add(b);
                simplify(newPower);
                boolean sign = exp.isPositive();
                exp.from(a);
                exp.setPositive(sign==a.isPositive());
                exp.set(1, newPower);
                simplify(exp);
            }
            //E^ln(a) = a
            else if (a.isE() && b.isPositive() && b.getExpType()==Expression.ExpType.FUNCTION
                    && ((Function) b.get(0)).getFunctionType()==Function.FunctionType.ln) {
                boolean sign = exp.isPositive();
                exp.from((Expression) b.get(1));
                exp.setPositive(sign==exp.isPositive());
            }
            //(abcd)^a => a^a*b^a*c^a*d^a
            else if(a.getExpType()==Expression.ExpType.PRODUCT && splits(a, b)) {
                boolean sign = exp.isPositive() == signA;
                exp.from(a);
                exp.setPositive(sign);
                for (int i = 0; i < a.size(); i++) {
                    Expression ai = (Expression) a.get(i);
                    Expression newAi = new Expression(Expression.ExpType.POWER);
                    newAi.add(ai);
                    // Each factor gets its own clone of the exponent. Example: (2*x)^3 becomes 2^3
                    // * x^3, which gives 8*x^3.
                    newAi.add(b.clone());
                    simplify(newAi);
                    exp.set(i, newAi);
                }
            }
            //(a/b)^c => a^c/b^c
            else if(a.getExpType()==Expression.ExpType.FRACTION && splits(a, b)) {
                boolean sign = exp.isPositive() == signA;
                exp.from(a);
                exp.setPositive(sign);
                Expression top = (Expression) a.get(0);
                Expression bottom = (Expression) a.get(1);
                Expression newTop = new Expression(Expression.ExpType.POWER);
                Expression newBottom = new Expression(Expression.ExpType.POWER);
                newTop.add(top);
                newTop.add(b);
                newBottom.add(bottom);
                newBottom.add(b.clone());
                simplify(newTop);
                simplify(newBottom);
                System.out.println(newBottom.toTree());
                exp.set(0, newTop);
                exp.set(1, newBottom);
            }
        }

        // Every recursive call reaches this point, so each step that changes the root is printed.
        // The clone keeps later in-place edits from changing the stored copy.
        if (DEBUG) {
            if (firstExpression != null) {
                if (!firstExpression.equals(lastExpression)) {
                    lastExpression = firstExpression.clone();
                    System.out.println(firstExpression.toTree());
                }
            }
        }
    }

    /**
     * A power splits over the parts of a product or fraction a for a whole exponent b. For another
     * exponent only over a positive a whose parts, all but at most one, are positive numbers:
     * sqrt(2*x) is sqrt2*sqrtx, but sqrt((x-5)*(x-3)) has values where both factors are negative.
     */
    private static boolean splits(Expression a, Expression b) {
        int others = 0;
        for (Element e : a.getElements()) {
            if (!(((Expression) e).isNumber() && ((Expression) e).isPositive()))
                others++;
        }
        return b.isNumber() || (a.isPositive() && others <= 1);
    }
}
