/*
 * Reads or changes the sign of each element, casting every element to SignConstraint. intersect
 * and union run the parent operation and copy its intervals into a new list of this type without
 * assigning signs.
 */
package app.signs;

/**
 * A union of intervals in which every interval carries a {@link Sign}.
 * It builds on {@link IntervalUnion}, and the sign helpers here look at the
 * sign of each {@link SignConstraint} in the list.
 */
public class SignConstraintList extends IntervalUnion {

    /**
     * Each interval is passed to add as it is and is not wrapped with a sign.
     */
    public SignConstraintList(IntervalUnion u){
        super();
        for(Interval i: u)
            add(i);
    }

    public SignConstraintList(IntervalUnion intervals, Sign sign){
        super();
        for(Interval i: intervals)
            add(new SignConstraint(i, sign));
    }
    
    public SignConstraintList(){
    	super();
    }
    
    public void replaceSign(Sign a, Sign b){
        for(int i=0; i<size(); i++){
            if(((SignConstraint) get(i)).getSign() == a)
                ((SignConstraint) get(i)).setSign(b);
        }
    }
    
    public SignConstraintList intersect(SignConstraintList other){
        return new SignConstraintList(super.intersect(other));
    }
    
    public void negateAll(){
        for(Interval s:this)
            ((SignConstraint) s).negate();
    }

    /**
     * The sign predicates are true only for exactly one interval, so an empty list or two negative
     * intervals gives false.
     */
    public boolean isNonPositive() {
        return size() == 1 && (((SignConstraint) get(0)).getSign() == Sign.NEGATIVE || ((SignConstraint) get(0)).getSign() == Sign.NUL);
    }

    public boolean isZero() {
        return size() == 1 && ((SignConstraint) get(0)).getSign() == Sign.NUL;
    }
    public boolean isNonNegative() {
        return size() == 1 && (((SignConstraint) get(0)).getSign() == Sign.POSITIVE || ((SignConstraint) get(0)).getSign() == Sign.NUL);
    }

    public boolean isNegative() {
        return size() == 1 && ((SignConstraint) get(0)).getSign() == Sign.NEGATIVE;
    }
    
    public boolean isPositive() {
        return size() == 1 && ((SignConstraint) get(0)).getSign() == Sign.POSITIVE;
    }
    
    public void removeSign(Sign sign) {
        for(int i=0; i < size(); i++){
            if(((SignConstraint) get(i)).getSign() == sign){
                remove(i);
                // Stepping back rechecks index i, because removing index 1 of three elements
                // shifts the old index 2 into it.
                i = i-1;
            }
        }
    }
    
    public SignConstraintList union(SignConstraintList x){
        return new SignConstraintList(super.union(x));
    }
}
