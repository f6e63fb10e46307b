/*
 * Builds the privacy dialog from its style and layout, and turns off back-press and outside-touch
 * dismissal.
 */
package com.priletor.remind.ui;

import android.app.Dialog;
import android.content.Context;

import com.priletor.remind.R;

public class DlgPrivacy extends Dialog {
    public DlgPrivacy(Context context) {
        super(context, R.style.PrivacyThemeDialog);
        setContentView(R.layout.dlg_privacy);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
