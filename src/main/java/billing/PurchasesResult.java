/*
 * Immutable pair of a billing result and a list of purchases, returned together from a single
 * call.
 */
package billing;

import com.android.billingclient.api.d_2;

import java.util.List;

/** Pairs a billing result with a list of purchases. */
public final class PurchasesResult {

    private final d_2 billingResult;


    private final List purchases;

    /**
     * Keeps the given references unchanged with no null checks, so getters return exactly what was
     * passed in, null included.
     */
    public PurchasesResult(d_2 billingResult,
                           List purchases) {
        this.purchases = purchases;
        this.billingResult = billingResult;
    }

    public final d_2 getBillingResult() {
        return this.billingResult;
    }

    public final List getPurchases() {
        return this.purchases;
    }

}
