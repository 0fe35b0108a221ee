package ads.mediation;

import android.os.Bundle;

import ads.AdSettings;

/**
 * Holds ad settings together with an extras bundle.
 */
public class MediationConfig {
    /**
     * The {@link AdSettings} of this configuration.
     */
    private final AdSettings adSettings;

    /**
     * The {@link Bundle} of extras.
     */
    private final Bundle extras;

    /**
     * Keeps both references unchecked; the extras Bundle is shared with the caller, not copied.
     */
    public MediationConfig(
            AdSettings adSettings, Bundle extras) {
        this.adSettings = adSettings;
        this.extras = extras;
    }

}
