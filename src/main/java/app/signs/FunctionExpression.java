/*
 * Leaf node naming a mathematical function. The constructor and setFunction set the inherited text
 * to the enum constant's name, e.g. sqrt gives text "sqrt".
 */
package app.signs;

public class FunctionExpression extends Expression
{
    /**
     * Several constants spell the same function, such as cot and cotan or cosh and ch, yet they
     * remain distinct values.
     */
    public enum FunctionName {NONE, cos, sin, tan, cot, cotan,
                            sec, csc, cosec, arccos, acos, arcsin, asin,
                            arctan, atan, arccot, acot, arccotan, arcsec,
                            asec, arccsc, acsc, arccosec,
                            cosh, ch, sinh, sh, tanh, th, coth, cotanh, sech, csch, cosech,
                            argcosh, argch, argsinh, argsh, argtanh, argth, argcoth, argcotanh,
                            argsech, argcsch, argcosech,
                            abs, sqrt, cbrt, ln, exp, log};

    private FunctionName function;
    
    public FunctionExpression(FunctionName function)
    {
        super(ExpressionType.FUNCTION, function.name() );
        this.function = function;
    }
    
    @Override
    public FunctionExpression clone()
    {
        // Copies only the function. The text is rebuilt from its name, as setFunction does.
        return new FunctionExpression( function );
    }

    public FunctionName getFunction()
    {
        return function;
    }
    
    /**
     * Use this instead of setText so that the enum value and the text stay in step.
     */
    public void setFunction( FunctionName function )
    {
        this.function = function;
        setText( function.name() );
    }
}
