/*
 * Checks the webview helper channel. disableHardwareAcceleration must find a WebView nested two
 * layouts deep in the content view and give it a software layer. getWebViewVersion must report the
 * current WebView package's version and name, with unknown for both when no package is set.
 */
package com.quanora.quanora_honghu

import android.content.pm.PackageInfo
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class WebViewHelperTest {
    private val channel = "com.quanora.quanora_honghu/webview_helper"
    private val dart = DartSide()

    @Test
    fun nestedWebViewGetsASoftwareLayer() {
        // The WebView sits below the content root's direct children, so the helper has to reach
        // into the view tree.
        val webView = WebView(dart.activity)
        dart.activity.setContentView(FrameLayout(dart.activity).apply {
            addView(LinearLayout(dart.activity).apply { addView(webView) })
        })

        assertEquals(true, dart.call(channel, "disableHardwareAcceleration").value)
        assertEquals(View.LAYER_TYPE_SOFTWARE, webView.layerType)
    }

    @Test
    fun webViewVersion() {
        assertEquals("WebView: unknown\nPackage: unknown", dart.call(channel, "getWebViewVersion").value)

        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.google.android.webview"; versionName = "120.0" })
        assertEquals("WebView: 120.0\nPackage: com.google.android.webview", dart.call(channel, "getWebViewVersion").value)
    }
}
