/*
 * Immutable holder for a product type, built through a nested Builder. build() checks the type and
 * then passes the builder to the constructor, which reads the value back through a static
 * package-level accessor.
 */
package billing;

/** Parameter class holding a product type. */
public final class ProductParams {

    private final String productType;

    /**
     * Takes the value from the builder through the static accessor instead of reading the field
     * directly.
     */
    ProductParams(Builder builder, ProductParamsMarker marker) {
        this.productType = Builder.getProductType(builder);
    }

    /**
     * Starts every builder with no type set, so build() fails until setProductType is called.
     */
    public static Builder newBuilder() {
        return new Builder(null);
    }


    public final String getProductType() {
        return this.productType;
    }


    public static class Builder {

        private String productType;


        Builder(ProductParamsBuilderMarker marker) {
        }


        static String getProductType(Builder builder) {
            return builder.productType;
        }


        public ProductParams build() {
            // Only null is rejected, so an empty string passes this check.
            if (this.productType == null) {
                throw new IllegalArgumentException("Product type must be set");
            } else {
                return new ProductParams(this, null);
            }
        }

        /** Set the product type by JUST a string. */
        public Builder setProductType(String productType) {
            // Returns the same builder for chaining; when called more than once, the last value
            // wins.
            this.productType = productType;
            return this;
        }

    }

}
