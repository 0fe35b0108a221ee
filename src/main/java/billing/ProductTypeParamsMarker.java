package billing;

/** Type of the null that marks a package-private constructor in ProductTypeParams. */
final class ProductTypeParamsMarker {
}
