/*
 * Stand-in for the Alipay payment SDK's PayTask (not served here). It charges nothing and
 * answers every order unpaid: resultStatus "6001" (user cancelled). Only a test's own call to
 * setPaidForTest(true) makes it answer "9000" (paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean sPaidForTest = false;

    public PayTask(Activity activity) {
    }

    /** Tests only: answer the following orders as paid (true) or unpaid (false). */
    public static void setPaidForTest(boolean paid) {
        sPaidForTest = paid;
    }

    /** Blocks like the real SDK, so callers run it off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        // The map carries only resultStatus, while the real SDK's also has result and memo
        // entries.
        result.put("resultStatus", sPaidForTest ? "9000" : "6001");
        return result;
    }
}
