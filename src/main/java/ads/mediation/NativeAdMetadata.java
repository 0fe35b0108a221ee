package ads.mediation;

import java.util.Map;

import formats.IconInfo;
import text.style.TextStyle;

/**
 * Extends AdMetadata, so implementations also supply the request type, birthday, gender, keywords
 * and the family and testing flags.
 */
public interface NativeAdMetadata extends AdMetadata {

    /**
     * Returns the icon information of the native ad.
     *
     * @return {@link IconInfo} of the native ad
     */
    IconInfo getIcon();

    /**
     * Returns a {@link TextStyle} for the native ad.
     *
     * @return {@link TextStyle} for the native ad
     */
    TextStyle getMediaView();

    /**
     * Returns a {@link Map} of extras for the native ad.
     *
     * @return {@link Map} of extras
     */
    Map getExtras();

    /**
     * Returns true or false if the native ad adapter can handle clicks.
     *
     * @return true if the native ad can handle clicks
     */
    boolean isOverrideClickHandling();

    /**
     * Returns true or false if the native ad adapter can override impression recording.
     *
     * @return true if the native ad can override impression recording
     */
    boolean isOverrideImpressionRecording();

}
