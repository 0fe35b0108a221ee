package app.render;

import java.util.List;

/**
 * Builds unmodifiable lists holding a single non-null element.
 */
public abstract class SingletonLists {

    /**
     * A null element throws NullPointerException in unmodifiableListOf.
     */
    public static <T> List<T> singleton(T single) {
        return ImmutableLists.unmodifiableListOf((T[]) new Object[] {single});
    }

}
