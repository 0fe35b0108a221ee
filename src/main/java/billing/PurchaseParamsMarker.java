package billing;

/** Type of the null that marks a package-private constructor in PurchaseParams. */
final class PurchaseParamsMarker {
}
