/*
 * Attaches a Sign to an Interval, marking where a quantity is positive, negative, zero or
 * undetermined. Intersection multiplies the two signs. Union splits the pair into their overlap,
 * which is tagged by Sign.add, and the pieces each range covers alone, which keep their own sign.
 * The text form is the sign symbol, then " on ", then the interval.
 */
package com.melnebex.avelmath.impl;

import com.melnebex.avelmath.Parser;

public class SignInterval extends Interval
{
	private Sign sign;
	
	public SignInterval(Expression a, boolean closedA, Expression b, boolean closedB, Sign sign)
	{
		super(a, closedA, b, closedB);
		
		this.sign = sign;
	}
	
	public SignInterval(Interval i, Sign sign)
	{
		super(i.getA(), i.isClosedA(), i.getB(), i.isClosedB());
		
		this.sign = sign;
	}
	
	public Sign getSign()
	{
		return sign;
	}
	
	public void setSign(Sign sign)
	{
		this.sign = sign;
	}

	/**
	 * Sign.mul applies only when i is also a SignInterval; otherwise the unsigned Interval from
	 * super is returned, so + on [0; 2] with - on [1; 3] gives - on [1; 2].
	 */
	public Interval intersection(Interval i)
	{
		Interval inter = super.intersection(i);
		
		if(i instanceof SignInterval)
			inter = new SignInterval(inter, Sign.mul(sign, ((SignInterval)i).getSign()));
		
		return inter;
	}
	
	public SignEnsemble union(SignInterval i)
	{
		return union(i, true);
	}
	
	/**
	 * Example: + on [0; 2] with - on [1; 3] gives [1; 2] tagged Sign.add(+, -) = +, then [0; 1[ as
	 * + and ]2; 3] as -. If i has no sign, only a copy of this is returned.
	 */
	public SignEnsemble union(Interval i, boolean simplify)
	{
		SignEnsemble e = new SignEnsemble();
		
		if(i instanceof SignInterval)
		{
			SignInterval si = (SignInterval)i;
			Interval inter = super.intersection(si);
			SignInterval interS = new SignInterval(inter, Sign.add(sign, si.sign));
			e.add(interS);
			
			for(Interval in : sub(si))
				e.add(new SignInterval(in, sign));
			
			for(Interval in : i.sub(this))
				e.add(new SignInterval(in, si.sign));
		}
		else
			e.add(clone());
		
		if(simplify)
			e.simplify();
		
		return e;
	}
	
	public void invert()
	{
		sign = Sign.invert(sign);
	}
	
	/**
	 * Drops the sign; the Interval constructor clones both ends.
	 */
	public Interval toInterval()
	{
		return new Interval(a, isClosedA(), b, isClosedB());
	}
	
	public SignInterval clone()
	{
		return new SignInterval(a.clone(), closedA, b.clone(), closedB, sign);
	}
	
	public String toString()
	{
		return Sign.signToString(sign) + " on " + super.toString();
	}

	public boolean equals(Interval i)
	{
		return i instanceof SignInterval && super.equals(i) && sign == ((SignInterval)i).getSign();
	}
	
	/**
	 * Only members with the same sign may merge, which keeps regions of differing sign apart.
	 */
	public boolean canSimplifyWith(Interval i)
	{
		return i instanceof SignInterval && sign == ((SignInterval)i).sign;
	}
	
	/**
	 * The first character sets the sign: '+', '-' or '0', and anything else gives UNKNOWN. An
	 * optional " on " follows, and the rest goes to Interval.parse; null or empty input returns
	 * null.
	 */
	public static SignInterval parse(String d) throws Parser.ParseException
	{
		if(d == null || d.length() == 0)
			return null;
		
		String data = d.trim();
		char s = data.charAt(0);
		Sign sign = s == '+' ? Sign.POSITIVE : s == '-' ? Sign.NEGATIVE :
													(s == '0' ? Sign.NUL : Sign.UNKNOWN);
		data = data.substring(1);

		if(data.startsWith(" on "))
			data = data.substring(4);
		
		Interval interval = Interval.parse(data);
		
		return new SignInterval(interval, sign);
	}
}
