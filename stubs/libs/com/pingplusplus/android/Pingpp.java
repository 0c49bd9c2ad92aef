// Stand-in for the Ping++ Android SDK (com.pingplusplus.android.Pingpp): no payment app is
// reached, so a payment ends unpaid ("fail" for a charge that is not a JSON object, else "cancel")
// unless a test sets the next result with setNextResultForTest.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.google.gson.JsonParser;

import java.lang.reflect.Method;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 0x1a2b;
    private static volatile String nextResult;

    /** The next createPayment answers this pay_result ("success", "fail", "cancel", "invalid"). */
    public static void setNextResultForTest(String result) {
        nextResult = result;
    }

    /** Delivers onActivityResult(REQUEST_CODE_PAYMENT, RESULT_OK, {pay_result,...}) on the main thread. */
    public static void createPayment(final Activity activity, String charge) {
        String result = nextResult;
        nextResult = null;
        if (result == null) {
            result = isJsonObject(charge) ? "cancel" : "fail";
        }
        final Intent data = new Intent();
        data.putExtra("pay_result", result);
        data.putExtra("error_msg", "success".equals(result) ? "" : "fail".equals(result) ? "invalid_charge" : "user_cancelled");
        data.putExtra("extra_msg", "");
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    private static boolean isJsonObject(String charge) {
        try {
            return charge != null && new JsonParser().parse(charge).isJsonObject();
        } catch (Exception e) {
            return false;
        }
    }
}
