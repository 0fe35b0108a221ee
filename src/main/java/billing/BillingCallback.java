package billing;

import com.android.billingclient.api.d_2;

/** Callback for billing setup and connection events. */
public interface BillingCallback {

    /** Handle the finished setup. */
    void onBillingSetupFinished(d_2 billingResult);

    /** Handle connection failure. */
    void onServiceDisconnected();

}
