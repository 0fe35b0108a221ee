package ads.mediation;

import client.VideoControllerProxy;

/**
 * An interface which provides access to a {@link VideoControllerProxy}.
 */
public interface HasVideoController {

    /**
     * Returns the {@link VideoControllerProxy} used to control video playback.
     *
     * @return the {@link VideoControllerProxy}.
     */
    VideoControllerProxy getVideoController();

}
