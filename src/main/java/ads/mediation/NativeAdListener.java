package ads.mediation;

import com.google.android.gms.ads.mediation.MediationNativeAdapter;

import ads.AdError;
import formats.NativeAdAssets;

/**
 * Every callback names the adapter that raised it, so one listener can tell several adapters
 * apart.
 */
public interface NativeAdListener {

    /**
     * Called when a {@link NativeAd} instance has been loaded.
     *
     * @param MediationNativeAdapter the adapter that loaded the ad.
     *
     * @param UnifiedNativeAd the native ad that was loaded.
     */
    void onAdLoaded(MediationNativeAdapter MediationNativeAdapter, NativeAd UnifiedNativeAd);


    void onAdOpened(MediationNativeAdapter MediationNativeAdapter);


    void onAdFailedToLoad(MediationNativeAdapter MediationNativeAdapter, AdError adError);


    void onAdClosed(MediationNativeAdapter MediationNativeAdapter);


    /**
     * Takes the assets and an asset name, separately from onAdLoaded, which hands over the whole
     * NativeAd.
     */
    void onAdAssetsLoaded(MediationNativeAdapter mediationNativeAdapter, NativeAdAssets UnifiedNativeAdAssets, String assetName);


    void onAdClicked(MediationNativeAdapter mediationNativeAdapter);


    void onAdLeftApplication(MediationNativeAdapter mediationNativeAdapter);


    void onAdImpression(MediationNativeAdapter mediationNativeAdapter, NativeAdAssets mediaChild);

}
