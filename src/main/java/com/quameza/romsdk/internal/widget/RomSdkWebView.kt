/*
 * A WebView whose context is passed through WebContextWrapper.wrap before the WebView superclass
 * receives it.
 */
package com.quameza.romsdk.internal.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import util.WebContextWrapper

public class RomSdkWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(WebContextWrapper.wrap(context), attrs)
