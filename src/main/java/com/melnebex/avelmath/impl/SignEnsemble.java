/*
 * Holds an Ensemble of SignIntervals, each pairing a range with the sign a quantity takes there.
 * The set operations run on Ensemble and rewrap the result. The sign queries and edits cast every
 * member to SignInterval, so a plain Interval member makes them throw ClassCastException.
 */
package com.melnebex.avelmath.impl;

import com.melnebex.avelmath.Parser;

public class SignEnsemble extends Ensemble
{
	private static final long serialVersionUID = 5595533074129832151L;
	
	public SignEnsemble()
	{
	}
	
	/**
	 * Members are added as they are, with no sign assigned, so ens should already hold
	 * SignIntervals.
	 */
	public SignEnsemble(Ensemble ens)
	{
		for(Interval i : ens)
			add(i);
	}
	
	/**
	 * Gives every member of ens the same sign.
	 */
	public SignEnsemble(Ensemble ens, Sign sign)
	{
		for(Interval i : ens)
			add(new SignInterval(i, sign));
	}
	
	public SignEnsemble intersection(SignEnsemble e)
	{
		return new SignEnsemble(super.intersection(e));
	}
	
	public SignEnsemble union(SignEnsemble e)
	{
		return new SignEnsemble(super.union(e));
	}
	
	public SignEnsemble union(SignInterval i)
	{
		return new SignEnsemble(super.union(i));
	}
	
	public void invert()
	{
		for(Interval i : this)
			((SignInterval)i).invert();
	}
	
	/**
	 * Stepping i back after each remove re-checks the member that slid into the removed slot.
	 */
	public void removeSigns(Sign sign)
	{
		for(int i = 0; i < size(); i++)
			if(((SignInterval)get(i)).getSign() == sign)
			{
				remove(i);
				i--;
			}
	}
	
	public void convertSigns(Sign from, Sign to)
	{
		for(int i = 0; i < size(); i++)
			if(((SignInterval)get(i)).getSign() == from)
				((SignInterval)get(i)).setSign(to);
	}
	
	public void removeNegativeSigns()
	{
		// Does nothing.
	}
	
	/**
	 * The isAlways tests hold only for a one-member ensemble. The non-strict forms also accept
	 * NUL, so a single zero interval passes both isAlwaysPositive and isAlwaysNegative.
	 */
	public boolean isAlwaysNul()
	{
		return size() == 1 && ((SignInterval)get(0)).getSign() == Sign.NUL;
	}
	
	public boolean isAlwaysPositive()
	{
		return size() == 1 && (((SignInterval)get(0)).getSign() == Sign.POSITIVE
							  || ((SignInterval)get(0)).getSign() == Sign.NUL);
	}
	
	public boolean isAlwaysNegative()
	{
		return size() == 1 && (((SignInterval)get(0)).getSign() == Sign.NEGATIVE
							  || ((SignInterval)get(0)).getSign() == Sign.NUL);
	}
	
	public boolean isAlwaysStrPositive()
	{
		return size() == 1 && ((SignInterval)get(0)).getSign() == Sign.POSITIVE;
	}
	
	public boolean isAlwaysStrNegative()
	{
		return size() == 1 && ((SignInterval)get(0)).getSign() == Sign.NEGATIVE;
	}
	
	/**
	 * Reads comma-separated SignInterval texts such as "+ on [0; 1[". If a part fails to parse,
	 * the exception is printed and the members read up to that point are returned.
	 */
	public static SignEnsemble parse(String data)
	{
		SignEnsemble e = null;
		
		if(data == null || data.length() == 0)
			return new SignEnsemble();
		
		try
		{
			e = new SignEnsemble();
			String[] parts = data.split(",");
			
			for(String part : parts)
				e.add(SignInterval.parse(part));
		}
		catch(Parser.ParseException e1)
		{
			e1.printStackTrace();
		}
		
		return e;
	}
}
