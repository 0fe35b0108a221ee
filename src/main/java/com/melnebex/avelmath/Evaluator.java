/*
 * Evaluates expression trees numerically and works out, for one variable, where one expression
 * lies above, equal to or below another, as a SignEnsemble of SignIntervals marked POSITIVE, NUL,
 * NEGATIVE or UNKNOWN. evaluate walks the tree recursively and applies each node's own sign after
 * computing its body. getSign simplifies clones of both sides, then peels the outer operation of
 * the left side and moves it onto the right (ln against e^c, sqrt against c^2, e^b against ln c,
 * a^b against c^(1/b), quadratics through their roots), recursing until a bare variable or a
 * numeric comparison remains. isConstant and isEvaluable pick the branch, and the isAlways*
 * helpers read getSign's result.
 */
package com.melnebex.avelmath;

import com.melnebex.avelmath.impl.Element;
import com.melnebex.avelmath.impl.Ensemble;
import com.melnebex.avelmath.impl.Expression;
import com.melnebex.avelmath.impl.Expression.ExpType;
import com.melnebex.avelmath.impl.Function;
import com.melnebex.avelmath.impl.Function.FunctionType;
import com.melnebex.avelmath.impl.Infinity;
import com.melnebex.avelmath.impl.Interval;
import com.melnebex.avelmath.impl.Sign;
import com.melnebex.avelmath.impl.SignEnsemble;
import com.melnebex.avelmath.impl.SignInterval;

import java.util.ArrayList;
import java.util.List;

public class Evaluator {

    /**
     * Computes the value of exp with the letter x bound to valX, recursing into children first and
     * multiplying the result by the node's own sign. Throws CannotEvaluateException for leaves
     * other than a number, e, pi or x, and for node types it does not handle.
     */
    public static double evaluate(Expression exp, double valX) throws CannotEvaluateException {
        double evaluation = 0.0;
        ExpType type = exp.getExpType();

        // Get sign Expression
        int sign;
        // The node's sign is kept apart from its body, so -(2+3) evaluates the sum to 5 and then
        // returns -5.
        if(exp.isPositive()){ sign = 1; }
        else { sign = -1; }

        // Only the letter "x" is bound to valX; any other letter, such as y, throws.
        if(type == ExpType.SIMPLE){
            if(exp.isNumber()){
                evaluation = sign*exp.getNumber();
            } else if(exp.isE()){
                evaluation = sign*Math.E;
            } else if(exp.isPi()){
                evaluation = sign*Math.PI;
            } else if(exp.isLetter("x")){
                evaluation = sign*valX;
            } else {
                throw new CannotEvaluateException();
            }
        }
        else if(type == ExpType.FUNCTION){
            // Index 0 holds the Function and index 1 its argument, which is evaluated first. Java
            // Math returns NaN or an infinity outside a function's domain instead of throwing, so
            // sqrt(-4) gives NaN and ln(0) gives negative infinity.
            FunctionType f = ((Function)exp.get(0)).getFunctionType();
            double e = evaluate((Expression)exp.get(1), valX);
            double val = 0.0;
            if( f == FunctionType.cos) val = Math.cos(e);
            else if( f == FunctionType.sin) val = Math.sin(e);
            else if( f == FunctionType.tan) val = Math.tan(e);
            else if( f == FunctionType.sqrt) val = Math.sqrt(e);
            else if( f == FunctionType.cbrt) val = Math.cbrt(e);
            else if( f == FunctionType.abs) val = Math.abs(e);
            else if( f == FunctionType.ln) val = Math.log(e);
            else if( f == FunctionType.log) val = Math.log10(e);
            else if( f == FunctionType.ch) val = Math.cosh(e);
            else if( f == FunctionType.sh) val = Math.sinh(e);
            else if( f == FunctionType.th) val = Math.tanh(e);
            else if( f == FunctionType.acos) val = Math.acos(e);
            else if( f == FunctionType.asin) val = Math.asin(e);
            else if( f == FunctionType.atan) val = Math.atan(e);
            else if( f == FunctionType.argch) val = Math.log(e+Math.sqrt(e*e-1));
            else if( f == FunctionType.argsh) val = Math.log(e+Math.sqrt(e*e+1));
            else if( f == FunctionType.argth) val = Math.log((1+e)/(1-e))/2;
            else if( f == FunctionType.cot) val = 1/Math.tan(e);
            else if( f == FunctionType.sec) val = 1/Math.cos(e);
            else if( f == FunctionType.csc) val = 1/Math.sin(e);
            else if( f == FunctionType.asec) val = Math.acos(1/e);
            else if( f == FunctionType.acot) val = Math.atan(1/e);
            else if( f == FunctionType.acsc) val = Math.asin(1/e);
            else if( f == FunctionType.coth) val = 1/Math.tanh(e);
            else if( f == FunctionType.sech) val = 1/Math.cosh(e);
            else if( f == FunctionType.csch) val = 1/Math.sinh(e);
            else if( f == FunctionType.argcoth) val = Math.log((e+1)/(e-1))/2;
            else if( f == FunctionType.argsech) val = Math.log((1+Math.sqrt(1-e*e))/e);
            else if( f == FunctionType.argcsch) val = Math.log(1/e+Math.sqrt(1/(e*e)+1));
            else if( f == FunctionType.exp) val = Math.exp(e);
            evaluation = sign*val;
        }
        else if(type == ExpType.SUM){
            // An empty sum gives 0 and an empty product 1 before the sign is applied.
            double sum = 0.0;
            for(Element e : exp.getElements()){
                sum += evaluate((Expression) e, valX);
            }
            evaluation = sign*sum;
        }
        else if(type == ExpType.PRODUCT){
            double product = 1.0;
            for(Element e : exp.getElements()){
                product *= evaluate((Expression) e, valX);
            }
            evaluation = sign*product;
        }
        else if(type == ExpType.FRACTION){
            // Division by zero follows IEEE doubles, giving an infinity or NaN rather than an
            // exception.
            Expression a = (Expression) exp.get(0);
            Expression b = (Expression) exp.get(1);
            double valA = evaluate(a, valX);
            double valB = evaluate(b, valX);

            evaluation = sign*(valA/valB);
        }
        else if(type == ExpType.POWER){
            // Math.pow returns NaN for a negative base with a non-integer exponent, so (-8)^(1/3)
            // evaluates to NaN here.
            Expression a = (Expression) exp.get(0);
            Expression b = (Expression) exp.get(1);
            double valA = evaluate(a, valX);
            double valB = evaluate(b, valX);

            evaluation = sign*Math.pow(valA, valB);
        }
        else {
            throw new CannotEvaluateException();
        }

        // Send result
        return evaluation;
    }

    /**
     * Evaluates with x bound to 0, for expressions expected to be constant; a tree containing x
     * still evaluates, at x = 0.
     */
    public static double evaluate(Expression exp) throws CannotEvaluateException {
        return evaluate(exp, 0.0);
    }

    /**
     * Returns the sign of exp minus exp2 along the variable var. When exp2 does not depend on var,
     * the left side's outermost operation is undone onto the right side and the method recurses;
     * otherwise both sides are moved into one difference compared with 0.
     */
    public static SignEnsemble getSign(Expression exp, Expression exp2, String var){
        // Both sides are cloned and simplified before any comparison, and later steps call
        // invertSign on these local copies.
        Expression expression = exp.clone();
        Expression expression1 = exp2.clone();
        expression.simplify();
        expression1.simplify();

        SignEnsemble ens;
        // Sides that are equal once simplified differ by zero everywhere, so the whole line is
        // NUL.
        if(expression.equals(expression1)){
            ens = new SignEnsemble();
            ens.add(new SignInterval(new Infinity(false), false, new Infinity(true), false, Sign.NUL));
        } else {
            Sign sign;
            // The simplified left side's outer sign; only the PRODUCT and FRACTION branches
            // against 0 read it.
            if(expression.isPositive()){
                sign = Sign.POSITIVE;
            } else {
                sign = Sign.NEGATIVE;
            }

            // A right side constant in var lets the comparison be solved by inverting the left
            // side; otherwise the else branch below builds the difference.
            if(isConstant(expression1, var)){//expression2 est constant
                // Two constants are compared numerically; if either cannot be evaluated, the
                // exception is swallowed and the structural branches below handle the pair.
                if(isConstant(expression, var)){
                    ens = new SignEnsemble();
                    try {
                        double valA = evaluate(expression);
                        double valB = evaluate(expression1);
                        // Equal values written in two forms, as sqrt(8)/2 and sqrt(2), are NUL.
                        if(valA>valB){
                            ens.add(new SignInterval(new Infinity(false), false, new Infinity(true), false, Sign.POSITIVE));
                        } else if(valA==valB){
                            ens.add(new SignInterval(new Infinity(false), false, new Infinity(true), false, Sign.NUL));
                        } else {
                            ens.add(new SignInterval(new Infinity(false), false, new Infinity(true), false, Sign.NEGATIVE));
                        }
                        return ens;
                    } catch (CannotEvaluateException ignored) {}
                }

                ExpType type = expression.getExpType();
                if(type == ExpType.SIMPLE) {
                    // A bare variable against c splits the line at c: NEGATIVE below, the single
                    // point c as NUL, POSITIVE above. For -x, c is negated and the signs swapped,
                    // so -x against 5 is POSITIVE below -5 and NEGATIVE above it.
                    if (expression.isLetter(var)) {
                        Sign sign1; if (expression.isPositive()) { sign1 = Sign.NEGATIVE; } else { sign1 = Sign.POSITIVE; }
                        Sign sign2; if (expression.isPositive()) { sign2 = Sign.POSITIVE; } else { sign2 = Sign.NEGATIVE; }
                        if(!expression.isPositive()){
                            expression1.invertSign();
                            expression1.simplify();
                        }
                        ens = new SignEnsemble();
                        ens.add(new SignInterval(new Infinity(false), false, expression1, false, sign1));
                        ens.add(new SignInterval(expression1, true, expression1, true, Sign.NUL));
                        ens.add(new SignInterval(expression1, false, new Infinity(true), false, sign2));
                        return ens;
                    }
                    // Any other single leaf, such as a letter other than var, gives UNKNOWN over
                    // the whole line.
                    ens = new SignEnsemble();
                    ens.add(new SignInterval(new Infinity(false), false, new Infinity(true), false, Sign.UNKNOWN));
                } else if(type == ExpType.FUNCTION) {
                    // xSign is the argument's sign against 0; the ln, sqrt and abs cases trim it
                    // to serve as the function's domain.
                    FunctionType f = ((Function) expression.get(0)).getFunctionType();
                    Expression x = (Expression) expression.get(1);
                    SignEnsemble xSign = getSign(x, var);
                    ens = new SignEnsemble();
                    // Functions other than ln, sqrt and abs, the trigonometric ones among them,
                    // give UNKNOWN everywhere.
                    if(f != FunctionType.ln && f != FunctionType.sqrt && f != FunctionType.abs){
                        ens.add(new SignInterval(new Infinity(false), false, new Infinity(true), false, Sign.UNKNOWN));
                    } else if(f == FunctionType.ln){
                            // ln(x) against c becomes x against e^c, kept where x > 0. For -ln(x),
                            // c is negated first and the result inverted at the end, so -ln(x)
                            // against 2 is compared as x against e^(-2).
                            if(expression.isNegative()){ expression1.invertSign(); }
                            Expression pow = new Expression(ExpType.POWER);
                            Expression E = new Expression(ExpType.SIMPLE);
                            E.add(new Element(Element.Type.LETTER, "e"));
                            pow.add(E);
                            pow.add(expression1.clone());
                            SignEnsemble res = getSign(x, pow, var);
                            // ln is defined only for a positive argument, so the argument's
                            // NEGATIVE and NUL intervals are dropped before the intersection.
                            xSign.removeSigns(Sign.NEGATIVE);
                            xSign.removeSigns(Sign.NUL);
                            res = res.intersection(xSign);
                            if(expression.isNegative()){ res.invert(); }
                            ens = res;
                    } else if(f == FunctionType.sqrt) {
                        // sqrt needs an argument >= 0; positiveWhereDefined rewrites xSign in
                        // place, so it then marks that domain as POSITIVE.
                        xSign.removeSigns(Sign.NEGATIVE);
                        positiveWhereDefined(xSign);
                        // The sign of c picks the case below. When neither test holds, ens keeps
                        // the empty ensemble created above.
                        SignEnsemble exp2Sign = getSign(expression1, var);
                        if(exp2Sign.isAlwaysPositive()){
                            if(expression.isPositive()){
                                // sqrt(x) against c with c >= 0 becomes x against c^2, so sqrt(x)
                                // against 3 compares x with 3^2, limited to the domain.
                                Expression pow = new Expression(ExpType.POWER);
                                pow.add(expression1.clone());
                                pow.add(Expression.newNumber(2));
                                SignEnsemble res = getSign(x, pow, var);
                                res = res.intersection(xSign);
                                // Against 0, intervals left UNKNOWN inside the domain are counted
                                // as POSITIVE.
                                if(expression1.isNumber(0)){
                                    res.convertSigns(Sign.UNKNOWN, Sign.POSITIVE);
                                }
                                ens = res;
                            } else {
                                // -sqrt(x) against 0 is NEGATIVE where x > 0 and NUL where x is 0;
                                // against a c that is not 0 it lies below c on the whole domain,
                                // so the domain is inverted to NEGATIVE.
                                if(exp2Sign.isAlwaysNul()){
                                    SignEnsemble e = getSign(x, var);
                                    e.removeSigns(Sign.NEGATIVE);
                                    e.convertSigns(Sign.UNKNOWN, Sign.POSITIVE);
                                    e.invert();
                                    ens = e;
                                } else {
                                    xSign.invert();
                                    ens = xSign;
                                }
                            }
                        } else if(exp2Sign.isAlwaysStrNegative()) {
                            // With c < 0, sqrt(x) exceeds c wherever defined; -sqrt(x) against c
                            // becomes sqrt(x) against -c, with the result inverted.
                            if(expression.isPositive()){
                                ens = xSign;
                            } else {
                                expression.invertSign();
                                expression1.invertSign();
                                SignEnsemble e = getSign(expression, expression1, var);
                                e.invert();
                                ens = e;
                            }
                        }
                    } else if(f == FunctionType.abs) {
                        // abs(x) against a strictly negative c is POSITIVE wherever the argument
                        // is defined.
                        if(expression.isPositive() && isAlwaysStrNegative(expression1, var)){
                            ens = positiveWhereDefined(xSign);

                        } else {
                            // abs(x) against c is solved as x against c and -x against c, joined
                            // by union. x is negated in place between the two calls, so e1 must be
                            // computed first. For -abs(x), c is negated beforehand and the union
                            // inverted.
                            if(expression.isNegative()){ expression1.invertSign(); }
                            SignEnsemble e1 = getSign(x, expression1, var);
                            x.invertSign();
                            SignEnsemble e2 = getSign(x, expression1, var);
                            ens = e1.union(e2);
                            if(expression.isNegative()){ ens.invert(); }
                        }
                    }
                } else if(type == ExpType.SUM){
                    // Move and distribute negative coefficients
                    if(!expression.isPositive()){
                        // -(a + b) becomes (-a) + (-b) under a positive node, so each term can
                        // later be moved to the right side with its own sign.
                        for(Element element : expression.getElements()){
                            ((Expression) element).invertSign();
                        }
                        expression.invertSign();
                    }
                    List<Expression> dependOnX = new ArrayList<>();
                    List<Expression> notDependOnX = new ArrayList<>();
                    // Terms free of var can be moved across the comparison; the others decide the
                    // form of the equation.
                    for(Element e : expression.getElements()){
                        Expression ex = ((Expression)e);
                        // Split the terms depending on var or not
                        if(isConstant(ex, var)){
                            notDependOnX.add(ex);
                        } else {
                            dependOnX.add(ex);
                        }
                    }

                    if(dependOnX.size()>0){
                        // One variable term f plus constants k compares f with c - k, so 2x + 3
                        // against 7 becomes 2x against 7 - 3, then x against 2 in the PRODUCT
                        // branch.
                        if(dependOnX.size()==1){// Un seul terme dépend de la variable
                            Expression rightSum = new Expression(ExpType.SUM);
                            rightSum.add(expression1);
                            for(Expression expression2 : notDependOnX){
                                Expression ex = expression2.clone();
                                ex.invertSign();
                                rightSum.add(ex);
                            }
                            rightSum.simplify();
                            ens = getSign(dependOnX.get(0), rightSum, var);
                            return ens;
                        } else {
                            // Get the maximum power
                            List<Integer> powers = new ArrayList<>();
                            List<Expression> coefs = new ArrayList<>();
                            int maxPower = 0;
                            for (Expression ex : dependOnX) {
                                if (ex.isLetter(var)) {
                                    powers.add(1);
                                    if(maxPower < 1){ maxPower = 1; }
                                    coefs.add(Expression.newNumber(ex.isPositive() ? 1 : -1));
                                } else if (ex.getExpType() == ExpType.PRODUCT) {
                                    for (int i = 0; i < ex.size(); i++) {
                                        Expression ex2 = (Expression) ex.get(i);
                                        if (ex2.isLetter(var)) {
                                            powers.add(1);
                                            if(maxPower < 1){ maxPower = 1; }
                                            Expression coef = new Expression(ExpType.PRODUCT);
                                            coef.addAll(ex.clone().getElements());
                                            coef.remove(i);
                                            coef.setPositive(ex.isPositive());
                                            coefs.add(coef);
                                        } else if (ex2.getExpType() == ExpType.POWER && ((Expression) ex2.get(0)).isLetter(var) && ((Expression) ex2.get(1)).isNumber() && ((Expression) ex2.get(1)).isPositive()) {
                                            int pow = ((Expression) ex2.get(1)).getNumber();
                                            powers.add(pow);
                                            if(maxPower < pow){ maxPower = pow; }
                                            Expression coef = new Expression(ExpType.PRODUCT);
                                            coef.addAll(ex.clone().getElements());
                                            coef.remove(i);
                                            coef.setPositive(ex.isPositive());
                                            coefs.add(coef);
                                        }
                                    }
                                } else if (ex.getExpType() == ExpType.POWER && ((Expression) ex.get(0)).isLetter(var) && ((Expression) ex.get(1)).isNumber() && ((Expression) ex.get(1)).isPositive()) {
                                    int pow = ((Expression) ex.get(1)).getNumber();
                                    powers.add(pow);
                                    if(maxPower < pow){ maxPower = pow; }
                                    Expression coef = Expression.newNumber(1);
                                    coef.setPositive(ex.isPositive());
                                    coefs.add(coef);
                                }
                            }
                            System.out.println("");
                            System.out.println("Powers : " + powers);
                            System.out.println("Coefs : " + coefs);
                            System.out.println("Max power : " + maxPower);

                            // Equation polynomiale
                            // Forme canonique : AX^2 + BX + C <= 0
                            if(powers.size() == dependOnX.size()){

                                if(maxPower == 2){
                                    System.out.println("Équation du second degré :");
                                    // A sums the coefficients of the x^2 terms and B those of
                                    // the x terms, 0 when there is none.
                                    Expression A = new Expression(ExpType.SUM);
                                    Expression B = new Expression(ExpType.SUM);
                                    B.add(Expression.newNumber(0));
                                    for(int i = 0; i < powers.size(); i++){
                                        (powers.get(i) == 2 ? A : B).add(coefs.get(i));
                                    }
                                    A.simplify(); B.simplify();
                                    // C moves c onto the left, C = -c plus the constant terms, so
                                    // the comparison reads A x^2 + B x + C against 0.
                                    Expression C = new Expression(ExpType.SUM);
                                    expression1.invertSign();
                                    C.add(expression1);
                                    for(Expression ex : notDependOnX){
                                        C.add(ex);
                                    }
                                    C.simplify();
                                    System.out.println("A : "+A);
                                    System.out.println("B : "+B);
                                    System.out.println("C : "+C);

                                    // delta = B^2 - 4AC; d2 is built as a negated product so the
                                    // sum subtracts 4AC.
                                    Expression delta = new Expression(ExpType.SUM);
                                    Expression d1 = new Expression(ExpType.POWER);
                                    d1.add(B.clone(), Expression.newNumber(2));
                                    Expression d2 = new Expression(ExpType.PRODUCT, false);
                                    d2.add(Expression.newNumber(4), A.clone(), C.clone());
                                    delta.add(d1, d2);
                                    delta.simplify();
                                    System.out.println("Delta : "+delta);

                                    SignEnsemble dSign = getSign(delta, var);
                                    ens = new SignEnsemble();
                                    // Bottom is 2A, the denominator of the roots.
                                    Expression Bottom = new Expression(ExpType.PRODUCT); Bottom.add(Expression.newNumber(2), A.clone());
                                    Sign sign1; Sign sign2;
                                    // sign1 holds outside the roots and takes the sign of A, sign2
                                    // holds between them; when A's sign is not fixed, both are
                                    // UNKNOWN.
                                    SignEnsemble aSign = getSign(A, var);
                                    if(aSign.isAlwaysPositive()){
                                        sign1 = Sign.POSITIVE; sign2 = Sign.NEGATIVE;
                                    } else if(aSign.isAlwaysNegative()){
                                        sign2 = Sign.POSITIVE; sign1 = Sign.NEGATIVE;
                                    } else {
                                        sign1 = sign2 = Sign.UNKNOWN;
                                    }

                                    // A strictly negative discriminant gives no root: the sign of A
                                    // holds over the whole line.
                                    if(dSign.isAlwaysStrNegative()){
                                        ens.add(new SignInterval(new Infinity(false), false, new Infinity(true), false, sign1));
                                        return ens;
                                    }

                                    // A zero discriminant gives the double root s = -B/(2A), NUL
                                    // only at s, with A's sign on both sides.
                                    if(dSign.isAlwaysNul()){
                                        Expression s = new Expression(ExpType.FRACTION, false); s.add(B, Bottom);
                                        System.out.println("S : "+s);
                                        s.simplify();
                                        ens.add(new SignInterval(new Infinity(false), false, s, false, sign1));
                                        ens.add(new SignInterval(s, true, s, true, Sign.NUL));
                                        ens.add(new SignInterval(s, false, new Infinity(true), false, sign1));
                                        return ens;
                                    } else {
                                        // Any discriminant not proven zero or strictly negative is
                                        // treated as two roots: s1 = -(B + sqrt(delta))/(2A) and
                                        // s2 = -(B - sqrt(delta))/(2A). For x^2 - 3x + 2 against
                                        // 0: A = 1, B = -3, C = 2, delta = 1, s1 = 1, s2 = 2,
                                        // giving POSITIVE below 1, NEGATIVE between, POSITIVE
                                        // above 2.
                                        Expression sqrtD = new Expression(ExpType.FUNCTION); sqrtD.add(new Function(FunctionType.sqrt)); sqrtD.add(delta.clone());
                                        Expression s1 = new Expression(ExpType.FRACTION); Expression top = new Expression(ExpType.SUM, false); top.add(B.clone(), sqrtD.clone()); s1.add(top, Bottom.clone());
                                        s1.simplify();
                                        Expression s2 = new Expression(ExpType.FRACTION); Expression top2 = new Expression(ExpType.SUM, false); sqrtD.invertSign(); top2.add(B, sqrtD); s2.add(top2, Bottom);
                                        s2.simplify();
                                        // With a negative A, s1 is the greater root.
                                        if(aSign.isAlwaysNegative()){ Expression s = s1; s1 = s2; s2 = s; }
                                        ens.add(new SignInterval(new Infinity(false), false, s1, false, sign1));
                                        ens.add(new SignInterval(s1, true, s1, true, Sign.NUL));
                                        ens.add(new SignInterval(s1, false, s2, false, sign2));
                                        ens.add(new SignInterval(s2, true, s2, true, Sign.NUL));
                                        ens.add(new SignInterval(s2, false, new Infinity(true), false, sign1));
                                        return ens;
                                    }
                                }
                            }
                        }

                    }
                    // Sums with no usable variable term, or not of degree 2, give UNKNOWN over the
                    // whole line.
                    ens = new SignEnsemble();
                    ens.add(new SignInterval(new Infinity(false), false, new Infinity(true), false, Sign.UNKNOWN));

                } else if(type == ExpType.PRODUCT && !expression1.isNumber(0)){
                    // k * f compared to c becomes f compared to c/k, times the sign of k. For 2x
                    // against 6, that is x against 3.
                    Expression k = new Expression(ExpType.PRODUCT, expression.isPositive());
                    // Constant factors are collected into k, which carries the product's sign.
                    List<Expression> dependOnX = new ArrayList<>();
                    for(Element e : expression.getElements()){
                        if(isConstant(e, var)){ k.add(((Expression) e).clone()); } else { dependOnX.add((Expression) e); }
                    }
                    if(dependOnX.size() == 1){
                        Expression cOverK = new Expression(ExpType.FRACTION);
                        cOverK.add(expression1.clone(), k.clone());
                        cOverK.simplify();
                        // For -2x against 6, this compares x with 6/(-2), and intersection with
                        // the sign of k supplies the factor that reverses it.
                        ens = getSign(dependOnX.get(0), cOverK, var).intersection(getSign(k, var));
                    } else {
                        // Products of several variable factors give UNKNOWN everywhere.
                        ens = new SignEnsemble(Ensemble.R(), Sign.UNKNOWN);
                    }
                } else if(type == ExpType.PRODUCT){
                    // Intersection
                    ens = new SignEnsemble(Ensemble.R(), sign);
                    for(Element element : expression.getElements()){
                        ens = ens.intersection(getSign((Expression)element, var));
                    }
                } else if(type == ExpType.FRACTION && !expression1.isNumber(0)){
                    ens = getFractionSign((Expression) expression.get(0), (Expression) expression.get(1), expression.isPositive(), expression1, var);
                } else if(type == ExpType.FRACTION){
                    // Against 0, a fraction follows its numerator's sign and its denominator's
                    // sign, with the points where the denominator vanishes taken out.
                    ens = new SignEnsemble(Ensemble.R(), sign);
                    SignEnsemble top = getSign((Expression) expression.get(0), var);
                    SignEnsemble bottom = getSign((Expression) expression.get(1), var);
                    // Intersection with the signs of the numerator and of the denominator without its zeros
                    ens = ens.intersection(top);
                    // Removing an element shifts the next one into index i, so i is stepped back
                    // to avoid skipping it.
                    for(int i=0 ; i<bottom.size() ; i++) {
                        if (((SignInterval) bottom.get(i)).getSign() == Sign.NUL) {
                            bottom.remove(i);
                            i--;
                        }
                    }
                    ens = ens.intersection(bottom);
                } else if(type == ExpType.POWER){
                    ens = new SignEnsemble();
                    Expression a = (Expression) expression.get(0);
                    Expression b = (Expression) expression.get(1);
                    // k^b with a constant k > 0 and var in b is e^(b*ln k), studied as e^b below.
                    if(!a.isE() && isConstant(a, var) && !isConstant(b, var) && isAlwaysPositive(a, var)){
                        // For example, 2^x against c becomes e^(x*ln 2) against c.
                        Expression lnK = new Expression(ExpType.FUNCTION);
                        lnK.add(new Function(FunctionType.ln));
                        lnK.add(a.clone());
                        Expression product = new Expression(ExpType.PRODUCT);
                        product.add(b.clone(), lnK);
                        b = product;
                        a = new Expression(ExpType.SIMPLE);
                        a.add(new Element(Element.Type.LETTER, "e"));
                    }
                    // A negative e^b goes to the leading minus case below, as the other powers do.
                    if(a.isE() && expression.isPositive()){
                        // if c is constant
                        if(isEvaluableConstant(expression1, var)){
                            // For c <= 0, e^b > 0 >= c, so the result is POSITIVE wherever b is
                            // defined.
                            if(isAlwaysNegative(expression1, var)){
                                ens = positiveWhereDefined(getSign(b, var));
                            } else { // expression1 may be positive
                                // Change : e^b compared to c
                                //      to : b compared to ln(c)
                                Expression gZ = new Expression(ExpType.FUNCTION);
                                gZ.add(new Function(FunctionType.ln));
                                gZ.add(expression1.clone());
                                // e^x against 1 becomes x against ln(1).
                                ens.addAll(getSign(b, gZ, var));
                            }

                        } else { // expression1 is not evaluable (letter not always defined or function with parameter)
                            // Change : e^b compared to c
                            //      to : b compared to ln(c)
                            Expression gZ = new Expression(ExpType.FUNCTION);
                            gZ.add(new Function(FunctionType.ln));
                            gZ.add(expression1.clone());
                            ens.addAll(getSign(b, gZ, var));
                        }
                    } else {
                        // Parity is known for a literal number exponent, or p/q with q odd.
                        Parity bParity = getParity(b);
                        // A negative c compared to a^b with an even or unknown b gives POSITIVE
                        // wherever a^b is defined. With a leading minus, whatever c, both sides are
                        // negated, solved, and the result inverted.
                        boolean cStrNegative = isAlwaysStrNegative(expression1, var);
                        // An odd b on a positive node against a negative c, as in x^3 against -8,
                        // skips the next block and is solved by taking roots; x^2 against -8
                        // instead gives POSITIVE wherever defined.
                        boolean oddAgainstNegative = bParity == Parity.IMPAIR && !expression.isNegative() && cStrNegative;
                        if(!oddAgainstNegative && (expression.isNegative() || cStrNegative)){
                            if(expression.isNegative()){
                                // Negating both sides turns the node positive, so the recursive
                                // call reaches the other branches and does not loop back here.
                                expression.invertSign(); expression1.invertSign();
                                SignEnsemble res = getSign(expression, expression1, var);
                                res.invert();
                                ens = res;
                            } else {
                                // The power is compared with 0 only to learn where it is defined;
                                // positiveWhereDefined turns all of that into POSITIVE.
                                ens = positiveWhereDefined(getSign(expression, var));
                            }
                        } else if(b.isNegative()){
                            // a^b with a negative b is 1/a^(-b): against 0 it has the sign of
                            // a^(-b) without its zeros, against c it is (1 - c*a^(-b))/a^(-b)
                            // against 0. So x^(-2) against 4 is (1 - 4x^2)/x^2 against 0.
                            Expression aPow = new Expression(ExpType.POWER);
                            // aPow is a^(-b), with the exponent's sign flipped in place right
                            // after.
                            aPow.add(a.clone(), b.clone());
                            ((Expression) aPow.get(1)).invertSign();
                            if(expression1.isNumber(0)){
                                ens = getSign(aPow, var);
                                ens.removeSigns(Sign.NUL);
                            } else {
                                ens = getFractionSign(Expression.newNumber(1), aPow, true, expression1, var);
                            }
                        } else {
                            // Change : a^b compared to c
                            //      to : a compared to c^(1/b)
                            Expression newPow = new Expression(ExpType.FRACTION);
                            // a^b compared to c becomes a compared to c^(1/b), and for an odd b
                            // and a negative c to -((-c)^(1/b)), so x^3 against -8 is x against -2.
                            newPow.add(Expression.newNumber(1));
                            // newPow is 1/b, the exponent of the root applied to c.
                            newPow.add(b.clone());
                            newPow.simplify();
                            // With an odd b against a negative c, c is negated and the new power
                            // built with a leading minus, giving -((-c)^(1/b)).
                            if(oddAgainstNegative){ expression1.invertSign(); }
                            Expression newExp2 = new Expression(ExpType.POWER, !oddAgainstNegative);
                            newExp2.add(expression1.clone()); newExp2.add(newPow);
                            newExp2.simplify();

                            if(bParity == Parity.PAIR){ // abs(a) compared to c^(1/b)
                                Expression newA = new Expression(ExpType.FUNCTION);
                                newA.add(new Function(FunctionType.abs));
                                newA.add(a.clone());
                                // With an even b, x^2 against 9 becomes abs(x) against 9^(1/2),
                                // which the abs case above splits in two.
                                a = newA;
                            }
                            ens = getSign(a, newExp2, var);
                            // a^(p/q) with an even q has values for a >= 0 only.
                            if(b.getExpType() == ExpType.FRACTION && getParity((Expression) b.get(1)) == Parity.PAIR){
                                SignEnsemble domain = getSign(a, var);
                                domain.removeSigns(Sign.NEGATIVE);
                                ens = ens.intersection(positiveWhereDefined(domain));
                            }
                        }
                    }

                } else {
                    // Node types not handled above give UNKNOWN over the whole line.
                    ens = new SignEnsemble();
                    ens.add(new SignInterval(new Infinity(false), false, new Infinity(true), false, Sign.UNKNOWN));
                }
            } else {
                // New complex expression
                Expression diff = new Expression(ExpType.SUM);
                // Both sides go into one sum against 0. For example, x^2 against x becomes x^2 - x
                // against 0, which the quadratic path solves with A = 1, B = -1, C = 0, giving
                // roots 0 and 1.
                diff.add(expression);
                expression1.invertSign();
                diff.add(expression1);
                diff.simplify();
                ens = getSign(diff, Expression.newNumber(0), var);
            }
        }
        return ens;
    }

    /**
     * Sign of a/b, with the sign given by positive, compared to c: a/b compared to c is
     * (a - c*b)/b compared to 0, with the node's sign s written s*(a - s*c*b)/b.
     */
    private static SignEnsemble getFractionSign(Expression a, Expression b, boolean positive, Expression c, String var){
        // For a positive node, cb is -(c*b), so the top becomes a - c*b; 1/x against 2 becomes (1
        // - 2x)/x against 0. For a negated node, -(a/b) - c equals -(a + c*b)/b, which is what the
        // flipped signs build.
        Expression cb = new Expression(ExpType.PRODUCT, !positive);
        cb.add(c.clone(), b.clone());
        Expression top = new Expression(ExpType.SUM);
        top.add(a.clone(), cb);
        Expression diff = new Expression(ExpType.FRACTION, positive);
        diff.add(top, b.clone());
        return getSign(diff, var);
    }

    /**
     * Turns every sign of s to POSITIVE and merges the intervals: POSITIVE wherever s is defined.
     */
    private static SignEnsemble positiveWhereDefined(SignEnsemble s){
        // The ensemble passed in is changed in place and also returned, so callers that ignore the
        // return value still see the conversion.
        s.convertSigns(Sign.NEGATIVE, Sign.POSITIVE);
        s.convertSigns(Sign.NUL, Sign.POSITIVE);
        s.convertSigns(Sign.UNKNOWN, Sign.POSITIVE);
        s.simplify();
        return s;
    }

    /**
     * Sign of exp against the number 0.
     */
    public static SignEnsemble getSign(Expression exp, String var){
        return getSign(exp, Expression.newNumber(0), var);
    }


    /**
     * True when every interval is POSITIVE or NUL, so a zero is allowed; an empty ensemble also
     * gives true.
     */
    public static boolean isAlwaysPositive(Expression exp, String var){
        for(Interval i : getSign(exp, var)){
            if(((SignInterval)i).getSign() == Sign.NEGATIVE || ((SignInterval)i).getSign() == Sign.UNKNOWN){
                return false;
            }
        }
        return true;
    }
    /**
     * True when every interval is NEGATIVE or NUL; an empty ensemble also gives true.
     */
    public static boolean isAlwaysNegative(Expression exp, String var){
        for(Interval i : getSign(exp, var)){
            if(((SignInterval)i).getSign() == Sign.POSITIVE || ((SignInterval)i).getSign() == Sign.UNKNOWN){
                return false;
            }
        }
        return true;
    }

    /**
     * True only when every interval is NEGATIVE, so any zero, unknown or positive part gives
     * false.
     */
    public static boolean isAlwaysStrNegative(Expression exp, String var){
        for(Interval i : getSign(exp, var)){
            if(((SignInterval)i).getSign() == Sign.POSITIVE || ((SignInterval)i).getSign() == Sign.NUL || ((SignInterval)i).getSign() == Sign.UNKNOWN){
                return false;
            }
        }
        return true;
    }

    /**
     * Decides whether an element is free of var. A leaf is tested on its first element's data, a
     * function on its argument at index 1, and compound nodes on all their children; other node
     * types count as constant.
     */
    public static boolean isConstant(Element e, String var){
        if(e instanceof Expression){
            Expression exp = (Expression) e;
            ExpType type = exp.getExpType();
            if(type == ExpType.SIMPLE){
                if(exp.get(0).getData().equals(var)){
                    return false;
                }
            } else if(type == ExpType.FUNCTION){
                return isConstant(exp.get(1), var);
            } else if(type == ExpType.SUM || type == ExpType.PRODUCT || type == ExpType.FRACTION || type == ExpType.POWER){
                for(Element el : exp.getElements()){
                    if(!isConstant(el, var)){
                        return false;
                    }
                }
            }
            return true;
        } else {
            return !e.getData().equals(var);
        }
    }

    /**
     * Decides whether evaluate could compute the tree: leaves must be var, a number, e or pi, so
     * another letter such as a parameter gives false. var itself counts as evaluable here.
     */
    public static boolean isEvaluable(Expression exp, String var){
        ExpType type = exp.getExpType();
        if(type == ExpType.SIMPLE){
            if(!exp.get(0).getData().equals(var) && !exp.isNumber() && !exp.isE() && !exp.isPi()){
                return false;
            }
        } else if(type == ExpType.FUNCTION){
            return isEvaluable((Expression) exp.get(1), var);
        } else if(type == ExpType.SUM || type == ExpType.PRODUCT || type == ExpType.FRACTION || type == ExpType.POWER){
            for(Element e : exp.getElements()){
                if(!isEvaluable((Expression) e, var)){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Combined with isConstant, this excludes var, leaving trees of numbers, e and pi only.
     */
    public static boolean isEvaluableConstant(Expression exp, String var){
        return isEvaluable(exp, var) && isConstant(exp, var);
    }

    /**
     * Only a literal number, or a fraction p/q of them with q odd, has a parity. Java's % keeps the
     * sign, so -3 % 2 = -1 gives IMPAIR and -4 gives PAIR.
     */
    public static Parity getParity(Expression exp){
        if(exp.getExpType() == ExpType.SIMPLE && exp.isNumber()){
            return exp.getNumber() % 2 == 0 ? Parity.PAIR : Parity.IMPAIR;
        }
        // x^(p/q) with q odd is (x^p)^(1/q), of the parity of p.
        if(exp.getExpType() == ExpType.FRACTION && getParity((Expression) exp.get(1)) == Parity.IMPAIR){
            return getParity((Expression) exp.get(0));
        }
        return Parity.UNKNOWN;
    }

    /**
     * Thrown by evaluate for a leaf or node it cannot compute; getSign catches it and falls back
     * to its structural cases.
     */
    public static class CannotEvaluateException extends Exception {
        private static final long serialVersionUID = -3716356126753090667L;
    }

    /**
     * PAIR marks an even exponent and IMPAIR an odd one.
     */
    public enum Parity {
        IMPAIR, PAIR, UNKNOWN
    }

}
