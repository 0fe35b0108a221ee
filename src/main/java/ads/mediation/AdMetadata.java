package ads.mediation;

import java.util.Date;
import java.util.Set;

/**
 * Contains information about the app's end user and the ad request.
 * */
public interface AdMetadata {

    /**
     * Returns the type of ad request.
     *
     * @return the type of ad request
     **/
    int getRequestType();

    /**
     * Returns the birthday of the app's end user.
     *
     * @return birthday of the user
     */
    Date getBirthday();

    /**
     * Returns the gender of the app's end user.
     *
     * @return gender of the user
     */
    int getGender();

    /**
     * Returns the keywords related to the ad request.
     *
     * @return keywords
     */
    Set getKeywords();

    /**
     * Indicates whether the ad request is designated to reach an audience of families.
     *
     * @return whether the ad request is designated to reach an audience of families
     */
    boolean isDesignedForFamilies();

    /**
     * Indicates whether the ad request is targeted for testing.
     *
     * @return {@code true} if the ad request is targeted for testing, and {@code false} otherwise
     */
    boolean isTesting();

}
