/*
 * Immutable product type holder with a nested Builder. The value is checked in build() and copied
 * into the final field by the package-private constructor through a static accessor on Builder.
 */
package billing;

/** Parameter class holding a product type. */
public final class ProductTypeParams {

    private final String productType;

    /**
     * Requires a Builder that build() has already checked for a non-null type.
     */
    ProductTypeParams(Builder builder, ProductTypeParamsMarker marker) {
        this.productType = Builder.getProductType(builder);
    }

    /**
     * The new builder's type is null until it is set.
     */
    public static Builder newBuilder() {
        return new Builder(null);
    }


    public final String getProductType() {
        return this.productType;
    }


    public static class Builder {

        private String productType;


        Builder(ProductTypeParamsBuilderMarker marker) {
        }


        static String getProductType(Builder builder) {
            return builder.productType;
        }


        public ProductTypeParams build() {
            // Throws IllegalArgumentException when no type was set; any non-null string, including
            // an empty one, is accepted.
            if (productType == null) {
                throw new IllegalArgumentException("Product type must be set");
            } else {
                return new ProductTypeParams(this, null);
            }
        }


        /**
         * Overwrites any earlier value and returns this builder, so calls can be chained.
         */
        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

    }
}
