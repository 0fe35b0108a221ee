/*
 * Sign values and the rules for combining them.
 */
package app.signs;

public enum Sign
{
    NEGATIVE, POSITIVE, NUL, UNKNOWN;

    public static Sign add( Sign sign1, Sign sign2 )
    {
        if (sign1 == Sign.POSITIVE || sign2 == Sign.POSITIVE)
            return Sign.POSITIVE;
        else if (sign1 == Sign.NUL || sign2 == Sign.NUL)
            return Sign.NUL;
        else if (sign1 == Sign.NEGATIVE && sign2 == Sign.NEGATIVE)
            return Sign.NEGATIVE;
        else
            return Sign.UNKNOWN;
    }

    public static Sign negate( Sign sign )
    {
        if (sign == Sign.POSITIVE)
            return Sign.NEGATIVE;
        else if (sign == Sign.NEGATIVE)
            return Sign.POSITIVE;
        else
            return sign;
    }

    /**
     * NUL takes precedence over UNKNOWN, so NUL times UNKNOWN is NUL; otherwise UNKNOWN spreads,
     * and two known signs give POSITIVE when alike and NEGATIVE when different.
     */
    public static Sign multiply(Sign sign1, Sign sign2 )
    {
        if (sign1 == Sign.NUL || sign2 == Sign.NUL)
            return Sign.NUL;
        else if (sign1 == Sign.UNKNOWN || sign2 == Sign.UNKNOWN)
            return Sign.UNKNOWN;
        else if (sign1 == sign2)
            return Sign.POSITIVE;
        else
            return Sign.NEGATIVE;
    }

    /**
     * Gives "+", "-" and "0" for the known signs and "?" for UNKNOWN.
     */
    public static String symbol(Sign sign)
    {
        return (sign == Sign.POSITIVE ? "+" :
                sign == Sign.NEGATIVE ? "-" :
                sign == Sign.NUL ? "0"  : "?");
    }
}
