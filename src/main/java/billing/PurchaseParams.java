package billing;

/** Params holding a purchase token. */
public final class PurchaseParams {
    private String purchaseToken;

    PurchaseParams(PurchaseParamsMarker marker) {}

    /**
     * The constructor is package-private, so outside this package the builder is the only way to
     * get an instance.
     */
    public static PurchaseParamsBuilder newBuilder() {
        return new PurchaseParamsBuilder(null);
    }

    static void setPurchaseToken(PurchaseParams params, String purchaseToken) {
        params.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return this.purchaseToken;
    }

    //Builder
    public static final class PurchaseParamsBuilder {
        private String purchaseToken;

        PurchaseParamsBuilder(PurchaseParamsBuilderMarker purchasesParamsBuilderVar) {
        }

        /**
         * Rejects only a null token; an empty string passes. Each call returns a new instance.
         */
        public PurchaseParams build() {
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            } else {
                PurchaseParams purchasesParams = new PurchaseParams(null);
                PurchaseParams.setPurchaseToken(purchasesParams, purchaseToken);
                return purchasesParams;
            }
        }

        public PurchaseParamsBuilder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

    }

}
