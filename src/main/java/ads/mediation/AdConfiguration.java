/*
 * Extends the shared ad configuration with an ad size: the constructor passes every common request
 * value up to BaseAdConfiguration and keeps only the size itself.
 */
package ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import ads.AdSize;

/**
 * Ad configuration that also carries an ad size.
 */
public class AdConfiguration extends BaseAdConfiguration {
    /**
     * The {@link AdSize} of the ad request.
     */
    private final AdSize adSize;

    /**
     * The size comes before the watermark here, while the base constructor takes the watermark
     * last, so positional callers must follow this order.
     */
    public AdConfiguration(
            Context context,
            String adId,
            Bundle serverParameters,
            Bundle networkExtras,
            boolean isTesting,
            Location location,
            int gender,
            int requestType,
            String contentUrl,
            AdSize adSize,
            String watermark) {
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
        // Stored only after the base constructor has run.
        this.adSize = adSize;
    }

}
