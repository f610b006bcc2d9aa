// Stand-in for the Alipay SDK's PayTask (a billing service: not rebuilt). Every payment answers
// unpaid: cancelled by the user, resultStatus 6001.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    static final String CANCELLED = "resultStatus={6001};result={};memo={用户取消}";

    public PayTask(Activity activity) {
    }

    /** Answers at once; the callers run it off the main thread. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return CANCELLED;
    }
}
