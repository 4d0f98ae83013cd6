// Stands in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no public registry serves.
// Plain stand-in: there is no Alipay app or payment service here, so every payment answers
// unpaid, never paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Answers in the SDK's result-string form with resultStatus 4000 (the order was not paid).
     * The order string is not sent anywhere.
     */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={4000};memo={Alipay is not available on this device};result={}";
    }
}
