/*
 * Shows short or long toasts through the application context, so code with no Activity can raise
 * them; calls must come from a thread with a looper, normally the main thread.
 */
package com.priletor.remind.utils;

import android.widget.Toast;

import com.priletor.remind.AppController;

/*
* 提示
* */
public class ToastUtil {

    public static void ShowText(String text) {
        Toast.makeText(AppController.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public static void ShowTextLong(String text) {
        Toast.makeText(AppController.getInstance(), text, Toast.LENGTH_LONG).show();
    }
}
