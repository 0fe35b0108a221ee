/*
 * A range between two CompoundExpression bounds, each open or closed. Bound comparisons use
 * CompoundExpression.compareValue, where 2 means undetermined, and every method here handles that
 * value explicitly. Intersection, subtraction and merging build new intervals, and emptiness is
 * decided by EquationSolver.solveDifference. compareTo orders by lower bound and then upper bound
 * so IntervalUnion can sort its members.
 */
package app.signs;

import algebra.solver.EquationSolver;

public class Interval implements Comparable
{
    protected CompoundExpression lower;
    protected CompoundExpression upper;
    protected boolean lowerInclusive;
    protected boolean upperInclusive;
    
    public Interval(CompoundExpression lower, boolean lowerInclusive,
                    CompoundExpression upper, boolean upperInclusive)
    {
        // Bounds are cloned so that later changes to the caller's expressions do not reach this
        // interval.
        this.lower          = lower.clone();
        this.upper          = upper.clone();
        this.lowerInclusive = lowerInclusive;
        this.upperInclusive = upperInclusive;
    }
    
    /**
     * The open interval ]0; 0[, returned by intersect when there is no overlap.
     */
    public static Interval zero()
    {
        return new Interval(CompoundExpression.ofInt( 0 ), false,
                            CompoundExpression.ofInt( 0 ), false);

    }
    
    /**
     * Returns true unconditionally; normalize asks it before joining neighbours.
     */
    public boolean canMerge( Interval other )
    {
        return true;
    }
    
    @Override
    public Interval clone()
    {
        if (this instanceof SignConstraint)
            return ((SignConstraint)this).clone();
        else
            return new Interval( lower.clone(), lowerInclusive, upper.clone(), upperInclusive );
        
    }

    /**
     * Equal values are ordered by inclusivity, because a closed lower bound starts earlier: [2
     * against ]2 gives -1.
     */
    public int compareLower( Interval other )
    {
        int comp = lower.compareValue(other.getLower());
        // 2: order could not be determined
        if (comp == 2)
            return 2;
        
        if (comp == 0)
        {
            if (lowerInclusive && ! other.isLowerInclusive())
                return -1;
            else if (lowerInclusive == other.isLowerInclusive())
                return 0;
            else if (!lowerInclusive && other.isLowerInclusive())
                return 1;
        }
        
        return comp; 
    }

    
    @Override
    public int compareTo(Object arg) // weak ordering
    {
        return compareIntervals((Interval) arg);
    }

    /**
     * Equal values are ordered by inclusivity, because a closed upper bound ends later: 5] against
     * 5[ gives 1.
     */
    public int compareUpper( Interval other )
    {
        int comp = upper.compareValue(other.getUpper());
        
        // 2: order could not be determined
        if (comp == 2)
            return 2;
        
        if (comp == 0)
        {
            if (upperInclusive && ! other.isUpperInclusive())
                return 1;
            else if (upperInclusive == other.isUpperInclusive())
                return 0;
            else if (!upperInclusive && other.isUpperInclusive())
                return -1;
        }

        return comp; 
    }
    
    /**
     * Converts an undetermined comparison to 0 so that Collections.sort never receives 2.
     */
    public int compareIntervals( Interval other )
    {
        int comp = compareLower(other);
        
        if (comp == 2)
            return 0; // Equal according to weak ordering
        else if (comp == 0)
        {
            comp = compareUpper(other);
            if (comp == 2)
                return 0; // Equal according to weak ordering
            else
                return comp;
        }
        else
            return comp;
    }
    
    /**
     * Compares the bounds structurally rather than by value, so 2 and 1+1 count as different
     * bounds here.
     */
    public boolean equalsInterval( Interval other )
    {
        return lower.isSameAs(other.getLower()) && upper.isSameAs(other.getUpper()) &&
               lowerInclusive == other.isLowerInclusive() && upperInclusive == other.isUpperInclusive();
    }
    
    public CompoundExpression getLower()
    {
        return lower;
    }
    
    public CompoundExpression getUpper()
    {
        return upper;
    }
    
    /**
     * Touching ends count as overlap only when both are closed: [1; 2] and [2; 3] overlap, but [1;
     * 2[ and [2; 3] do not. Any undetermined comparison yields false.
     */
    public boolean overlaps( Interval other )
    {
        // Check if current interval has part that is above other interval
        int comp = upper.compareValue(other.getLower());
        if (comp == 2) // undetermined
            return false;
        boolean lowerOK = (comp == 1) ||
                          (comp == 0) && upperInclusive && other.isLowerInclusive();
        
        // Check if current interval has part that is below other interval
        comp = lower.compareValue(other.getUpper());
        if (comp == 2) // undetermined
            return false;
        boolean upperOK = (comp == -1) ||
                          (comp == 0) && lowerInclusive && other.isUpperInclusive();
        
        return lowerOK && upperOK;
    }
     
    /**
     * Keeps the higher lower bound and the lower upper bound; where the bounds are equal, the
     * result is closed only if both are. For example, [1; 4] ∩ ]2; 5] takes lower 2 (open) and
     * upper 4 (closed), giving ]2; 4].
     */
    public Interval intersect( Interval other )
    {
        if (overlaps( other ))
        {
            int lowerComp = lower.compareValue(other.getLower());
            int upperComp = upper.compareValue(other.getUpper());
            CompoundExpression newLower = (lowerComp > 0) ? lower : other.getLower();
            CompoundExpression newUpper = (upperComp < 0) ? upper : other.getUpper();
            boolean newLowerInclusive;
            boolean newUpperInclusive;
            if (lowerComp == 1)
                newLowerInclusive = lowerInclusive;
            else if (lowerComp == -1)
                newLowerInclusive = other.isLowerInclusive();
            else
                newLowerInclusive = lowerInclusive && other.isLowerInclusive();
            if (upperComp == -1)
                newUpperInclusive = upperInclusive;
            else if (upperComp == 1)
                newUpperInclusive = other.isUpperInclusive();
            else
                newUpperInclusive = upperInclusive && other.isUpperInclusive();

            return new Interval(newLower, newLowerInclusive,
                                newUpper, newUpperInclusive);
        }
        else
            return zero();
    }

    
    public boolean isLowerInclusive()
    {
        return lowerInclusive;
    }

    
    public boolean isUpperInclusive()
    {
        return upperInclusive;
    }
       
    
    public boolean isEmpty()
    {
        // Empty when upper is below lower, or equal to it unless both ends are closed: [2;2[ is
        // empty, [2;2] is not.
        SignConstraintList diff = EquationSolver.solveDifference( upper, lower, "x" );
        return diff.isNegative() || (diff.isNonPositive() && !(lowerInclusive && upperInclusive));
    }
    
    public void setUpper(CompoundExpression upper)
    {
        this.upper = upper.clone();
    }
    
    public void setUpperInclusive( boolean upperInclusive )
    {
        this.upperInclusive = upperInclusive;
    }
    
    /**
     * Keeps the part before other's lower bound and the part after its upper bound, flipping
     * inclusivity at the cut. For example, [0; 10] minus [3; 5[ gives [0; 3[ and [5; 10].
     * Non-overlapping inputs return a copy of this.
     */
    public IntervalUnion subtract( Interval other )
    {
        IntervalUnion result = new IntervalUnion();
        if (!overlaps(other))
            result.add( this.clone());
        else
        {
            int compLower = compareLower( other );
            int compUpper = compareUpper( other );
            if (compLower == -1)
               result.add( new Interval(lower, lowerInclusive,
                                        other.lower, !other.lowerInclusive) );
            if (compUpper == 1)
                result.add( new Interval(other.upper, !other.upperInclusive, 
                                         upper, upperInclusive) );
        }
        return result;
    }
    
    public IntervalUnion unionWith( Interval other )
    {
        return merge( other, true );
    }
    
    /**
     * If the intersection is empty, both intervals are returned as copies, and mergeAdjacent lets
     * normalize join touching ones. For example, [1; 3[ and [3; 5] do not overlap, but normalize
     * joins them into [1; 5]. Otherwise the result is the hull: the lower of the two lower bounds
     * and the higher of the upper bounds, with an equal bound closed if either side is closed.
     */
    public IntervalUnion merge( Interval other, boolean mergeAdjacent )
    {
        IntervalUnion result = new IntervalUnion();

        if (this.intersect( other ).isEmpty())
        {
            result.add( clone() );
            result.add( other.clone() );
            if (mergeAdjacent)
                result.normalize();
        }
        else
        {
            int comparisonLower = lower.compareValue( other.getLower() );
            int comparisonUpper = upper.compareValue( other.getUpper() );
            CompoundExpression newLower = (comparisonLower < 0) ? lower : other.getLower();
            CompoundExpression newUpper = (comparisonUpper > 0) ? upper : other.getUpper();

            boolean lowerInclusiveNew = comparisonLower == -1 ? lowerInclusive :
                                        comparisonLower ==  1 ? other.isLowerInclusive() :
                                        lowerInclusive || other.isLowerInclusive();
            boolean upperInclusiveNew = comparisonUpper == 1 ? upperInclusive :
                                        comparisonUpper == -1 ? other.isUpperInclusive() :
                                        upperInclusive || other.isUpperInclusive();
            result.add(new Interval( newLower, lowerInclusiveNew,
                                     newUpper, upperInclusiveNew ) );
        }
        return result;
    }
    
    /**
     * A closed interval with structurally equal bounds prints as a single value. Otherwise open
     * ends use outward brackets, e.g. ]1; 2].
     */
    @Override
    public String toString()
    {
        if (lower.isSameAs(upper) && lowerInclusive && upperInclusive)
            return lower.toString();

        String result;
        result = lowerInclusive ? "[" : "]";
        result += lower;
        result += "; ";
        result += upper;
        result += upperInclusive ? "]" : "[";
        return result;
    }
}
