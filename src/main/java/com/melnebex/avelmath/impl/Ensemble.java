package com.melnebex.avelmath.impl;

import com.melnebex.avelmath.Parser;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Objects of type Ensemble contain :<ul>
 * <li>0 intervals : empty (also see {@link #empty()})</li>
 * <li>1 interval : a simple interval (bounds can be Infinity objects (+&#8734; and -&#8734;))</li>
 * <li>more then 1 interval : a real ensemble</li>
 * </ul>
 * There are 4 operations available :<ul>
 * <li>{@link #intersection(Ensemble)} (intersection element)</li>
 * <li>{@link #union(Interval)} and {@link #union(Ensemble)} (union element)</li>
 * <li>{@link #simplify()} (simplify the ensemble (empty and overlapping intervals, ...)</li></ul>
 * The operations sort the intervals of the resulting ensemble.
 *
 * @see Expression
 */
public class Ensemble extends ArrayList<Interval> {

    private static final long serialVersionUID = 5595533074129832151L;

    /**
     * Create an empty ensemble
     */
    public Ensemble() {
        super();
    }

    /**
     * Clone an existing ensemble (create an other that is equal, but not the same object)
     *
     * @param ens
     * @see #intersection(Ensemble)
     * @see #union(Interval)
     * @see #union(Ensemble)
     */
    public Ensemble(Ensemble ens) {
        super();
        for (Interval i : ens) {
            add(i.clone());
        }
    }

    /**
     * Returns the result of the intersection of this ensemble with e
     *
     * @param e
     * @see #union(Interval)
     * @see #union(Ensemble)
     * @see #simplify()
     */
    public Ensemble intersection(Ensemble e) {
        // Every interval is intersected with every interval of e, so an empty operand gives an
        // empty result; simplify drops the empty pieces.
        Ensemble ens = new Ensemble();
        for (int i = 0; i < size(); i++) {
            for (int j = 0; j < e.size(); j++) {
                ens.add(get(i).intersection(e.get(j)));
            }
        }
        ens.simplify();
        return ens;
    }

    /**
     * Returns the result of the union of this ensemble with e
     *
     * @param e
     * @see #union(Interval)
     * @see #intersection(Ensemble)
     * @see #simplify()
     * @see Interval#union(Interval, boolean)
     */
    public Ensemble union(Ensemble e) {
        // Starts from clones so the merging below, which moves bounds with setB, never reaches
        // this ensemble's own intervals.
        Ensemble ens = new Ensemble(this);
        for (Interval i : e) {
            ens = ens.union(i);
        }
        return ens;
    }

    /**
     * Returns the result of the union of this ensemble with in
     *
     * @param in
     * @see #union(Ensemble)
     * @see #intersection(Ensemble)
     * @see #simplify()
     * @see Interval#union(Interval, boolean)
     */
    public Ensemble union(Interval in) {
        Ensemble ens = new Ensemble();
        // With nothing to merge, in is added as is, not cloned, so the result shares it with the
        // caller.
        if (size() == 0)
            ens.add(in);
        else {
            for (int i = 0; i < size(); i++) {
                Ensemble e = get(i).union(in, false);
                ens.addAll(e);
            }
        }
        // Sorting puts overlapping intervals side by side, so only neighbours need checking.
        ens.sort();
        for (int i = 0; i < ens.size(); i++) {
            if (ens.get(i).isEmpty()) {
                ens.remove(i);
                i--;
            }
        }
        for (int i = 0; i < ens.size() - 1; i++) {
            Interval in1 = ens.get(i);
            if (in1.isEmpty()) {
                ens.remove(i);
                i--;
            } else {
                Interval in2 = ens.get(i + 1);
                if (in1.intersect(in2)) {
                    // Both calls use index i: the first removes in1, the second removes in2, which
                    // has shifted into its place.
                    ens.remove(i);
                    ens.remove(i);
                    Ensemble union = in1.union(in2);
                    for (int j = union.size() - 1; j >= 0; j--) {
                        Interval inte = union.get(j);
                        if (!inte.isEmpty())
                            ens.add(i, inte);
                    }
                    // Restarts from the first interval, since the merged piece may now overlap an
                    // earlier one; the loop ends only when no neighbours intersect.
                    i = -1;
                    ens.simplify();
                }
            }
        }
        ens.simplify();
        return ens;
    }

    /**
     * Simplifies the current ensemble :
     * <ul><li>merge overlapping or adjacent intervals</li>
     * <li>Removes null and empty intervals</li>
     * <li>Sort intervals</li></ul>
     *
     * @see #union(Ensemble)
     * @see #union(Interval)
     * @see #intersection(Ensemble)
     * @see #sort()
     * @see Interval#canSimplifyWith(Interval)
     */
    public void simplify() {
        for (int i = 0; i < size(); i++) {
            // Nulls and empty intervals go first, so sort and the bound comparisons never see
            // them.
            if (get(i) == null || get(i).isEmpty()) {
                remove(i);
                i--;
            }
        }
        if (size() > 1) {
            sort();
            for (int i = 0; i < size() - 1; i++) {
                Interval in = get(i);
                Interval in2 = get(i + 1);
                if (in.equals(in2)) {
                    remove(i + 1);
                    i--;
                } else {
                    // compareTo counts an undetermined comparison as 0, so such bounds are treated
                    // as touching.
                    int compareAB = in.getB().compareTo(in2.getA());
                    // Touching bounds merge only if one side includes the point: [0 ; 1[ and [1 ;
                    // 2] give [0 ; 2], while ]0 ; 1[ and ]1 ; 2[ stay apart.
                    boolean near = (compareAB == 0 && (in.isClosedB() || in2.isClosedA()));
                    near = near || compareAB == 1;
                    if (near && in.canSimplifyWith(in2)) {
                        // in absorbs in2, taking its upper bound and closedness unless in already
                        // reaches further; i-- then compares in with its new neighbour.
                        if (in.compareB(in2) != 1) {
                            in.setB(in2.getB());
                            in.setClosedB(in2.isClosedB());
                        }
                        remove(i + 1);
                        i--;
                    }
                }
            }
            sort();
        }
    }

    /**
     * Compare this ensemble to another
     *
     * @param e
     * @return true if this ensemble is equal to e, false otherwise
     */
    public boolean equals(Ensemble e) {
        // Positional comparison: the same intervals in another order are not equal, so ensembles
        // compare reliably after simplify, which sorts them.
        boolean good = true;
        if (size() == e.size()) {
            for (int i = 0; i < size(); i++) {
                if (!get(i).equals(e.get(i))) {
                    good = false;
                    break;
                }
            }
            return good;
        } else
            return false;
    }

    /**
     * Sort the intervals in the ensemble (from smallest to greatest).
     */
    public void sort() {
        Collections.sort(this);
    }

    /**
     * Returns the formatted ensemble : the intervals inside braces.
     *
     * @return A formatted ensemble quite human-readable
     */
    @Override
    public String toString() {
        String s = super.toString();
        // ArrayList.toString gives "[a, b]"; the brackets are swapped for braces, giving "{a, b}",
        // or "{}" when empty.
        return "{" + s.substring(1, s.length() - 1) + "}";
    }

    /**
     * Parses an ensemble of intervals separated with a "," (comma).
     * The String "[]" gives the empty ensemble.
     *
     * @param data
     * @return An ensemble containing the intervals
     * @see Interval#parse(String)
     * @see Ensemble#empty()
     */
    public static Ensemble parse(String data) {
        Ensemble e;
        // null, an empty string and "[]" all give an empty ensemble.
        if (data != null && !data.isEmpty()) {
            String s = data.trim();
            if (s.equals("[]"))
                e = empty();
            else {
                e = null;
                try {
                    e = new Ensemble();
                    // Every comma splits, so an interval's own text must hold none; bounds use
                    // ";", e.g. "[0;1],]2;3[" gives two intervals.
                    String[] parts = s.split(",");
                    for (String part : parts) {
                        e.add(Interval.parse(part));
                    }
                } catch (Parser.ParseException ex) {
                    // A parse error is only printed: intervals parsed before the failing part are
                    // returned and the caller gets no exception.
                    ex.printStackTrace();
                }
            }
        } else {
            e = new Ensemble();
        }
        return e;
    }

    /**
     * Returns the real set R
     *
     * @return {]-∞ ; +∞[}
     * @see #parse(String)
     * @see #RStar()
     * @see #RPlus()
     * @see #RPlusStar()
     * @see Ensemble#empty()
     */
    public static Ensemble R() {
        Ensemble e = new Ensemble();
        e.add(new Interval(new Infinity(false), false, new Infinity(true), false));
        return e;
    }

    /**
     * Returns the real set R* (R without 0)
     *
     * @return {]-∞ ; 0[ U ]0 ; +∞[}
     * @see #parse(String)
     * @see #R()
     * @see #RPlus()
     * @see #RPlusStar()
     * @see Ensemble#empty()
     */
    public static Ensemble RStar() {
        Ensemble e = new Ensemble();
        e.add(new Interval(new Infinity(false), false, Expression.newNumber(0), false));
        e.add(new Interval(Expression.newNumber(0), false, new Infinity(true), false));
        return e;
    }

    /**
     * Returns the real set R+ (also called P)
     *
     * @return {[0 ; +∞[}
     * @see #parse(String)
     * @see #R()
     * @see #RStar()
     * @see #RPlusStar()
     * @see Ensemble#empty()
     */
    public static Ensemble RPlus() {
        Ensemble e = new Ensemble();
        e.add(new Interval(Expression.newNumber(0), true, new Infinity(true), false));
        return e;
    }

    /**
     * Returns the real set R+* (also called P*)
     *
     * @return {]0 ; +∞[}
     * @see #parse(String)
     * @see #R()
     * @see #RStar()
     * @see #RPlus()
     * @see Ensemble#empty()
     */
    public static Ensemble RPlusStar() {
        Ensemble e = new Ensemble();
        e.add(new Interval(Expression.newNumber(0), false, new Infinity(true), false));
        return e;
    }

    /**
     * Returns an empty ensemble
     *
     * @see #parse(String)
     * @see #R()
     * @see #RStar()
     * @see #RPlus()
     * @see #RPlusStar()
     */
    public static Ensemble empty() {
        return new Ensemble();
    }
}
