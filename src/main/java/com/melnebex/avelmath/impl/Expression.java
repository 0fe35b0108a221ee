package com.melnebex.avelmath.impl;

import com.melnebex.avelmath.Cleaner;
import com.melnebex.avelmath.Evaluator;
import com.melnebex.avelmath.Simplifier;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents an expression, which can be a simple expression composed by elements like functions, numbers and
 * letters, but also one or two complex sub-expressions. This class is basically used in parsers.
 *
 * @see Element
 */
public class Expression extends Element implements Cloneable, Comparable<Expression> {

    /**
     * The id of the next expression's construction
     */
    private static int id_counter = 0;
    /**
     * A String used to build the textual forms of this expression. Used for displaying only.
     */
    private String display;

    /**
     * All elements in this expression (can be other expressions)
     */
    private List<Element> elems = new ArrayList<>();

    /**
     * The sign of the expression, true is positive, false is negative.
     * For example, the sign of {@code -3*(2+x)^2} is negative.
     */
    private boolean positive;

    /**
     * The type of the expression (called "Expression Type"). Example : fraction, simple, power, ...<br>
     * For example, {@code 3a/5b} an expression of type {@link ExpType#FRACTION}
     * because it has a fraction inside.
     */
    private ExpType expType;

    /**
     * The numeroted id of the expression, set automatically when creating a new expression.
     * It can be useful to quickly see if two objects are the same, using {@code expression1.getId() == expression2.getId()}
     */
    private final int id;

    /**
     * The type of the expression (called "Expression Type"). Example : fraction, simple, power, ...<br>
     * For example, {@code 3a/5b} an expression of type {@link ExpType#FRACTION}
     * because it has a fraction inside.
     */
    public enum ExpType {
        NONE, FRACTION, PRODUCT, SUM, FUNCTION, POWER, SIMPLE, INFINITY
    }

    public Expression clone() {
        Expression e;
        if (this instanceof Infinity) {
            e = ((Infinity) this).clone();
        } else {
            // A deep copy: elements are cloned recursively, sign and type are kept, but the copy
            // gets a new id.
            e = new Expression(expType, positive);
            for (Element el : elems) {
                e.add(el.clone());
            }
        }
        return e;
    }

    /**
     * Create a new positive expression of the given type
     */
    public Expression(ExpType type) {
        this(type, true);
    }

    /**
     * Create a new Expression with its type and its sign
     *
     * @param type
     * @param positive
     */
    public Expression(ExpType type, boolean positive) {
        // Expressions carry empty data; their content lives in elems.
        super(Type.EXPRESSION, "");
        this.positive = positive;
        expType = type;
        // Every constructed expression, clones included, takes the next counter value, so ids tell
        // objects apart, not values.
        id = id_counter++;
    }

    /**
     * Allows to simulate passing an Expression as a reference.
     * {@code this} takes the elements, sign and type of {@code e} (the list of elements is shared, the id is kept).
     *
     * @param e
     */
    public void from(Expression e) {
        // The list itself is shared, not copied: later add or remove on either expression shows in
        // both. The id of this stays unchanged.
        elems = e.elems;
        positive = e.positive;
        expType = e.expType;
    }

    /**
     * Test if this expression is equal to the one provided
     *
     * @param e
     * @return true if the two expressions are exactly the same, false otherwise
     * @see #expressionEquals(Expression, Expression)
     * @see #equalsTo(Expression)
     */
    public boolean equals(Element e) {
        // Like Element.equals, this overloads and does not override Object.equals.
        return equals(e, true);
    }

    /**
     * Same as {@link #equals(Element)}
     *
     * @param checkSign true if the sign has to be checked too
     * @see #expressionEquals(Expression, Expression)
     * @see #equals(Element)
     * @see #equalsTo(Expression)
     */
    public boolean equals(Element e, boolean checkSign) {
        boolean result = false;
        if (e != null && e instanceof Expression) {
            Expression exp = (Expression) e;
            // Types and element counts must match before either comparison; with checkSign false
            // the sign is ignored, so -x and x then match.
            if ((!checkSign || (positive == exp.isPositive())) && expType == exp.getExpType() && size() == exp.size()) {
                // Sums and products are compared as unordered collections, so a+b equals b+a.
                if (exp.getExpType() == Expression.ExpType.SUM || exp.getExpType() == Expression.ExpType.PRODUCT) {
                    result = expressionEquals(this, exp);
                } else {
                    // Other kinds compare position by position, so a/b differs from b/a and a^b
                    // from b^a.
                    for (int i = 0; i < size(); i++) {
                        if (!get(i).equals(exp.get(i))) return result;
                    }
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Test if two expressions have the same elements, whatever their order.
     * It is useful to check if two expressions are equal, even if they are in a different position (e.g. sums and products)
     *
     * @param e1
     * @param e2
     * @return true if the two expressions contain the same elements
     */
    private boolean expressionEquals(Expression e1, Expression e2) {
        // Copies are needed because elemsEqualsRec removes matched elements; the live lists would
        // otherwise lose them.
        List<Element> elems1 = new ArrayList<>(e1.getElements());
        List<Element> elems2 = new ArrayList<>(e2.getElements());
        return elemsEqualsRec(elems1, elems2);
    }

    /**
     * Test if two lists of elements contain the same elements (helper for {@link #expressionEquals(Expression, Expression)}
     * @param e1
     * @param e2
     * @return true if the two lists contain the same elements
     */
    private boolean elemsEqualsRec(List<Element> e1, List<Element> e2) {
        boolean result;
        // Each element of e1 must pair with a distinct equal element of e2, so repeats count: a+a
        // does not equal a+b.
        if (e1.size() == 0) {
            result = true;
        } else {
            Element first = e1.get(0);
            boolean firstOk = false;
            // e1.size() bounds an index into e2; this holds because both lists start equal in size
            // and lose one element each per step.
            for (int i = 0; i < e1.size(); i++) {
                if (first.equals(e2.get(i))) {
                    firstOk = true;
                    e1.remove(0);
                    e2.remove(i);
                    break;
                }
            }
            // Recursion depth equals the number of elements.
            if (firstOk) result = elemsEqualsRec(e1, e2);
            else result = false;
        }
        return result;
    }

    /**
     * Tests if two expressions are mathematically equal (can contain letters). The comparison is done with the real set R.
     *
     * @param exp
     * @return true if this expression is provably equal to the expression provided
     * @see SignEnsemble#isAlwaysNul()
     */
    public boolean equalsTo(Expression exp) {
        return compareReal(exp) == 0;
    }

    /**
     * Tests if this expression is provably lower than the one provided (can contain letters). The comparison is done with the real set R.
     *
     * @param exp
     * @return true if this expression is provably lower than the one provided
     * @see SignEnsemble#isAlwaysStrNegative()
     */
    public boolean lowerThan(Expression exp) {
        return compareReal(exp) == -1;
    }

    /**
     * Tests if this expression is provably lower or equals than the one provided (can contain letters). The comparison is done with the real set R.
     *
     * @param exp
     * @return true if this expression is provably lower or equal than the one provided
     */
    public boolean lowerThanEquals(Expression exp) {
        int res = compareReal(exp);
        return res == -1 || res == 0;
    }

    /**
     * Tests if this expression is provably greater than the one provided (can contain letters). The comparison is done with the real set R.
     *
     * @param exp
     * @return true if this expression is provably greater than the one provided
     * @see SignEnsemble#isAlwaysStrPositive()
     */
    public boolean greaterThan(Expression exp) {
        return compareReal(exp) == 1;
    }

    /**
     * Compare with another Expression (with possible letters).
     * The comparison is done with the real set R.
     *
     * @param exp
     * @return -1 if lower than, 0 if equal to, 1 if greater than, or 2 if we cannot say (only with expressions containing letters)
     * @see #equalsTo(Expression)
     * @see #greaterThan(Expression)
     * @see #lowerThan(Expression)
     * @see #lowerThanEquals(Expression)
     */
    public int compareReal(Expression exp) {
        int res = -1;
        if (exp instanceof Infinity) {
            // Any finite expression lies below +∞ and above -∞; Infinity overrides this method for
            // its own comparisons.
            if (exp.isPositive()) res = -1;
            else res = 1;
        } else {
            // Structurally equal expressions are answered without calling the Evaluator.
            if (equals(exp)) {
                res = 0;
            } else {
                // The sign is studied with x as the variable; 2 means it is neither always null,
                // always strictly positive nor always strictly negative.
                SignEnsemble sign = Evaluator.getSign(this, exp, "x");
                if (sign.isAlwaysNul()) res = 0;
                else if (sign.isAlwaysStrPositive()) res = 1;
                else if (sign.isAlwaysStrNegative()) res = -1;
                else res = 2;  // undetermined
            }
        }
        return res;
    }

    /**
     * Compare this expression with another one, like {@link #compareReal(Expression)},
     * but an undetermined comparison is considered as equal.
     *
     * @param exp
     * @return 0 if equal or undetermined, 1 if this expression is greater than the given one, -1 if lower
     * @see #compareReal(Expression)
     * @see #equals(Element)
     */
    public int compareTo(Expression exp) {
        // Ensemble sorting and interval bound checks use this ordering, so pairs that cannot be
        // decided sort as ties.
        int c = compareReal(exp);
        if (c == 2) c = 0;
        return c;
    }

    /**
     * Compare two expressions and keep the greatest of them.
     * The comparison respects the rules of {@link #compareReal(Expression)}.
     * @param e1
     * @param e2
     * @return The first expression if it is provably greater, the second one otherwise
     * @see #compareTo(Expression)
     * @see #compareReal(Expression)
     * @see #min(Expression, Expression)
     */
    public static Expression max(Expression e1, Expression e2) {
        // An undetermined comparison returns e2, so max(a, b) and max(b, a) can differ when the
        // order is unknown.
        return e1.compareReal(e2) == 1 ? e1 : e2;
    }

    /**
     * Compare two expressions and keep the smallest of them
     * The comparison respects the rules of {@link #compareReal(Expression)}.
     * @param e1
     * @param e2
     * @return The first expression if it is provably lower, the second one otherwise
     * @see #compareTo(Expression)
     * @see #compareReal(Expression)
     * @see #max(Expression, Expression)
     */
    public static Expression min(Expression e1, Expression e2) {
        return e1.compareReal(e2) == -1 ? e1 : e2;
    }

    /**
     * Add the given expression to the expression
     * @param ex
     */
    public void add(Expression ex) {
        // The object itself is stored, not a copy, so later changes to ex show in this expression.
        elems.add(ex);
    }

    /**
     * Add the given element to the expression
     */
    public void add(Element e) {
        elems.add(e);
    }

    /**
     * Add the given elements to the expression
     */
    public void add(Element... els) {
        for (Element e : els) {
            elems.add(e);
        }
    }

    /**
     * Add several elements to this expression
     */
    public void addAll(List<Element> els) {
        elems.addAll(els);
    }

    /**
     * Set an element at the given position
     */
    public void set(int pos, Element e) {
        elems.set(pos, e);
    }

    /**
     * Inserts a new Element at the given position.
     * All elements from the given position to the end of the list will be moved to their next index.
     */
    public void insert(int pos, Element e) {
        elems.add(pos, e);
    }

    /**
     * Get an element at the given position
     */
    public Element get(int pos) {
        return elems.get(pos);
    }

    /**
     * Remove the element at the position given.
     * All elements will be shifted.
     */
    public void remove(int pos) {
        elems.remove(pos);
    }

    /**
     * Remove a given element.
     * All elements will be shifted.
     */
    public void remove(Element e) {
        // List.remove(Object) uses Object.equals, which no Element type here overrides, so only
        // the identical object is removed.
        elems.remove(e);
    }

    /**
     * Remove all elements of the expression
     */
    public void clear() {
        elems.clear();
    }

    /**
     * Get the size of the expression
     */
    public int size() {
        return elems.size();
    }

    /**
     * Returns true if the expression is only a number
     */
    public boolean isNumber() {
        // The sign is not checked, so -3 counts as a number.
        return elems.size() == 1 && elems.get(0).getType() == Type.NUMBER;
    }

    /**
     * Returns true if the expression is only the given integer
     */
    public boolean isNumber(int number) {
        // getNumber reads data, which newNumber stores without sign: newNumber(-3) answers true to
        // isNumber(3) and false to isNumber(-3).
        return isNumber() && getNumber() == number;
    }

    /**
     * Returns true if the expression is only the number &#960;
     */
    public boolean isPi() {
        // These checks look at data only, ignoring type and sign, so -π also passes isPi.
        return (elems.size() == 1 && elems.get(0).getData().equals(PI_CHAR));
    }

    /**
     * Returns true is the expression is only the constant e
     */
    public boolean isE() {
        return (elems.size() == 1 && elems.get(0).getData().equals("e"));
    }

    /**
     * Check if the expression is a specific letter (x, y, ...)
     */
    public boolean isLetter(String l) {
        return (elems.size() == 1 && elems.get(0).getData().equals(l));
    }

    /**
     * Returns the integer value of the first element
     */
    public int getNumber() {
        // Throws NumberFormatException when the data is not an int literal; isNumber() checks the
        // type only. An empty expression throws IndexOutOfBoundsException.
        return Integer.parseInt(elems.get(0).getData());
    }

    /**
     * Simplify the current expression and all sub-expressions with
     * {@link Simplifier#simplify(Expression)}
     * and {@link Cleaner#clean(Expression)}
     */
    public void simplify() {
        // Both calls change this expression in place; Cleaner runs on the simplifier's output.
        Simplifier.simplify(this);
        Cleaner.clean(this);
    }

    /**
     * Get this expression in an ASCII tree form.
     * @return A String containing an ASCII Tree of the expression. The display only goes to 20 levels.
     * @see #toString()
     */
    public String toTree() {
        // display is shared with toString, so it is reset before each build.
        display = "";
        displayBlocsRec(this, 1);
        return display;
    }

    /**
     * Recursive function to display the expression tree
     *
     * @param e
     * @param level
     * @see #toTree()
     */
    private void displayBlocsRec(Element e, int level) {
        if (e.getType() == Type.EXPRESSION) {
            Expression exp = (Expression) e;
            if (exp.isPositive()) display += ".";
            else display += "-";
            display += "___";
            if (exp instanceof Infinity) {
                display += "\u221E";
            }
            // From level 20 on, or for an empty expression, the first child is not expanded and
            // the line ends.
            if (exp.size() > 0 && level < 20) {
                displayBlocsRec(exp.get(0), level + 1);
            } else {
                display += "\n";
            }
            for (int i = 1; i < exp.size(); i++) {
                // SIMPLE and FUNCTION children are listed without an operator line between them.
                if (exp.getExpType() != Expression.ExpType.SIMPLE && exp.getExpType() != Expression.ExpType.FUNCTION) {
                    for (int j = 0; j < level; j++) {
                        display += "    ";
                    }
                    if (exp.getExpType() == Expression.ExpType.SUM) {
                        display += "+\n";
                    } else if (exp.getExpType() == Expression.ExpType.PRODUCT) {
                        display += "*\n";
                    } else if (exp.getExpType() == Expression.ExpType.FRACTION) {
                        display += "/\n";
                    } else if (exp.getExpType() == Expression.ExpType.POWER) {
                        display += "^\n";
                    }
                }
                for (int j = 0; j < level; j++) {
                    display += "    ";
                }
                displayBlocsRec(exp.get(i), level + 1);
            }
        } else {
            display += e.getData() + "\n";
        }
    }

    /**
     * Returns every element contained in this expression. The returned List is the one used by this expression.
     */
    public List<Element> getElements() {
        // The live list: changes made through it change this expression, which is why
        // expressionEquals works on copies.
        return elems;
    }

    /**
     * Set the "positivity" of the expression.<br>
     * A positive element is true, a negative one is false.<br>
     * For example, the expression of {@code 3^2 - 6} is positive. But the one with {@code -5a/12} is negative.
     *
     * @param positive
     * @see #isPositive()
     * @see #invertSign()
     */
    public void setPositive(boolean positive) {
        this.positive = positive;
    }

    /**
     * Returns true if the expression is a positive one, false if negative.<br>
     * For example, the expression of {@code 3^2 - 6} is positive. But the one with {@code -5a/12} is negative.
     *
     * @see #setPositive(boolean)
     * @see #isNegative()
     */
    public boolean isPositive() {
        return positive;
    }

    /**
     * Returns true if the expression is a negative one, false if positive.
     * It is the same as doing {@code !isPositive()} or {@code isPositive() == false}.
     *
     * @return False when positive, true when negative
     * @see #isPositive()
     */
    public boolean isNegative() {
        return !positive;
    }

    /**
     * Invert the "positivity" of the expression.
     *
     * @see #setPositive(boolean)
     */
    public void invertSign() {
        positive = !positive;
    }

    /**
     * Format this expression in a human readable form.
     * Rules for this form:<ul>
     * <li>A negative expression is preceded by "-"</li>
     * <li>A sub-expression that is negative, or contains more than 2 elements, is written in parentheses</li>
     * <li>The elements are separated by the operator of the expression's type (+, *, /, ^)</li></ul>
     *
     * @return The expression written inside a String.
     * @see #toTree()
     */
    public String toString() {
        display = "";
        displayRec(this, false);
        return display;
    }

    /**
     * Recursive function to display the expression
     *
     * @param e
     * @param par True if the element given is a child element, and false otherwise
     * @see #toString()
     */
    private void displayRec(Element e, boolean par) {
        if (e.getType() == Type.EXPRESSION) {
            Expression exp = (Expression) e;
            // Only child expressions get parentheses: 2*(a+b+c) prints as "2*(a+b+c)", and a
            // negative child -x as "(-x)".
            boolean parens = par && (exp.size() > 2 || !exp.isPositive());
            if (parens) {
                display += "(";
            }
            if (!exp.isPositive()) {
                display += "-";
            }
            // Reads the first element without a size check, so the expression must not be empty.
            displayRec(exp.get(0), true);
            for (int k = 1; k < exp.size(); k++) {
                if (exp.getExpType() == Expression.ExpType.SUM) {
                    display += "+";
                } else if (exp.getExpType() == Expression.ExpType.PRODUCT) {
                    display += "*";
                } else if (exp.getExpType() == Expression.ExpType.FRACTION) {
                    display += "/";
                } else if (exp.getExpType() == Expression.ExpType.POWER) {
                    display += "^";
                }
                displayRec(exp.get(k), true);
            }
            if (parens) display += ")";
        } else {
            display += e.getData();
        }
    }

    /**
     * @see Expression.ExpType
     */
    public void setExpType(ExpType type) {
        expType = type;
    }

    /**
     * The type of the expression (example : fraction, product, simple, ...)
     *
     * @return The enum of the expression's type
     * @see ExpType
     */
    public ExpType getExpType() {
        return expType;
    }

    /**
     * Create a new Expression with the value provided (can be negative).
     * @param number The number to create
     * @return A new Expression of this number
     */
    public static Expression newNumber(int number) {
        // The sign goes to positive and data holds the absolute value: newNumber(-3) is a negative
        // expression with data "3". Math.abs cannot negate Integer.MIN_VALUE, whose data keeps its
        // minus sign.
        Expression e = new Expression(ExpType.SIMPLE, number >= 0);
        e.add(new Element(Element.Type.NUMBER, String.valueOf(Math.abs(number))));
        return e;
    }

    /**
     * Get the unique ID of the expression
     * @return The ID
     */
    public int getId() {
        return id;
    }

}
