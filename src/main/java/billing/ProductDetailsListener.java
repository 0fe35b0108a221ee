package billing;

import com.android.billingclient.api.d_2;

import java.util.List;

/** Product details listener. */
public interface ProductDetailsListener {

    /** Called with the billing result and product details. */
    void onProductDetailsResponse(d_2 billingResult,
                                  List productDetailsList);

}
