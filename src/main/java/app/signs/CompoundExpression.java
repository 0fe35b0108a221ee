/*
 * Represents an expression-tree node: an operation type, a sign flag and an ordered list of
 * operands, which may be leaf Expressions, FunctionExpressions or nested CompoundExpressions.
 * toString and toTreeString reset the shared buffer field and then let the recursive appendInfix
 * or appendTree write into it. isSameAs routes through structurallyEquals, where sums and products
 * match regardless of operand order via sameOperands and matchOperands. compareValue orders two
 * expressions by value using the sign information returned by EquationSolver.solveDifference, and
 * compareOrdering adapts it for sorting.
 */
package app.signs;

import algebra.solver.EquationSolver;
import algebra.solver.Simplifier;
import algebra.solver.Simplifier2;
import java.util.ArrayList;
import java.util.List;

public class CompoundExpression extends Expression implements Comparable {
    /**
     * Incremented once per constructor call to give each instance its id, so clones receive new
     * ids rather than the source's.
     */
    private static int idCounter;

    public enum OperationType {
        NONE, FRACTION, PRODUCT, SUM, FUNCTION, POWER, SIMPLE, INFINITY
    }

    private List<Expression> operands = new ArrayList<>();
    private boolean positive;
    private OperationType operation;
    private final int id;
    /**
     * Scratch output for toString and toTreeString; each of them empties it before the recursive
     * append methods write to it.
     */
    private String buffer;

    public CompoundExpression(OperationType operation) {
        this(operation, true);
    }

    public CompoundExpression(OperationType operation, boolean positive) {
        super(ExpressionType.EXPRESSION, "");
        this.positive = positive;
        this.operation = operation;
        this.id = CompoundExpression.idCounter++;
    }

    /**
     * The sign goes into the positive flag and the magnitude into a NUMBER leaf, e.g. -5 gives
     * positive=false with operand text "5".
     */
    public static CompoundExpression ofInt(int value) {
        CompoundExpression expr = new CompoundExpression(OperationType.SIMPLE, value >= 0);
        expr.addOperand(new Expression(ExpressionType.NUMBER, String.valueOf(Math.abs(value))));
        return expr;
    }

    /**
     * Writes one node per line: a compound node prints "." or "-" for its sign, then "___", then
     * its first operand on the same line. Every later operand goes on its own line indented four
     * spaces per depth level. For SUM, PRODUCT, FRACTION and POWER nodes, an operator line
     * precedes each later operand. At depth 20 or more a node's first operand is replaced by a
     * bare newline.
     */
    private void appendTree(Expression expr, int depth) {
        if (expr.getType() == ExpressionType.EXPRESSION) {
            CompoundExpression e = (CompoundExpression) expr;

            buffer += (e.isPositive()) ? "." : "-";
            buffer += "___";

            // An InfinityExpression is constructed with no operands, so after the symbol the else
            // branch below ends its line.
            if (e instanceof InfinityExpression)
                buffer += "\u221e";
            if (e.operandCount() > 0 && depth < 20)
                appendTree(e.getOperand(0), depth + 1);
            else
                buffer += "\n";

            for (int i = 1; i < e.operandCount(); i++) {
                // SIMPLE and FUNCTION nodes get no operator line between their operands.
                if (e.getOperation() != OperationType.SIMPLE && e.getOperation() != OperationType.FUNCTION) {
                    for (int j = 0; j < depth; j++)
                        buffer += "    ";
                    if (e.getOperation() == OperationType.SUM)
                        buffer += "+\n";
                    else if (e.getOperation() == OperationType.PRODUCT)
                        buffer += "*\n";
                    else if (e.getOperation() == OperationType.FRACTION)
                        buffer += "/\n";
                    else if (e.getOperation() == OperationType.POWER)
                        buffer += "^\n";
                }
                for (int j = 0; j < depth; j++)
                    buffer += "    ";
                appendTree(e.getOperand(i), depth + 1);
            }
        }
        else
            buffer += expr.getText() + "\n";
    }

    /**
     * Nested compounds are parenthesised only when they have more than two operands or are
     * negative; the top-level call passes false, so the whole expression is never wrapped.
     * Operands of SIMPLE and FUNCTION nodes are written one after another with no separator.
     */
    private void appendInfix(Expression expr, boolean addParens) {
        if (expr.getType() == ExpressionType.EXPRESSION) {
            CompoundExpression e = (CompoundExpression) expr;

            boolean useParens = addParens && (e.operandCount() > 2 || !e.isPositive());
            if (useParens)
                buffer += "(";
            if (!e.isPositive())
                buffer += "-";
            // Needs at least one operand, because ArrayList.get(0) throws on an empty list.
            appendInfix(e.getOperand(0), true);

            for (int i = 1; i < e.operandCount(); i++) {
                if (e.getOperation() == OperationType.SUM)
                    buffer += "+";
                else if (e.getOperation() == OperationType.PRODUCT)
                    buffer += "*";
                else if (e.getOperation() == OperationType.FRACTION)
                    buffer += "/";
                else if (e.getOperation() == OperationType.POWER)
                    buffer += "^";
                appendInfix(e.getOperand(i), true);
            }

            if (useParens)
                buffer += ")";
        }
        else
            buffer += expr.getText();
    }

    /**
     * Checks that two lists hold the same elements in any order. It takes A's first element, finds
     * a match in B, removes both and recurses, returning true once A is empty. For example, [a, b]
     * against [b, a] matches a with B[1], leaving [b] and [b], then empties both. Indexing B with
     * A.size() is valid because both lists start at equal size and each step removes one element
     * from each. Both lists are modified, so callers must pass copies.
     */
    private boolean matchOperands(List<Expression> A, List<Expression> B) {
        if (A.size() == 0)
            return true;
        Expression a = A.get(0);
        boolean found = false;
        for (int i = 0; i < A.size(); i++) {
            Expression b = B.get(i);
            if (a.isSameAs(b)) {
                A.remove(0);
                B.remove(i);
                found = true;
                break;
            }
        }
        return found ? matchOperands(A, B) : false;
    }


    /**
     * Works on copies so that matchOperands' removals leave both expressions' operand lists
     * untouched.
     */
    private boolean sameOperands(CompoundExpression e1, CompoundExpression e2) {
        // Try to find one and same operand in both operand lists
        List<Expression> A = new ArrayList<>(e1.getOperands());
        List<Expression> B = new ArrayList<>(e2.getOperands());
        return this.matchOperands(A, B);
    }

    /**
     * Reads only the first operand's digits and ignores the sign flag; non-integer text makes
     * Integer.parseInt throw NumberFormatException.
     */
    public int intValue() {
        return Integer.parseInt(operands.get(0).getText());
    }

    public void insertOperand(int index, Expression operand) {
        operands.add(index, operand);
    }

    public void negate() {
        positive = !positive;
    }

    /**
     * Like isPi and isSymbol, this ignores the sign flag, so -e also matches.
     */
    public boolean isE() {
        return (operands.size() == 1 && operands.get(0).getText().equals("e"));
    }

    public boolean isSymbol(String text) {
        return (operands.size() == 1 && operands.get(0).getText().equals(text));
    }

    public boolean isNegative() {
        return !positive;
    }

    public boolean isNumber() {
        return (operands.size() == 1 && operands.get(0).getType() == ExpressionType.NUMBER);
    }

    /**
     * Applies the sign that intValue leaves out: ofInt(-3) has intValue 3 and positive false,
     * giving -3, so isNumberOf(-3) is true.
     */
    public boolean isNumberOf(int k) {
        return (isNumber() && (positive ? intValue() : -intValue()) == k);
    }

    public boolean isPi() {
        return (operands.size() == 1 && operands.get(0).getText().equals("\u03c0"));
    }

    public boolean isPositive() {
        return positive;
    }

    public void removeOperand(int index) {
        operands.remove(index);
    }

    public void setOperand(int index, Expression op) {
        operands.set(index, op);
    }

    public void setOperation(OperationType operation) {
        this.operation = operation;
    }

    public void setPositive(boolean positive) {
        this.positive = positive;
    }

    /**
     * Rewrites this node in place, with Simplifier2 running before Simplifier.
     */
    public void simplify() {
        Simplifier2.simplify(this);
        Simplifier.simplify(this);
    }

    public int operandCount() {
        return operands.size();
    }

    public String toTreeString() {
        buffer = "";
        appendTree(this, 1);
        return buffer;
    }

    /**
     * The argument must be a CompoundExpression or the cast throws ClassCastException; pairs whose
     * order cannot be determined compare as equal.
     */
    @Override
    public int compareTo(Object arg) {
        return this.compareOrdering((CompoundExpression) arg);
    }

    @Override
    public boolean isSameAs(Expression e) {
        return structurallyEquals(e, true);
    }

    public void addOperand(Expression op) {
        operands.add(op);
    }

    public void addCompoundOperand(CompoundExpression op) {
        operands.add(op);
    }

    public void addOperands(Expression... op) {
        for (Expression operand : op)
            operands.add(operand);
    }

    public void addAllOperands(List<Expression> op) {
        operands.addAll(op);
    }

    public void clearOperands() {
        operands.clear();
    }

    /**
     * Deep copy: every operand is cloned through Expression.clone, and the copy gets a fresh id.
     */
    @Override
    public CompoundExpression clone() {
        if (this instanceof InfinityExpression)
            return ((InfinityExpression) this).clone();
        else {
            CompoundExpression clone = new CompoundExpression( operation, positive );
            for (Expression op : operands)
                clone.addOperand( op.clone());
            return clone;
        }
    }

    /**
     * Returns -1, 0 or 1 when this is below, equal to or above other, and 2 when the solver cannot
     * decide. A structural match or an infinite other is settled without calling the solver; for
     * example, against +∞ the result is -1. Otherwise the difference is solved in the variable
     * "x".
     */
    public int compareValue(CompoundExpression other) {
        if (other instanceof InfinityExpression)
            return other.isPositive() ? -1 : 1;

        if (this.isSameAs(other))
            return 0;

        SignConstraintList signRanges = EquationSolver.solveDifference(this, other, "x");
        if (signRanges.isZero())
            return 0;
        else if (signRanges.isPositive())
            return 1;
        else if (signRanges.isNegative())
            return -1;
        else
            return 2; // Could not determine which is higher
    }
    
    /**
     * Maps the undetermined result 2 to 0 so that sorting always receives -1, 0 or 1.
     */
    public int compareOrdering(CompoundExpression other) {
        int comp = compareValue(other);
        return comp == 2 ? 0 : comp; // Need object ordering even if cannot determine actual order
    }

    @Override
    public String toString() {
        buffer = "";

        appendInfix(this, false);

        return buffer;
    }

    /**
     * With usePositive false only this node's own sign is ignored; nested operands are still
     * compared through isSameAs, which checks their signs. The operand counts must be equal before
     * sameOperands is reached, because matchOperands relies on it.
     */
    public boolean structurallyEquals(Expression e, boolean usePositive) {
        if (e == null)
            return false;
        
        if (!(e instanceof CompoundExpression))
            return false;

        CompoundExpression other = (CompoundExpression) e;
        if (usePositive) {
            if (this.positive != other.isPositive())
            return false;
        }

        if (operandCount() != other.operandCount() || operation != other.getOperation())
            return false;

        // Sums and products match regardless of operand order; other operations compare position
        // by position.
        if (other.getOperation() == OperationType.SUM || other.getOperation() == OperationType.PRODUCT )
            return sameOperands(this, other);

        for (int i = 0; i < operandCount(); i++)
            if (!getOperand( i ).isSameAs(other.getOperand( i )))
                return false;
        return true;
    }

    /**
     * Takes other's operand list itself rather than a copy, so later operand edits through either
     * object appear in both; id and buffer keep their own values.
     */
    public void assignFrom(CompoundExpression other) {
        operands = other.operands;
        positive = other.positive;
        operation = other.operation;
    }

    public Expression getOperand(int index) {
        return operands.get(index);
    }

    /**
     * Returns the live list, so changes made through it change this expression.
     */
    public List<Expression> getOperands() {
        return operands;
    }

    public OperationType getOperation() {
        return operation;
    }

}
