package billing;

/** Type of the null that marks a package-private constructor in ProductParams. */
final class ProductParamsBuilderMarker {
}
