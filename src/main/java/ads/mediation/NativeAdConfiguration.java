/*
 * Extends the shared ad configuration with native ad options, passing every common request value
 * to BaseAdConfiguration and keeping only the options here.
 */
package ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import nativead.NativeAdOptions;

public class NativeAdConfiguration extends BaseAdConfiguration {
    /**
     * The native ad options.
     */
    private final NativeAdOptions nativeOptions;

    /**
     * Unlike AdConfiguration, the watermark comes before the type-specific argument. Both are
     * positional, so swapping neighbouring arguments of matching type would compile silently.
     */
    public NativeAdConfiguration(
            Context context,
            String adId,
            Bundle serverParameters,
            Bundle networkExtras,
            boolean isTesting,
            Location location,
            int gender,
            int requestType,
            String contentUrl,
            String watermark,
            NativeAdOptions nativeOptions) {
        super(
                context,
                adId,
                serverParameters,
                networkExtras,
                isTesting,
                location,
                gender,
                requestType,
                contentUrl,
                watermark);
        // Assigned after super returns, as the language requires.
        this.nativeOptions = nativeOptions;
    }

}
