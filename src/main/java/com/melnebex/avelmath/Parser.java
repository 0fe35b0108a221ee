/*
 * Turns a math string into an Expression tree in stages. parse normalizes symbols, splits the text
 * into Element tokens, rewrites binary minus as a plus of a negated group, and inserts implicit
 * multiplication. blocParse then groups tokens recursively by parentheses and precedence through
 * subBloc. expParse labels each group and flattens chained sums and products, and
 * expSimpleSimplify collapses single-child wrappers. blocParse must run before expParse, because
 * expParse casts the operands that blocParse wrapped into Expressions.
 */
package com.melnebex.avelmath;

import com.melnebex.avelmath.impl.Element;
import com.melnebex.avelmath.impl.Element.Type;
import com.melnebex.avelmath.impl.Expression;
import com.melnebex.avelmath.impl.Expression.ExpType;
import com.melnebex.avelmath.impl.Function;
import com.melnebex.avelmath.impl.Function.FunctionType;
import com.melnebex.avelmath.impl.Infinity;
import com.melnebex.avelmath.impl.Operator;
import com.melnebex.avelmath.impl.Operator.OperatorType;

import java.util.List;

public class Parser {
/**
 * The reason is kept only in why(); Exception gets no message, so getMessage() returns null.
 */
public static class ParseException extends Exception{

	private static final long serialVersionUID = -7635096277893700276L;
	private final String why;
	public ParseException(String why)
	{
		this.why = why;
	}
	public String why()
	{
		return why;
	}
}

	/**
	 * Returns an Infinity for a signed infinity written as oo or the infinity sign, otherwise an
	 * Expression built from the tokens; spaces are ignored because they are stripped first.
	 */
	public static Expression parse(String data) throws ParseException
	{
		Expression exp = new Expression(ExpType.NONE);
		
		data = data.replace(" ", "");
		
		if(data.equals("-oo") || data.equals("-\u221E"))
			return new Infinity(false);
		
		if(data.equals("+oo") || data.equals("+\u221E"))
			return new Infinity(true);
		
		// Every bracket kind becomes a round parenthesis, so the later stages only deal with ( and
		// ).
		data = data.replace("[", "(");
		data = data.replace("{", "(");
		data = data.replace("]", ")");
		data = data.replace("}", ")");
		
		// pi is folded into the single pi character, so the tokenizer classifies it as one LETTER.
		data = data.replace("pi", Element.PI_CHAR);

		data = data.replace("\u221A", "sqrt");
		
		// Superscript squares and cubes become explicit powers, so x² becomes x^2.
		data = data.replace("\u00B2", "^2");
		data = data.replace("\u00B3", "^3");
		
		data = data.replace("\u00D7", "*");
		data = data.replace("\u22C5", "*");
		data = data.replace("\u00F7", "/");
		data = data.replace("\u2215", "/");
		
		

		// Building tree!
	
		Type type = Type.NONE;
		// newType is not reset per character, so a character that matches no branch below, such as
		// the dot in 3.5, keeps the previous type and 3.5 stays one NUMBER token.
		Type newType = Type.NONE;
		// Token under construction; it is pushed into exp only when the next character starts a
		// new token.
		Element elem = new Element(Type.NONE, "");
		OperatorType oType = OperatorType.NONE;
		FunctionType fType = FunctionType.NONE;
		
		for(int i=0; i<data.length(); i++)
		{
			char c = data.charAt(i);
			oType = OperatorType.NONE;
			fType = FunctionType.NONE;
			
			boolean function = false;
			FunctionType foundFunction = FunctionType.NONE;
			int foundFunctionLength = 0;
			// Longest function name starting at i wins
			for(int f=1; f<FunctionType.values().length; f++)
			{
				String name = FunctionType.values()[f].name();
				if(name.length() > foundFunctionLength)
				{
					// indexOf(name, i) == i checks that the name starts exactly at i; the loop
					// skips index 0 of FunctionType.
					if(data.indexOf(name, i) == i)
					{
						function = true;
						foundFunction = FunctionType.values()[f];
						foundFunctionLength = name.length();
					}
				}
			}
			if(function)
			{
				newType = Type.FUNCTION;
				fType = foundFunction;
				// Skips the rest of the name, so the loop's i++ lands on the first character after
				// it.
				i +=  fType.name().length()-1;
			}
			else if(Character.isDigit(c))
			{
				newType = Type.NUMBER;
			}
			else if(c == '*')
			{
				newType = Type.OPERATOR;
				oType = OperatorType.TIMES;
			}
			else if(c == '/')
			{
				newType = Type.OPERATOR;
				oType = OperatorType.DIVIDE;
			}
			else if(c == '+')
			{
				newType = Type.OPERATOR;
				oType = OperatorType.PLUS;
			}
			else if(c == '-')
			{
				newType = Type.OPERATOR;
				oType = OperatorType.MINUS;
			}
			else if(c == '^')
			{
				newType = Type.OPERATOR;
				oType = OperatorType.POWER;
			}
			else if(c == '(' || c == '[')
			{
				newType = Type.OPEN_PAR;
			}
			else if(c == ')' || c == ']')
			{
				newType = Type.CLOSE_PAR;
			}
			else if(Character.isLetter(c) || c == Element.PI_CHAR.charAt(0))
			{
				newType = Type.LETTER;
			}

			// Flushes the previous token unless both it and this character are numbers, so digits
			// accumulate: 12+3 gives 12, +, 3, while letters never merge, so xy gives x and y.
			if(type != Type.NONE && !(newType == type && type == Type.NUMBER ))
			{
				elem.setType(type);
				exp.add(elem);
				elem = new Element(Type.NONE, "");
			}
			type = newType;
			if(!function)
				elem.add(c);
			else
				elem.add(foundFunction.name());
			// Function and operator tokens are replaced by their typed subclasses.
			if(type == Type.FUNCTION)
				elem = new Function(fType);
			else if(type == Type.OPERATOR)
				elem = new Operator(oType);

		}

		// The last token is never flushed inside the loop, so it is typed and added here.
		elem.setType(newType);
		if(type == Type.FUNCTION)
			elem = new Function(fType);
		else if(type == Type.OPERATOR)
			elem = new Operator(oType);
		exp.add(elem);
		
		// Binary minus becomes plus of a negated group because blocParse splits only on PLUS and
		// treats MINUS only as a leading sign. For a-b+c the scan stops at the + and steps back
		// onto b, giving a+(-(b))+c.
		List<Element> elems = exp.getElements();
		for(int i=0; i<elems.size()-1; i++)
		{
			if(elems.get(i).getType() == Type.OPERATOR)
			{
				Operator op = (Operator) elems.get(i);
				if(op.getOperatorType() == OperatorType.MINUS)
				{
					Element before = null;
					if(i>0)
					{
						before = elems.get(i-1);
					}
					// A minus is binary only after a closing parenthesis, letter or number; at
					// index 0, or after an operator, function or open parenthesis, it stays a
					// unary sign.
					boolean rataCoadei = i>0 && before.getType() != Type.OPERATOR &&( before.getType() == Type.CLOSE_PAR || before.getType() == Type.LETTER || before.getType() == Type.NUMBER);
					if(rataCoadei && before.getType() != Type.FUNCTION && before.getType() != Type.OPEN_PAR)
					{
						int pos = i+1;
						int start = pos;
						int par = 0;
						loop:
						while(pos < elems.size()-1)
						{
							type = elems.get(pos).getType();	
							
							if(type == Type.OPEN_PAR)
								par++;
							if(type == Type.CLOSE_PAR)
								par--;

							
							// The operand ends before the next top-level + or - that follows a
							// non-operator, so in a-b*-c the second minus stays inside the
							// operand; pos-- leaves pos on the operand's last token.
							if(par == 0 && type == Type.OPERATOR && (((Operator)elems.get(pos)).getOperatorType() == OperatorType.PLUS || ((Operator)elems.get(pos)).getOperatorType() == OperatorType.MINUS) && elems.get(pos-1).getType() != Type.OPERATOR)
							{			
								pos--;
								break loop;
							}
							if(par < 0)
								break loop;
							pos ++;
						}
						((Operator)elems.get(start-1)).setOperatorType(OperatorType.PLUS);
						elems.get(start-1).setData("+");

						// The closers are inserted after the operand first, so start still indexes
						// the operand's first token when the openers go in.
						elems.add(pos+1, new Element(Type.CLOSE_PAR, ")"));
						elems.add(pos+1, new Element(Type.CLOSE_PAR, ")"));

						elems.add(start, new Element(Type.OPEN_PAR, "("));
						Element op2 = new Operator(OperatorType.MINUS);
						elems.add(start, op2);
						elems.add(start, new Element(Type.OPEN_PAR, "("));
						i += 5;
					}					
					
				}
			}
		}
		
		
		// Inserts implicit multiplication for 2x, x(y), (a)(b) or 2sin, but never after a
		// function, operator or open parenthesis, nor before an operator or closing parenthesis;
		// i++ skips the new operator.
		for(int i=0; i<elems.size()-1; i++)
		{
			Element e = elems.get(i);
			Element e2 = elems.get(i+1);
			if(e.getType() != Type.FUNCTION && e.getType() != Type.OPERATOR && e2.getType() != Type.OPERATOR && e.getType()!=Type.OPEN_PAR && e2.getType()!=Type.CLOSE_PAR)
			{
				elems.add(i+1, new Operator(OperatorType.TIMES));
				i++;
			}
		}

		// Malformed input, such as an unmatched "(" or a trailing operator, breaks the split.
		try
		{
			blocParse(exp);
			expParse(exp);
		}
		catch(IndexOutOfBoundsException | ClassCastException e)
		{
			throw new ParseException("Malformed expression: " + data);
		}
		
		// Called with false, so a negative single-child wrapper at the top level is kept.
		expSimpleSimplify(exp, false);
				
		return exp;
	}
	
	
/**
 * Unwraps an expression whose only child is another expression and combines their signs as in a
 * product. A negative child is unwrapped only when canSimplify is true, which a parent passes down
 * when it isn't SIMPLE.
 */
private static void expSimpleSimplify(Expression exp, boolean canSimplify){
	if(exp.size() == 1)
	{
		if(exp.get(0).getType() == Type.EXPRESSION)
		{
			Expression exp2 = (Expression) exp.get(0);
			expSimpleSimplify(exp2, false);
			if(exp2.isPositive() || canSimplify)
			{
				boolean positive = exp.isPositive();	
				exp.from(exp2);			
				// Equal signs give positive, so a negative child inside a negative parent becomes
				// positive.
				exp.setPositive(positive == exp2.isPositive());
				
			}
		}
		return;
	}
	for(Element e : exp.getElements())
	{
		if(e.getType() == Type.EXPRESSION)
		{
			boolean simplifyInner = exp.getExpType() != ExpType.SIMPLE;
			expSimpleSimplify((Expression) e, simplifyInner);
		}
	}
		
}
	
	
	
	
/**
 * Labels each group by the shape blocParse left: one element is SIMPLE, two are a function and its
 * operand, three are left, operator, right. Children are labelled first, so nested sums and
 * products flatten bottom-up.
 */
private static void expParse(Expression exp)
{		
	if(exp.size() == 1)
	{
		if(exp.get(0).getType() == Type.EXPRESSION)
		{
			expParse((Expression) exp.get(0));
		}
		exp.setExpType(ExpType.SIMPLE);
		return;
	}
	
	if(exp.size() == 2)	
	{			
		Expression operand = (Expression) exp.get(1);
		expParse(operand);
		exp.setExpType(ExpType.FUNCTION);	
	}
	else if(exp.size() == 3)
	{
		Expression left = (Expression) exp.get(0);
		Expression right = ((Expression) exp.get(2));
		expParse(left);
		expParse(right);
		OperatorType op = ((Operator)exp.get(1)).getOperatorType();

		if(op == OperatorType.PLUS)
		{
			exp.setExpType(ExpType.SUM);
			// Flattens a right-nested sum: for a+b+c the right child [b, c] is appended to give
			// [a, +, b, c], and removing index 1 leaves [a, b, c].
			if(right.getExpType() == ExpType.SUM)
			{
				exp.remove(2);
				for(Element e : right.getElements())
				{
					exp.add(e);
				}
			}
			if(left.getExpType() == ExpType.SUM)
			{
				exp.remove(0);
				for(int i=0; i<left.size(); i++)
				{
					exp.insert(i, left.get(i));
				}
			}
		}
		else if(op == OperatorType.TIMES)
		{
			exp.setExpType(ExpType.PRODUCT);
			
			if(right.getExpType() == ExpType.PRODUCT)
			{
				exp.remove(2);
				for(Element e : right.getElements())
				{
					exp.add(e);
				}
			}
			if(left.getExpType() == ExpType.PRODUCT)
			{
				exp.remove(0);									
				for(int i=0; i<left.size(); i++)
				{
					exp.insert(i, left.get(i));
				}
			}
		}
		else if(op == OperatorType.DIVIDE)
		{
			// Fractions and powers keep two children after the operator is removed, numerator or
			// base first.
			exp.setExpType(ExpType.FRACTION);
		}
		else if(op == OperatorType.POWER)
		{
			exp.setExpType(ExpType.POWER);
		}
		exp.remove(1);
	}
}



/**
 * Restructures a token list in place into nested Expressions. Each split passes both sides to
 * subBloc, which calls blocParse on them again, so every call only has to find the loosest
 * operator at its own level.
 */
private static void blocParse(Expression exp)
{
	List<Element> elems = exp.getElements();
	
	if(elems.size() <= 1)
		return;
	
	for(int i=0; i<elems.size()-1; i++)
	{
		if(elems.get(i).getType() == Type.OPEN_PAR)
		{
			// Depth starts at 1 and pos ends one past the matching close, so subBloc takes only
			// the inner tokens and leaves (, group, ) at i, i+1, i+2.
			int par = 1;
			int start = i+1;
			int pos = start;
			Element e;
			// An unmatched "(" runs past the end and get throws IndexOutOfBoundsException, which
			// parse reports as a ParseException.
			do
			{
				e = elems.get(pos);
				if(e.getType() == Type.OPEN_PAR)
					par ++;
				if(e.getType() == Type.CLOSE_PAR)
					par --;
				pos++;
			}
			while(par>0);
			
			subBloc(elems, start, pos-1);
			elems.remove(i+2);
			// Removing i+2 before i keeps index i valid.
			elems.remove(i);
		}
	}
	
	
	// The split order sets precedence, loosest first: +, /, *, unary minus, ^, function. Each
	// split wraps both sides, so a+b+c nests to the right and a*b/c*d reads as (a*b)/(c*d); / splits
	// at its last occurrence, so a/b/c reads as (a/b)/c.
	for(int i=0; i<elems.size()-1; i++)
	{
		Element e = elems.get(i);
		if(e instanceof Operator && ((Operator)e).getOperatorType() == OperatorType.PLUS)
		{
			// Once the left side collapses to index 0, the plus sits at 1 and the rest starts at
			// 2; i=1 ends the loop because three elements remain.
			subBloc(elems, 0, i);
			subBloc(elems, 2, elems.size());
			((Operator)elems.get(1)).setOperatorType(OperatorType.PLUS);
			i=1;
		}
	}
	

	for(int i=elems.size()-2; i>=0; i--)
	{
		Element e = elems.get(i);
		if(e instanceof Operator && ((Operator)e).getOperatorType() == OperatorType.DIVIDE)
		{
			subBloc(elems, 0, i);
			subBloc(elems, 2, elems.size());
			// i=0 ends the backward scan after the single split.
			i=0;
		}
	}
	
	
	for(int i=0; i<elems.size()-1; i++)
	{
		Element e = elems.get(i);
		if(e instanceof Operator && ((Operator)e).getOperatorType() == OperatorType.TIMES)
		{
			subBloc(elems, 0, i);
			subBloc(elems, 2, elems.size());
			i=1;
		}
	}
	
	// A leading minus left after the looser splits negates the whole group, so -x^2 becomes x^2
	// with positive false, that is -(x^2).
	Element e = elems.get(0);
	if(e instanceof Operator && ((Operator)e).getOperatorType() == OperatorType.MINUS)
	{
		elems.remove(0);
		exp.setPositive(false);
	}
	
	// Splits at the first ^, so a^b^c becomes a^(b^c).
	for(int i=0; i<elems.size()-1; i++)
	{
		Element e2 = elems.get(i);
		if(e2.getType() == Type.OPERATOR && ((Operator)e2).getOperatorType() == OperatorType.POWER)
		{
			subBloc(elems, 0, i);
			subBloc(elems, 2, elems.size());
			break;
		}
	}
	
	// Everything after the first function becomes its operand; ^ has already split, so sinx^2
	// reads as (sin x)^2.
	for(int i=0; i<elems.size()-1; i++)
	{
		Element e2 = elems.get(i);
		if(e2.getType() == Type.FUNCTION)
		{
			subBloc(elems, i+1, elems.size());
			return;
		}
	}
	
}

/**
 * The new group defaults to positive.
 */
private static void subBloc(List<Element> elems, int start, int end)
{
	subBloc(elems, start, end, true);
}


/**
 * Moves elems[start, end) into a new Expression. Each pass reads index start because the removal
 * shifts the next token there, and end-start tokens move. The group is parsed, then put back at
 * start, so the list shrinks by end-start-1.
 */
private static void subBloc(List<Element> elems, int start, int end, boolean positive)
{
	Expression exp = new Expression(ExpType.NONE);
	exp.setPositive(positive);
	for(int j=start; j<end; j++)
	{
		exp.add(elems.get(start));
		elems.remove(start);
	}
	
	blocParse(exp);
	elems.add(start, exp);

}

}
