/*
 * A list of intervals treated as their union. normalize drops null and empty members, sorts them
 * with Interval.compareTo and folds each neighbour into the previous one when they overlap or
 * touch at a closed end. intersect combines every pair of members and then normalizes. union adds
 * the other list's intervals one at a time through withInterval.
 */
package app.signs;

import java.util.ArrayList;
import java.util.Collections;

public class IntervalUnion extends ArrayList<Interval>
{
    /**
     * Deep copy: every interval is cloned.
     */
    public IntervalUnion(IntervalUnion intervals)
    {
        for (Interval interval : intervals)
            add(interval.clone());
    }

    public IntervalUnion()
    {

    }

    /**
     * The whole line ]-∞; +∞[.
     */
    public static IntervalUnion unbounded()
    {
        IntervalUnion result = new IntervalUnion();
        result.add(new Interval(new InfinityExpression(false), false,
                                new InfinityExpression(true), false));
        return result;
    }

    /**
     * ]-∞; 0[ and ]0; +∞[, everything except zero.
     */
    public static IntervalUnion excludingZero()
    {
        IntervalUnion result = new IntervalUnion();
        result.add(new Interval(new InfinityExpression(false), false,
                                CompoundExpression.ofInt( 0), false ));
        result.add(new Interval(CompoundExpression.ofInt( 0), false,
                                new InfinityExpression(true), false ));
        return result;
    }
    
    /**
     * Produces one intersection per pair, n×m in total; disjoint pairs give zero(), which
     * normalize drops when isEmpty reports it.
     */
    public IntervalUnion intersect( IntervalUnion other )
    {
        IntervalUnion result = new IntervalUnion();
        for ( int i = 0; i < size(); i++ )
            for ( int j = 0; j < other.size(); j++ )
                result.add(get(i).intersect(other.get(j)));
        result.normalize();
        return result;
    }
     
    public void normalize()
    {
        // Remove nulls and empty intervals
        for ( int i = 0; i < size(); i++ )
            if ( get(i) == null || get(i).isEmpty() )
            {
                remove(i);
                // Step back so the element that shifted into slot i is checked too.
                i --;
            }
        if (size() > 1)
        {
            sort();
            for (int i = 0; i < size()-1; i++)
            {
                Interval a = get( i );
                Interval b = get( i+1 );

                if (!a.equalsInterval(b))
                {
                    // compareOrdering turns an undetermined comparison into 0, so such neighbours
                    // are treated as touching.
                    int comp = a.getUpper().compareOrdering(b.getLower());
                    boolean bordersOverlap = (comp == 0) && (a.isUpperInclusive() || b.isLowerInclusive());
                    boolean upperAbove = comp == 1;
                    // Touching open ends stay separate: [1; 2[ and ]2; 3] are not joined because
                    // neither end at 2 is closed.
                    if (!(bordersOverlap || upperAbove) || !a.canMerge( b ))
                        continue;
                    // a takes b's upper bound unless it already reaches further.
                    if (a.compareUpper( b ) != 1)
                    {
                        a.setUpper( b.getUpper());
                        a.setUpperInclusive( b.isUpperInclusive());
                    }
                }
                // b is a duplicate or has been merged into a
                remove( i+1 );
                // Step back so that a is compared with its new neighbour, allowing several
                // intervals to fold into one.
                i --;
            }
            sort();
        }
    }
    
    public void sort()
    {
        Collections.sort( this );
    }
    
    public IntervalUnion union( IntervalUnion other )
    {
        IntervalUnion result = new IntervalUnion( this );
        for ( Interval i : other )
            result = result.withInterval( i );
        return result;
    }
    
    /**
     * Merges other with each member separately, without joining adjacent intervals, then
     * repeatedly collapses overlapping neighbours. When this union is empty, other is added as is
     * rather than copied.
     */
    public IntervalUnion withInterval( Interval other )
    {
        IntervalUnion result = new IntervalUnion();
        if (size() == 0)
            result.add( other );
        else
            for ( int i = 0; i < size(); i++ )
                result.addAll(get(i).merge(other, false));

        result.sort();
        for ( int i = 0; i < result.size(); i++ )
            if ( result.get(i).isEmpty())
            {
                result.remove(i);
                i --;
            }
        for ( int i = 0; i < result.size()-1; i++ )
        {
            Interval a = result.get(i);
            if (a.isEmpty())
            {
                result.remove( i );
                i --;
            }
            else
            {
                Interval b = result.get(i+1);
                if (a.overlaps( b ))
                {
                    result.remove( i );
                    result.remove( i );
                    IntervalUnion items = a.unionWith( b );
                    for ( int j = items.size()-1; j >= 0; j-- )
                        if (!items.get(j).isEmpty())
                            result.add( i, items.get(j) );
                    result.normalize();
                    // The list has been rebuilt, so the loop restarts from index 0 after the
                    // increment.
                    i = -1;
                }
            }
        }
        result.normalize();
        return result;
    }
    
    @Override
    public String toString()
    {
        // Replaces ArrayList's square brackets with braces, e.g. {[0; 1], ]2; 3[}.
        String s = super.toString();
        return "{"+s.substring(1,s.length()-1)+"}";
    }

}
