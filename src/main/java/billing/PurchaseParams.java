/*
 * Holds a purchase token produced by PurchaseParamsBuilder. Unlike the product parameter classes,
 * the params object is created empty, and build() then writes the token into it through a static
 * package-level setter, so the field cannot be final.
 */
package billing;

/** Params holding a purchase token. */
public final class PurchaseParams {
    private String purchaseToken;

    /**
     * Leaves the token null; only build() fills it in.
     */
    PurchaseParams(PurchaseParamsMarker marker) {}

    public static PurchaseParamsBuilder newBuilder() {
        return new PurchaseParamsBuilder(null);
    }

    /**
     * Package-private entry point that build() uses to write the private field after construction.
     */
    static void setPurchaseToken(PurchaseParams params, String purchaseToken) {
        params.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return this.purchaseToken;
    }

    public static final class PurchaseParamsBuilder {
        private String purchaseToken;

        PurchaseParamsBuilder(PurchaseParamsBuilderMarker marker) {
        }

        public PurchaseParams build() {
            // A missing token throws IllegalArgumentException; an empty string is not rejected.
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            } else {
                // Construction and token assignment happen in two steps, so the object is complete
                // only after the setter call.
                PurchaseParams purchaseParams = new PurchaseParams(null);
                PurchaseParams.setPurchaseToken(purchaseParams, purchaseToken);
                return purchaseParams;
            }
        }

        /**
         * Returns the builder so calls can be chained; a later call replaces an earlier token.
         */
        public PurchaseParamsBuilder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

    }

}
