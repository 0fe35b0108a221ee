package ads.mediation;

import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;

import ads.AdError;

/**
 * Listener interface for interstitial adapter events.
 */
public interface InterstitialAdListener {

    /**
     * Called when a {@link MediationInterstitialAdapter} has failed to receive an ad.
     *
     * @param mediationInterstitialAdapter the adapter that would like to load an interstitial.
     *
     * @param error an {@link AdError} indicating why no ad has been received.
     */
    void onAdFailedToLoad(MediationInterstitialAdapter mediationInterstitialAdapter, AdError error);

    /**
     * Called when a {@link MediationInterstitialAdapter} has finished loading an ad.
     *
     * @param mediationInterstitialAdapter the adapter that has received an ad.
     */
    void onAdLoaded(MediationInterstitialAdapter mediationInterstitialAdapter);

    /**
     * Called when a {@link MediationInterstitialAdapter} is about to show an interstitial.
     *
     * @param mediationInterstitialAdapter the adapter that will open the interstitial.
     */
    void onAdOpened(MediationInterstitialAdapter mediationInterstitialAdapter);

    /**
     * Called when a {@link MediationInterstitialAdapter} has just finished showing an interstitial.
     *
     * @param mediationInterstitialAdapter The adapter that showed the interstitial
     */
    void onAdClosed(MediationInterstitialAdapter mediationInterstitialAdapter);

}
