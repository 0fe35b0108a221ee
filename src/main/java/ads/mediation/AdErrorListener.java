/*
 * Single-method callback that hands an AdError to its implementer.
 */
package ads.mediation;

import ads.AdError;

public interface AdErrorListener {

    void onError(AdError adError);

}
