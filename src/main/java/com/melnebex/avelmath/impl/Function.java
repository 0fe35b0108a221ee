package com.melnebex.avelmath.impl;

/**
 * This class represents a function
 *
 * @see Expression
 */
public class Function extends Element {

    /**
     * List of all functions available.
     */
    public enum FunctionType {
        /**
         * Aliases are separate constants, so acos and arccos give elements with different data
         * that Element.equals does not match.
         */
        NONE, cos,sin,tan,cot,cotan,sec,csc,cosec,arccos,acos,arcsin,asin,arctan,
        atan,arccot,acot,arccotan,arcsec,asec,arccsc,acsc,arccosec,
        cosh,ch,sinh,sh,tanh,th,coth,cotanh,sech,csch,cosech,
        argcosh,argch,argsinh,argsh,argtanh,argth,argcoth,argcotanh,argsech,argcsch,
        argcosech,
        abs, sqrt, cbrt, ln, exp,
        log
    }

    private FunctionType functionType;

    /**
     * Create a new function of the type provided
     *
     * @param type
     */
    public Function(FunctionType type) {
        // The data is the enum name, e.g. "cos", and is what Element.equals compares.
        super(Type.FUNCTION, type.name());
        functionType = type;
    }

    public Function clone() {
        // Built from functionType alone, so data changed through setData is not copied.
        return new Function(functionType);
    }

    /**
     * Set the function type of the function. The data of the element is left unchanged.
     *
     * @param functionType
     * @see #setData(String)
     * @see #getFunctionType()
     * @see FunctionType
     */
    public void setFunctionType(FunctionType functionType) {
        this.functionType = functionType;
    }

    /**
     * Get the function type (sin, cos, ...)
     *
     * @return The type of the function
     * @see #getType()
     * @see #getData()
     * @see #setFunctionType(FunctionType)
     * @see FunctionType
     */
    public FunctionType getFunctionType() {
        return functionType;
    }

}
