/*
 * Base expression node holding a type tag and text; leaf tokens such as numbers, letters,
 * operators and parentheses use this class directly. clone and isSameAs branch on the tag and
 * downcast, so an EXPRESSION tag must belong to a CompoundExpression and a FUNCTION tag to a
 * FunctionExpression, or the cast throws ClassCastException.
 */
package app.signs;

public class Expression implements Cloneable
{
    public enum ExpressionType {NONE, EXPRESSION, FUNCTION, OPERATOR, NUMBER, LETTER, OPEN_PAR, CLOSE_PAR, BAR};

    private ExpressionType type;
    protected String text;

    public Expression(ExpressionType type, String text)
    {
        this.type = type;
        this.text = text;
    }
    
    public void appendChar( char ch )
    {
        text += ch;
    }
    
    public void append( String str )
    {
        text += str;
    }
    
    @Override
    public Expression clone()
    {
        if (type == ExpressionType.EXPRESSION)
            return ((CompoundExpression) this).clone();
        else if (type == ExpressionType.FUNCTION)
            return ((FunctionExpression) this).clone();
        else
            return new Expression(type, text);
    }
    
    
    /**
     * Leaves match only when both type and text are equal, so NUMBER "3" and LETTER "3" differ;
     * compound nodes go to structural comparison.
     */
    public boolean isSameAs(Expression e)
    {
        if (e == null)
            return false;
        
        if (type != e.getType())
            return false;
        
        if (type == ExpressionType.EXPRESSION)
            return ((CompoundExpression)this).isSameAs(e);
        else if (type == e.getType() && text.equals(e.getText()))
            return true;
        else
            return false;
    }
    
    public String getText()
    {
        return text;
    }
    
    public ExpressionType getType()
    {
        return type;
    }
    
    public void setText( String text )
    {
        this.text = text;
    }
    
    public void setType(ExpressionType type)
    {
        this.type = type;
    }
    
    
}
