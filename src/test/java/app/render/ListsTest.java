/*
 * Checks the list helpers in app.render. unmodifiableListOf must copy its array, and the singleton
 * and both wrapAsList helpers each give a one-element list. A singleton list refuses add, and
 * ListWrappers.wrapAsList refuses null.
 */
package app.render;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ListsTest {

    @Test
    public void copiesIntoUnmodifiableLists() {
        String[] items = {"a", "b"};
        List<String> list = ImmutableLists.unmodifiableListOf(items);
        // Changing the array after the call must not show in the list, which holds only if the
        // array was copied.
        items[0] = "z";
        assertEquals(Arrays.asList("a", "b"), list);
        assertEquals(Arrays.asList("s"), SingletonLists.singleton("s"));
        assertEquals(Arrays.asList(1), ListWrappers.wrapAsList(1));
        assertEquals(Arrays.asList(2), ObjectListWrappers.wrapAsList(2));
    }

    @Test(expected = UnsupportedOperationException.class)
    public void refusesChanges() {
        SingletonLists.singleton("s").add("t");
    }

    @Test(expected = NullPointerException.class)
    public void refusesANullElement() {
        ListWrappers.wrapAsList(null);
    }
}
