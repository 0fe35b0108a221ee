package app.state;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import app.config.Config;

/**
 * Holds a context, a list, a bundle and a configuration together.
 */
public class ArgumentsHolder {
    private final Context context;
    private final List items;
    private final Bundle bundle;
    private final Config config;

    /**
     * Stores the four references as given; nothing here checks for null or copies the list.
     */
    public ArgumentsHolder(Context context, List items, Bundle bundle, Config config) {
        this.context = context;
        this.items = items;
        this.bundle = bundle;
        this.config = config;
    }
}
