/*
 * Checks the interval and set classes: parsing text where [ or ] marks a closed or open end, then
 * intersection, union, difference and merging by simplify. Also covered are the named real sets
 * and sign sets whose signs multiply on intersection.
 */
package com.melnebex.avelmath.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnsembleTest {

    @Test
    public void intersectsUnitesAndSubtractsIntervals() throws Exception {
        Interval i = Interval.parse("[0; 2]");
        Interval j = Interval.parse("]1; 3]");
        // [0;2] ∩ ]1;3] = ]1;2], and taking [2;3] out of [0;5] leaves [0;2[ and ]3;5].
        assertEquals("]1; 2]", i.intersection(j).toString());
        assertEquals("{[0; 3]}", i.union(j).toString());
        assertEquals("{[0; 2[, ]3; 5]}", Interval.parse("[0; 5]").sub(Interval.parse("[2; 3]")).toString());
        assertEquals("{[0; 1[, ]2; 3]}", Interval.parse("[0; 1[").union(Interval.parse("]2; 3]")).toString());
    }

    @Test
    public void anIntervalIsEmptyOnlyWhenItHoldsNoPoint() throws Exception {
        assertTrue(Interval.empty().isEmpty());
        assertFalse(Interval.parse("1").isEmpty());
        // ]1; 1] holds no point, while the single point 1 is not empty.
        assertTrue(Interval.parse("]1; 1]").isEmpty());
    }

    @Test
    public void mergesTouchingIntervalsOnlyThroughAClosedEnd() {
        // [0;1[ and [1;2] merge because 1 is closed in the second. ]5;6[ and ]6;7[ stay apart
        // because 6 is in neither.
        Ensemble e = Ensemble.parse("[0; 1[,[1; 2],]5; 6[,]6; 7[");
        e.simplify();
        assertEquals("{[0; 2], ]5; 6[, ]6; 7[}", e.toString());
        // [1;2] and ]2;3[ carry [0;1] on to 3, giving [0;3[.
        assertEquals("{[0; 3[}", Ensemble.parse("[0; 1]").union(Ensemble.parse("]2; 3[,[1; 2]")).toString());
    }

    @Test
    public void anIntervalInsideAnotherDoesNotShrinkTheUnion() {
        // A contained interval must not shrink its container: [2;3] inside [0;10] leaves [0;10].
        // [1;2] inside [0;5] still lets [4;9] extend the union to [0;9].
        Ensemble e = Ensemble.parse("[0; 10],[2; 3]");
        e.simplify();
        assertEquals("{[0; 10]}", e.toString());
        e = Ensemble.parse("[0; 5],[1; 2],[4; 9]");
        e.simplify();
        assertEquals("{[0; 9]}", e.toString());
        SignEnsemble s = SignEnsemble.parse("+ on [0; 10],+ on [2; 3]");
        s.simplify();
        assertEquals("{+ on [0; 10]}", s.toString());
    }

    @Test
    public void namesTheRealSets() {
        assertEquals("{]-∞; +∞[}", Ensemble.R().toString());
        assertEquals("{]-∞; 0[, ]0; +∞[}", Ensemble.RStar().toString());
        assertEquals("{[0; +∞[}", Ensemble.RPlus().toString());
        assertEquals("{]0; +∞[}", Ensemble.RPlusStar().toString());
        assertEquals("{}", Ensemble.empty().toString());
        assertEquals("{]0; +∞[}", Ensemble.RStar().intersection(Ensemble.RPlus()).toString());
    }

    @Test
    public void signsMultiplyOnIntersectionAndStayApartOnSimplify() {
        SignEnsemble s = SignEnsemble.parse("+ on ]-oo; 0[,- on [0; +oo[");
        // Intersecting with − everywhere flips each sign: + times − is −, and − times − is +.
        assertEquals("{- on ]-∞; 0[, + on [0; +∞[}",
                s.intersection(SignEnsemble.parse("- on ]-oo; +oo[")).toString());
        SignEnsemble t = SignEnsemble.parse("+ on [0; 1],- on ]1; 2]");
        t.simplify();
        // Touching intervals with different signs stay apart.
        assertEquals("{+ on [0; 1], - on ]1; 2]}", t.toString());
    }
}
