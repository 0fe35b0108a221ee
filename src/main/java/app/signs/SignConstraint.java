/*
 * Extends an interval with a sign so that interval operations also carry signs. Intersecting two
 * signed intervals multiplies their signs. Merging splits two signed intervals into their overlap,
 * which gets the sum of both signs, and the parts only one of them covers, which keep that
 * interval's own sign. Merge checks and equality need both sides to be signed and to have the same
 * sign.
 */
package app.signs;

/**
 * This interval associates a sign to values in the interval.
 *
 */
public class SignConstraint extends Interval {

    private Sign sign;

    public SignConstraint(CompoundExpression lower, boolean lowerInclusive, CompoundExpression upper, boolean upperInclusive, Sign sign){
        super(lower, lowerInclusive, upper, upperInclusive);
        this.sign = sign;
    }
    
    public SignConstraint(Interval i, Sign sign){
        super(i.getLower(), i.isLowerInclusive(), i.getUpper(), i.isUpperInclusive());
        this.sign = sign;
    }
    
    @Override
    public boolean canMerge(Interval i){
        // A plain Interval is never mergeable with a signed one, even if their bounds match.
        return i instanceof SignConstraint  && this.sign == ((SignConstraint) i).sign;
    }
    
    @Override
    public boolean equalsInterval(Interval i) {
        if(! (i instanceof SignConstraint)) 
            return false;
        else
            return super.equalsInterval(i) && this.sign == ((SignConstraint) i).getSign();
    }
    
    @Override
    public Interval intersect(Interval o){
        Interval i = super.intersect(o);
        // Against an unsigned interval, the unsigned intersection from Interval is returned and
        // the sign is dropped.
        if(o instanceof SignConstraint)
            return new SignConstraint(i, Sign.multiply(sign, ((SignConstraint) o).getSign()));
        else
            return i;
    }

    @Override
    public SignConstraint clone(){
        return new SignConstraint(lower.clone(), lowerInclusive, upper.clone(), upperInclusive, sign);
    }
    
    @Override
    public String toString(){
        return Sign.symbol(sign) + " on " + super.toString();
    }
    
    public Sign getSign(){
        return sign;
    }
        
    public void negate(){
        sign = Sign.negate(sign);
    }
    
    public void setSign(Sign sign) {
        this.sign = sign;
    }
    
    @Override
    public SignConstraintList merge(Interval x, boolean normalize) {
        SignConstraintList list = new SignConstraintList();
        // A plain interval causes no splitting, so the result holds only a clone of this
        // constraint.
        if(x instanceof SignConstraint){
            SignConstraint y = (SignConstraint) x;
            // The overlap takes Sign.add of both signs, while what remains after subtracting
            // either interval keeps the sign of the interval it came from.
            Interval middle = super.intersect(y);
            list.add(new SignConstraint(middle, Sign.add(sign, y.sign)));
            for(Interval z: subtract(y))
                list.add(new SignConstraint(z, sign));
            for(Interval z: x.subtract(this))
                list.add(new SignConstraint(z, y.sign));
        } else {
            list.add(clone());
        }
        if(normalize) list.normalize();
        return list;
    }
}
