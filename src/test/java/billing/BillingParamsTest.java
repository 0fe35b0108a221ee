/*
 * Checks that each billing builder hands the one value set on it through build() to the matching
 * getter, and that build() throws IllegalArgumentException while that value is unset.
 */
package billing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BillingParamsTest {

    @Test
    public void buildersCarryTheirValues() {
        assertEquals("inapp", ProductParams.newBuilder().setProductType("inapp").build().getProductType());
        assertEquals("subs", ProductTypeParams.newBuilder().setProductType("subs").build().getProductType());
        assertEquals("token", PurchaseParams.newBuilder().setPurchaseToken("token").build().getPurchaseToken());
    }

    /**
     * Each refusal case calls build() straight after newBuilder(), so no setter has run.
     */
    @Test(expected = IllegalArgumentException.class)
    public void aProductWithoutTypeIsRefused() {
        ProductParams.newBuilder().build();
    }

    @Test(expected = IllegalArgumentException.class)
    public void aProductTypeWithoutTypeIsRefused() {
        ProductTypeParams.newBuilder().build();
    }

    @Test(expected = IllegalArgumentException.class)
    public void aPurchaseWithoutTokenIsRefused() {
        PurchaseParams.newBuilder().build();
    }
}
