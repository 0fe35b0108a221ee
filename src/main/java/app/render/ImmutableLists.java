/*
 * Copies each array element into a new ArrayList sized to the array, then returns a read-only view
 * of that list.
 */
package app.render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Copies arrays into unmodifiable lists, rejecting null elements.
 */
public abstract class ImmutableLists {


    public static <T> List<T> unmodifiableListOf(T[] items) {
        List<T> output = new ArrayList<T>(items.length);
        // A null element throws NullPointerException, so no list is returned.
        for(T x : items)
            output.add(Objects.requireNonNull(x));
        return Collections.unmodifiableList(output);
    }

}
