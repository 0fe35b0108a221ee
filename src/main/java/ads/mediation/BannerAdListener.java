package ads.mediation;

import com.google.android.gms.ads.mediation.MediationBannerAdapter;

import ads.AdError;

/**
 * Each event names the adapter that raised it. onAdFailedToLoad is the only callback that carries
 * an AdError, and onAppEvent passes the event name and info strings through as received.
 */
public interface BannerAdListener {

    /**
     * Called when an ad receives an ad click event.
     *
     * @param mediationBannerAdapter the adapter that received the click
     */
    void onAdClicked(MediationBannerAdapter mediationBannerAdapter);

    /**
     * Called when an overlay takes over the entire screen.
     *
     * @param mediationBannerAdapter the adapter that opened the overlay
     */
    void onAdOpened(MediationBannerAdapter mediationBannerAdapter);

    /**
     * Called when a {@link MediationBannerAdapter} has finished loading an ad.
     *
     * @param mediationBannerAdapter the MediationBannerAdapter that has received an ad
     */
    void onAdLoaded(MediationBannerAdapter mediationBannerAdapter);

    /**
     * Called when an overlay returns control to the calling {@link MediationBannerAdapter} instance.
     *
     * @param mediationBannerAdapter the adapter that is returning control to the publisher application
     */
    void onAdClosed(MediationBannerAdapter mediationBannerAdapter);

    /**
     * Called when a {@link MediationBannerAdapter} has failed to receive an ad.
     *
     * @param mediationBannerAdapter the MediationBannerAdapter that would like to load a banner
     * @param error an {@link AdError} indicating why no ad has been received
     */
    void onAdFailedToLoad(MediationBannerAdapter mediationBannerAdapter, AdError error);

    /**
     * Called when a {@link MediationBannerAdapter} receives an app event.
     *
     * @param mediationBannerAdapter the MediationBannerAdapter that received an app event
     * @param name the name of the app event
     * @param info additional information for the event
     */
    void onAppEvent(MediationBannerAdapter mediationBannerAdapter, String name, String info);

}
