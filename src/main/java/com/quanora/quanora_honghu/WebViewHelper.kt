/*
 * Exposes a method channel through which Dart can switch WebViews under the activity's content
 * view to software rendering and read the current WebView provider's version. registerWith binds
 * the handler to the context it is given. The disable call walks the view tree recursively, and
 * the version call returns a two-line string.
 */
package com.quanora.quanora_honghu

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

object WebViewHelper {
    private const val CHANNEL_NAME = "com.quanora.quanora_honghu/webview_helper"

    fun registerWith(flutterEngine: FlutterEngine, context: Context) {
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL_NAME)
            .setMethodCallHandler { call: MethodCall, result: MethodChannel.Result ->
                when (call.method) {
                    "disableHardwareAcceleration" -> {
                        try {
                            // If the context is not an Activity or no content view is found,
                            // nothing is changed, but the call still reports true.
                            val activity = context as? Activity
                            activity?.window?.findViewById<View>(android.R.id.content)?.let { rootView ->
                                disableHardwareAccelerationForWebView(rootView)
                            }
                            result.success(true)
                        } catch (e: Exception) {
                            result.error("ERROR", e.message, null)
                        }
                    }
                    "getWebViewVersion" -> {
                        result.success(getWebViewVersion(context))
                    }
                    else -> result.notImplemented()
                }
            }
    }

    /**
     * The walk is depth-first: a WebView gets a software layer, and because WebView is itself a
     * ViewGroup its children are visited too.
     */
    private fun disableHardwareAccelerationForWebView(view: View) {
        if (view is WebView) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            Log.d("WebViewHelper", "Disabled hardware acceleration for WebView")
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                disableHardwareAccelerationForWebView(view.getChildAt(i))
            }
        }
    }

    private fun getWebViewVersion(context: Context): String {
        return try {
            // When no package is returned, both fields read unknown, giving "WebView: unknown" and
            // "Package: unknown" on two lines; an exception yields an "Error:" string rather than
            // a channel error.
            val current = WebView.getCurrentWebViewPackage()
            val version = current?.versionName ?: "unknown"
            val pkg = current?.packageName ?: "unknown"
            "WebView: $version\nPackage: $pkg"
        } catch (e: Exception) {
            "Error: ${e.message}"
        }
    }
}
