/*
 * Ties an operator element's enum type to its symbol, keeping both in step through the constructor
 * and setOperatorType.
 */
package com.melnebex.avelmath.impl;

public class Operator extends Element
{
	private OperatorType operatorType;
	
	public Operator(OperatorType type)
	{
		super(Type.OPERATOR, OPERATORS[type.ordinal() - 1]);
		
		this.operatorType = type;
	}
	
	public void setOperatorType(OperatorType type)
	{
		this.operatorType = type;
		this.data = OPERATORS[type.ordinal() - 1];
	}
	
	public OperatorType getOperatorType()
	{
		return operatorType;
	}
	
	public enum OperatorType
	{
		NONE,
		TIMES,
		DIVIDE,
		PLUS,
		MINUS,
		POWER;
	}
	
	/**
	 * Indexed by ordinal minus one, so NONE has no symbol here.
	 */
	private static final String[] OPERATORS = {"*", "/", "+", "-", "^"};
}
