/*
 * Builds billing log messages with nested builders: a result log that is wrapped in an event
 * together with a product count, and a separate event carrying only a response code.
 */
package billing;

import com.android.billingclient.api.d_2;
import com.google.android.gms.internal.play_billing.e3;
import com.google.android.gms.internal.play_billing.f3;
import com.google.android.gms.internal.play_billing.i3;
import com.google.android.gms.internal.play_billing.j3;
import com.google.android.gms.internal.play_billing.l3;
import com.google.android.gms.internal.play_billing.n3;

/** Helper methods that build billing event objects. */
public abstract class BillingEvents {

    /**
     * Two values are read from the billing result and copied into the inner log builder along with
     * the event type. That builder is then nested in the outer event, the product count is added,
     * and the result is built.
     */
    public static f3 createBillingEvent(int type,
                                        int numProducts, d_2 billingResult) {
        e3 eventBuilder = f3.w();
        l3 logBuilder = n3.w();
        logBuilder.k(billingResult.b());

        logBuilder.j(billingResult.a());
        logBuilder.l(type);
        // The inner builder must be filled before it is attached to the outer event.
        eventBuilder.j(logBuilder);
        eventBuilder.k(numProducts);
        // e() completes the builder and returns a general type, hence the cast.
        return (f3) eventBuilder.e();
    }

    /**
     * A standalone event holding only the given code, with no billing result attached.
     */
    public static j3 createResponseCodeEvent(int responseCode) {
        i3 eventBuilder = j3.w();
        eventBuilder.j(responseCode);
        return (j3) eventBuilder.e();
    }

}
