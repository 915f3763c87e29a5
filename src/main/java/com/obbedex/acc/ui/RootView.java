/*
 * A ConstraintLayout that passes every configuration change, after the default handling, to one
 * optional listener. setConfigurationListener replaces any earlier listener, and null stops
 * forwarding. ConfigurationListener is package-private, so only classes in this package can
 * implement it.
 */
package com.obbedex.acc.ui;

import android.content.Context;
import android.content.res.Configuration;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.util.AttributeSet;

public class RootView extends ConstraintLayout {
    private ConfigurationListener configurationListener;

    public RootView(Context context) {
        super(context);
    }

    public RootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Skipped when no listener is set.
        if (configurationListener != null) {
            configurationListener.onConfigurationChanged(newConfig);
        }
    }

    public void setConfigurationListener(ConfigurationListener configurationListener) {
        this.configurationListener = configurationListener;
    }

    interface ConfigurationListener {
        void onConfigurationChanged(Configuration configuration);
    }
}
