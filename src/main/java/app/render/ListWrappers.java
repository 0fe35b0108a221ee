package app.render;

import java.util.List;

public abstract class ListWrappers {

    /**
     * Puts o, even if null, as the only array element handed on; unmodifiableListOf rejects a
     * null element with NullPointerException.
     */
    public static List wrapAsList(Object o) {
        return ImmutableLists.unmodifiableListOf(new Object[]{o});
    }
}
