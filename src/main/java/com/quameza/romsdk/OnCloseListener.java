/*
 * Reports a close either through onClosed or through onFailure with a Boost status.
 */
package com.quameza.romsdk;

import androidx.annotation.Nullable;

public interface OnCloseListener {


    void onClosed();

    void onFailure(RomSdkCode.Boost status, @Nullable String msg);
}
