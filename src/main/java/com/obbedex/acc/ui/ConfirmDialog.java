/*
 * Shows a non-cancelable, title-less confirmation popup in a system-level window. The content text
 * and confirm label come from constructor arguments. Clicks on both standard buttons go to one
 * listener, which has to tell them apart by view id.
 */
package com.obbedex.acc.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obbedex.acc.R;

public class ConfirmDialog extends Dialog {
    View.OnClickListener listener;

    CharSequence title;
    CharSequence confirmText;


    public ConfirmDialog(@NonNull Context context,
            CharSequence title,
            CharSequence confirmText,
            View.OnClickListener listener) {
        super(context);
        this.title = title;
        this.confirmText = confirmText;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance is closed at once rather than rebuilt from saved state.
        if (savedInstanceState != null) {
            dismiss();
            return;
        }

        final Window window = getWindow();
        if (window != null) {
            // Uses TYPE_SYSTEM_ALERT above API 23 and TYPE_TOAST otherwise, both system-level
            // window types, so the popup does not need an activity window.
            int type = Build.VERSION.SDK_INT > Build.VERSION_CODES.M ?
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT :
                    WindowManager.LayoutParams.TYPE_TOAST;
            window.setType(type);
            // Color 0 is fully transparent, so only the layout's own drawing shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        // Window features must be requested before setContentView, which is why this call comes
        // ahead of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(R.layout.dialog_confirm);
        ((TextView)findViewById(R.id.tv_content)).setText(title);
        ((TextView)findViewById(R.id.tv_confirm)).setText(confirmText);
        ((TextView)findViewById(android.R.id.button1)).setOnClickListener(listener);
        ((TextView)findViewById(android.R.id.button2)).setOnClickListener(listener);
    }


}
