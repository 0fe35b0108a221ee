/*
 * Models a range between two symbolic expressions, with each end open or closed, and implements
 * set operations on such ranges. intersect decides whether two ranges overlap, and intersection,
 * union and sub build on that test. All of them compare ends through Expression.compareReal, where
 * a result of 2 means the comparison cannot be decided. union and sub can produce more than one
 * piece, so they return an Ensemble. compareA and compareB fold the open or closed state into the
 * ordering of ends, which compareTo and sub depend on.
 */
package com.melnebex.avelmath.impl;

import com.melnebex.avelmath.Evaluator;
import com.melnebex.avelmath.Parser;

public class Interval implements Comparable<Interval>
{
	/**
	 * Lower (a) and upper (b) ends, kept as symbolic expressions and ordered only through
	 * compareReal.
	 */
	protected Expression a;
	protected Expression b;
	
	/**
	 * True when the matching end value belongs to the interval.
	 */
	protected boolean closedA;
	protected boolean closedB;
	
	/**
	 * Both ends are cloned, so later changes to the caller's expressions do not reach this
	 * interval; the setters clone the same way, but the getters hand out the stored objects.
	 */
	public Interval(Expression a, boolean closedA, Expression b, boolean closedB)
	{
		this.a = a.clone();
		this.b = b.clone();
		this.closedA = closedA;
		this.closedB = closedB;
	}
	
	public Expression getA()
	{
		return a;
	}
	
	public void setA(Expression a)
	{
		this.a = a.clone();
	}
	
	public Expression getB()
	{
		return b;
	}
	
	public void setB(Expression b)
	{
		this.b = b.clone();
	}
	
	public boolean isClosedA()
	{
		return closedA;
	}
	
	public boolean isClosedB()
	{
		return closedB;
	}
	
	public void setClosedA(boolean closedA)
	{
		this.closedA = closedA;
	}
	
	public void setClosedB(boolean closedB)
	{
		this.closedB = closedB;
	}
	
	/**
	 * Requires both that this upper end lies above the other lower end and that this lower end
	 * lies below the other upper end, and touching ends count only when both are closed: [1; 2]
	 * and [2; 3] meet at 2, but [1; 2[ and [2; 3] do not.
	 */
	public boolean intersect(Interval i)
	{
		// compareReal returns 2 when the comparison cannot be decided
		int c1 = b.compareReal(i.getA());
		
		if(c1 == 2)
			return false;
		
		boolean good1 = c1 == 1
						|| (c1 == 0 && closedB && i.isClosedA());
		
		int c2 = a.compareReal(i.getB());
		
		if(c2 == 2)
			return false;
		
		boolean good2 = c2 == -1
						|| (c2 == 0 && closedA && i.isClosedB());
		
		return good1 && good2;
	}
	
	public Interval intersection(Interval i)
	{
		Interval interval;
		
		if(intersect(i))
		{
			// Keeps the larger lower end and the smaller upper end, and on a tie an end stays
			// closed only if both are closed, so [1; 4] with ]2; 5] gives ]2; 4].
			int cA = a.compareReal(i.getA());
			int cB = b.compareReal(i.getB());
			Expression newA = cA > 0 ? a : i.getA();
			Expression newB = cB < 0 ? b : i.getB();
			boolean newClosedA;
			
			if(cA == 1)
				newClosedA = closedA;
			else if(cA == -1)
				newClosedA = i.isClosedA();
			else if(closedA && i.isClosedA())
				newClosedA = true;
			else
				newClosedA = false;
			
			boolean newClosedB;
			
			if(cB == -1)
				newClosedB = closedB;
			else if(cB == 1)
				newClosedB = i.isClosedB();
			else if(closedB && i.isClosedB())
				newClosedB = true;
			else
				newClosedB = false;
			
			interval = new Interval(newA, newClosedA, newB, newClosedB);
		}
		else
			interval = empty();
		
		return interval;
	}
	
	public Ensemble union(Interval i)
	{
		return union(i, true);
	}
	
	public Ensemble union(Interval i, boolean simplify)
	{
		Ensemble e = new Ensemble();
		// Disjoint ranges stay as two members, left for simplify to merge. Overlapping ranges
		// become one span from the smaller lower end to the larger upper end, closed on a tie if
		// either side is closed, so [1; 3[ with ]2; 5] gives [1; 5].
		Interval inter = intersection(i);
		
		if(inter.isEmpty())
		{
			e.add(clone());
			e.add(i.clone());
			
			if(simplify)
				e.simplify();
		}
		else
		{
			int cA = a.compareReal(i.getA());
			int cB = b.compareReal(i.getB());
			Expression newA = cA < 0 ? a : i.getA();
			Expression newB = cB > 0 ? b : i.getB();
			boolean newClosedA;
			
			if(cA == -1)
				newClosedA = closedA;
			else if(cA == 1)
				newClosedA = i.isClosedA();
			else if(closedA || i.isClosedA())
				newClosedA = true;
			else
				newClosedA = false;
			
			boolean newClosedB;
			
			if(cB == 1)
				newClosedB = closedB;
			else if(cB == -1)
				newClosedB = i.isClosedB();
			else if(closedB || i.isClosedB())
				newClosedB = true;
			else
				newClosedB = false;
			
			e.add(new Interval(newA, newClosedA, newB, newClosedB));
		}
		
		return e;
	}
	
	/**
	 * Keeps the parts of this that lie outside i and flips i's closedness where a part meets i:
	 * [0; 10] minus [3; 5[ gives [0; 3[ and [5; 10].
	 */
	public Ensemble sub(Interval i)
	{
		Ensemble e = new Ensemble();

		if(!intersect(i))
		{
			e.add(clone());
		}
		else
		{
			int cA = compareA(i);
			int cB = compareB(i);
			
			if(cA == -1)
				e.add(new Interval(a, closedA, i.a, !i.closedA));
			
			if(cB == 1)
				e.add(new Interval(i.b, !i.closedB, b, closedB));
		}
		
		return e;
	}

	/**
	 * On equal values a closed lower end counts as smaller because it starts earlier, so [2
	 * against ]2 gives -1; an undecidable 2 is passed through.
	 */
	public int compareA(Interval i)
	{
		int c = a.compareReal(i.getA());
		
		if(c == 2)
			c = 2;
		else if(c == 0)
		{
			if(closedA && !i.isClosedA())
				c = -1;
			else if(closedA == i.isClosedA())
				c = 0;
			else if(!closedA && i.isClosedA())
				c = 1;
		}
		
		return c;
	}

	/**
	 * On equal values a closed upper end counts as larger, so 2] against 2[ gives 1.
	 */
	public int compareB(Interval i)
	{
		int c = b.compareReal(i.getB());
		
		if(c == 2)
			c = 2;
		else if(c == 0)
		{
			if(closedB && !i.isClosedB())
				c = 1;
			else if(closedB == i.isClosedB())
				c = 0;
			else if(!closedB && i.isClosedB())
				c = -1;
		}
		
		return c;
	}
	
	public boolean canSimplifyWith(Interval i)
	{
		return true;
	}
	
	/**
	 * A closed interval with equal ends prints as that single value; otherwise an outward bracket,
	 * as in ]a or b[, marks an open end.
	 */
	public String toString()
	{
		if(a.equals(b) && closedA && closedB)
			return a.toString();
		
		String b1 = closedA ? "[" : "]";
		String b2 = closedB ? "]" : "[";
		
		return b1 + a + "; " + b + b2;
	}

	public String toTree()
	{
		if(a.equals(b) && closedA && closedB)
			return a.toTree();
		
		String b1 = closedA ? "[" : "]";
		String b2 = closedB ? "]" : "[";
		
		return b1 + a.toTree() + "; " + b.toTree() + b2;
	}
	
	public Interval clone()
	{
		if(this instanceof SignInterval)
			return ((SignInterval)this).clone();
		
		return  new Interval(a.clone(), closedA, b.clone(), closedB);
	}
	
	public boolean equals(Interval i)
	{
		return a.equals(i.getA()) && b.equals(i.getB())
				&& closedA == i.isClosedA() && closedB == i.isClosedB();
	}

	/**
	 * Empty when b is below a, or when the ends are equal and one side is open.
	 */
	public boolean isEmpty()
	{
		SignEnsemble sign = Evaluator.getSign(b, a, "x");
		return sign.isAlwaysStrNegative()
				|| (sign.isAlwaysNegative() && (closedA == false || closedB == false));
	}
	
	/**
	 * Orders by lower end and then by upper end; an undecidable comparison at either step is
	 * treated as 0.
	 */
	public int compareTo(Interval i)
	{
		int c = compareA(i);
		
		if(c == 2)
			c = 0;
		else if(c == 0)
		{
			c = compareB(i);
			
			if(c == 2)
				c = 0;
		}
		
		return c;
	}
	
	/**
	 * Accepts a bracketed form such as [1; x[, where the first and last characters set closedness
	 * and a semicolon splits the ends, or a bare expression e, read as the point [e; e]. Null or
	 * blank text yields empty().
	 */
	public static Interval parse(String d) throws Parser.ParseException
	{
		if(d == null || d.trim().equals(""))
			return empty();
		
		Expression a, b;
		String data = d.trim();
		boolean closedA, closedB;

		if(data.charAt(0) == '[' || data.charAt(0) == ']')
		{
			closedA = data.charAt(0) == '[';
			data = data.substring(1);
			closedB = data.charAt(data.length() - 1) == ']';
			data = data.substring(0, data.length() - 1);
			String[] parts = data.split(";");
			a = Parser.parse(parts[0]);
			b = Parser.parse(parts[1]);
		}
		else
		{
			a = Parser.parse(data);
			b = a.clone();
			closedA = true;
			closedB = true;
		}
		
		return new Interval(a, closedA, b, closedB);
	}
	
	/**
	 * Builds ]0; 0[, with equal ends and open sides, which isEmpty's rule counts as empty.
	 */
	public static Interval empty()
	{
		return new Interval(Expression.newNumber(0), false, Expression.newNumber(0), false);
	}
}
