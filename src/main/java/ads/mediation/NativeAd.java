package ads.mediation;

import android.os.Bundle;
import android.view.View;

import java.util.List;
import java.util.Map;

import ads.VideoController;
import formats.AdImage;

/**
 * Holds mediated native ad assets set through the final setters. Subclasses must implement
 * trackView and may override untrackView, cleanUp and handleClick, which do nothing, and the
 * timing methods, which return zero.
 */
public abstract class NativeAd {
    /** Video controller instance for the native ad. */
    private VideoController videoController;

    /** Content view for custom AdChoices logo. */
    private View adChoicesContent;

    /** Headline asset for the ad. */
    private String headline;

    /** Images asset for the ad. */
    private List images;

    /** Body asset for the ad. */
    private String body;

    /** Icon asset for the ad. */
    private AdImage icon;

    /** Call to action asset for the ad. */
    private String callToAction;

    /** Advertiser asset for the ad. */
    private String advertiser;

    /** Mediated rating asset. */
    private Double starRating;

    /** Mediated store asset. */
    private String store;

    /** Mediated price asset. */
    private String price;

    /** Ad media content. */
    private View mediaView;

    /**
     * Stored and returned as given; nothing in this class reads or checks its type.
     */
    private Object nativeAdObject;
    private float mediaContentAspectRatio;
    private boolean overrideImpressionRecording;

    private boolean overrideClickHandling;
    private boolean hasVideoContent;
    /**
     * Created eagerly and never reassigned here, so getExtras never returns null; callers add
     * entries to this same Bundle.
     */
    private Bundle extras = new Bundle();

    /**
     * Called to track the given view together with its clickable and non-clickable asset views.
     */
    public abstract void trackView(View view, Map clickableAssets, Map nonClickableAssets);

    /**
     * Called to stop tracking the given view. Does nothing by default.
     */
    public void untrackView(View view) {}

    /**
     * Cleans up any resources used by the native ad. Does nothing by default.
     */
    public void cleanUp() {}

    /** Returns the media content aspect ratio. */
    public float getMediaContentAspectRatio() {
        return mediaContentAspectRatio;
    }

    /**
     * Handles a click on the given view. Does nothing by default.
     */
    public void handleClick(View view) {
    }

    /**
     * Not final, so subclasses may supply their own AdChoices view.
     */
    public View getAdChoicesContent() {
        return adChoicesContent;
    }

    public final String getAdvertiser() {
        return advertiser;
    }

    public final String getBody() {
        return body;
    }

    public final String getCallToAction() {
        return callToAction;
    }

    /**
     * Returns the current playback time. The default returns zero.
     */
    public float getCurrentTime() {
        return 0f;
    }

    /**
     * Returns the total duration of the video. The default returns zero.
     */
    public float getDuration() {
        return 0f;
    }

    public final Bundle getExtras() {
        return extras;
    }

    public final String getHeadline() {
        return headline;
    }

    public final AdImage getIcon() {
        return icon;
    }

    public final List getImages() {
        return images;
    }

    public final View getMediaView() {
        return mediaView;
    }

    /**
     * Not final, unlike most getters, so subclasses can override it; the field defaults to false.
     */
    public boolean getHasVideoContent() {
        return hasVideoContent;
    }

    public final boolean getOverrideClickHandling() {
        return overrideClickHandling;
    }

    public final boolean getOverrideImpressionRecording() {
        return overrideImpressionRecording;
    }

    public final String getPrice() {
        return price;
    }

    /**
     * Returns null when no rating was set; unboxing it without a null check throws
     * NullPointerException.
     */
    public final Double getStarRating() {
        return starRating;
    }

    public final String getStore() {
        return store;
    }

    public final VideoController getVideoController() {
        return videoController;
    }

    public final Object getNativeAdObject() {
        return nativeAdObject;
    }

    /**
     * Accepts any object, including null; getNativeAdObject returns the same reference.
     */
    public final void setNativeAdObject(Object nativeAdObject) {
        this.nativeAdObject = nativeAdObject;
    }

    public final void setVideoController(VideoController videoController) {
        this.videoController = videoController;
    }

    public final void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public final void setHeadline(String headline) {
        this.headline = headline;
    }

    public final void setIcon(AdImage icon) {
        this.icon = icon;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up in getImages.
     */
    public final void setImages(List images) {
        this.images = images;
    }

    public final void setOverrideClickHandling(boolean overrideClickHandling) {
        this.overrideClickHandling = overrideClickHandling;
    }

    public final void setPrice(String price) {
        this.price = price;
    }

    public final void setStarRating(Double starRating) {
        this.starRating = starRating;
    }

    public final void setStore(String store) {
        this.store = store;
    }

    public final void setOverrideImpressionRecording(boolean overrideImpressionRecording) {
        this.overrideImpressionRecording = overrideImpressionRecording;
    }

}
