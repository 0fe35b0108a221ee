/*
 * An infinite bound: a CompoundExpression with operation INFINITY and no operands, whose sign flag
 * chooses +∞ or -∞.
 */
package app.signs;

public class InfinityExpression extends CompoundExpression
{
    public InfinityExpression(boolean positive)
    {
        super(OperationType.INFINITY, positive );
    }
    
    @Override
    public CompoundExpression clone()
    {
     return new InfinityExpression(isPositive());
    }
    
    /**
     * Decided without the solver: equal infinities give 0, +∞ is above everything else and -∞
     * below it.
     */
    @Override
    public int compareValue(CompoundExpression e)
    {
        if (e instanceof InfinityExpression)
        {
            if (isPositive() == e.isPositive())
                return 0;
            else if (isPositive())
                return 1;
            else
                return -1;
        }
        else if (isPositive())
            return 1;
        else
            return -1;
    }
    
    @Override
    public String toString()
    {
        return (isPositive() ? "+" : "-") + "\u221e";
    }

}
