package com.melnebex.avelmath.impl;

/**
 * This class represents an element of an expression.
 *
 * @see Expression
 */
public class Element implements Cloneable {
    /**
     * The char representing the number &#960;
     */
    public static final String PI_CHAR = "\u03C0";

    /**
     * The type of the element
     */
    private Type type;
    /**
     * The data contained in the element
     */
    protected String data;

    /**
     * Dispatches on type, not on the runtime class: an Element typed EXPRESSION or FUNCTION must
     * really be an Expression or Function, or the cast fails.
     */
    @Override
    public Element clone() {
        return type == Type.EXPRESSION ? ((Expression) this).clone()
                : type == Type.FUNCTION ? ((Function) this).clone() : new Element(type, data);
    }

    /**
     * Compare this element with another one
     *
     * @param element
     * @return true if this element is equal to the other one
     */
    public boolean equals(Element element) {
        // This overloads rather than overrides Object.equals, so List.remove(Object), contains and
        // indexOf still match only the identical object.
        boolean result = false;
        if (element != null && type == element.getType()) {
            if (type == Type.EXPRESSION) {
                // Expressions keep empty data, so their content is compared by Expression.equals,
                // which also checks the sign.
                result = ((Expression) this).equals(element);
            } else {
                // Other elements match on type and data alone; a null data here throws
                // NullPointerException.
                if (type == element.getType() && data.equals(element.getData()))
                    result = true;
            }
        }
        return result;
    }

    /**
     * The type of an element (is it a number, a function, ...)
     */
    public enum Type {
        NONE, EXPRESSION, FUNCTION, OPERATOR, NUMBER, LETTER, OPEN_PAR, CLOSE_PAR, BAR
    }

    /**
     * Create a new Element with a data and its type
     *
     * @param type
     * @param data
     */
    public Element(Type type, String data) {
        this.type = type;
        this.data = data;
    }

    /**
     * Set the type
     *
     * @param type
     * @see #setData(String)
     * @see Type
     */
    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Get the type
     *
     * @see #getData()
     * @see Type
     */
    public Type getType() {
        return type;
    }

    /**
     * Set the data of the element
     *
     * @param data
     * @see #setType(Type)
     * @see #add(String)
     * @see #getData()
     */
    public void setData(String data) {
        this.data = data;
    }

    /**
     * Add a char to the data (data = data + data)
     *
     * @param data
     * @see #data
     * @see #setData(String)
     * @see #getData()
     */
    public void add(char data) {
        // Appends to the existing data; setData replaces it instead.
        this.data += data;
    }

    /**
     * Add a string to the data (data = data + data)
     *
     * @param data
     * @see #data
     * @see #setData(String)
     * @see #getData()
     */
    public void add(String data) {
        this.data += data;
    }

    /**
     * Get the data
     *
     * @see #setType(Type)
     * @see #setData(String)
     */
    public String getData() {
        return data;
    }

}
