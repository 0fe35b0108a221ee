/*
 * Leaf node for an arithmetic operator; its text is looked up in symbols at the operator's ordinal
 * minus one.
 */
package app.signs;

public class OperatorExpression extends Expression
{   
    /**
     * The order must follow OperatorType after NONE; passing NONE gives index -1 and throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String symbols[] = {"*", "/", "+", "-" , "^" };

    public enum OperatorType {NONE, TIMES, DIVIDE, PLUS, MINUS, POWER };

    private OperatorType operator;
    
    public OperatorExpression( OperatorType operator )
    {
        super( ExpressionType.OPERATOR, symbols[operator.ordinal()-1] );
        this.operator = operator;
    }
    
    public OperatorType getOperator()
    {
        return operator;
    }
    
    public void setOperator( OperatorType operator )
    {
        this.operator = operator;
        text = symbols[operator.ordinal()-1];
    }
}
