package com.melnebex.avelmath.impl;

public enum Sign
{
	NEGATIVE,
	POSITIVE,
	NUL,
	UNKNOWN;
	
	public static String signToString(Sign s)
	{
		return (s == POSITIVE ? "+" : (s == NEGATIVE ? "-" : (s == NUL ? "0" : "?")));
	}
	
	/**
	 * NUL takes precedence over UNKNOWN, since zero times anything is zero.
	 */
	public static Sign mul(Sign s1, Sign s2)
	{
		if(s1 == NUL || s2 == NUL)
			return NUL;
		
		if(s1 == UNKNOWN || s2 == UNKNOWN)
			return UNKNOWN;
		
		return s1 == s2 ? POSITIVE : NEGATIVE;
	}
	
	/**
	 * The sign of the larger of two values with signs s1 and s2, as |x| - c is the larger of
	 * x - c and -x - c.
	 */
	public static Sign add(Sign s1, Sign s2)
	{
		if(s1 == POSITIVE || s2 == POSITIVE)
			return POSITIVE;
		
		if(s1 == NUL || s2 == NUL)
			return NUL;
		
		if(s1 == NEGATIVE && s2 == NEGATIVE)
			return NEGATIVE;
		
		return UNKNOWN;
	}
	
	/**
	 * NUL and UNKNOWN have no opposite and are returned unchanged.
	 */
	public static Sign invert(Sign s)
	{
		if(s == POSITIVE)
			return NEGATIVE;
		
		if(s == NEGATIVE)
			return POSITIVE;
		
		return s;
	}
}
