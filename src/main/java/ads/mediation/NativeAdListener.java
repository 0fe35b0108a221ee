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
     * @param mediationNativeAdapter the adapter that loaded the ad.
     *
     * @param nativeAd the native ad that was loaded.
     */
    void onAdLoaded(MediationNativeAdapter mediationNativeAdapter, NativeAd nativeAd);


    void onAdOpened(MediationNativeAdapter mediationNativeAdapter);


    void onAdFailedToLoad(MediationNativeAdapter mediationNativeAdapter, AdError adError);


    void onAdClosed(MediationNativeAdapter mediationNativeAdapter);


    /**
     * Takes the assets and an asset name, separately from onAdLoaded, which hands over the whole
     * NativeAd.
     */
    void onAdAssetsLoaded(MediationNativeAdapter mediationNativeAdapter, NativeAdAssets nativeAdAssets, String assetName);


    void onAdClicked(MediationNativeAdapter mediationNativeAdapter);


    void onAdLeftApplication(MediationNativeAdapter mediationNativeAdapter);


    void onAdImpression(MediationNativeAdapter mediationNativeAdapter, NativeAdAssets nativeAdAssets);

}
