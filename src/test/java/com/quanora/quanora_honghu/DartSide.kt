package com.quanora.quanora_honghu

import android.os.Looper
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** One reply of the app to a Dart call. */
class Reply : MethodChannel.Result {
    var replied = false
    var value: Any? = null
    var notImplemented = false

    override fun success(result: Any?) {
        replied = true
        value = result
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        replied = true
        value = errorCode
    }

    override fun notImplemented() {
        notImplemented = true
    }
}

/** Plays the Dart side: launches the app and talks to it through the engine's messenger. */
class DartSide {
    val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity = controller.get()
    val messenger: BinaryMessenger = activity.flutterEngine.dartExecutor.binaryMessenger
    /** The app's invokeMethod calls, in order. */
    val received = mutableListOf<MethodCall>()
    val events = mutableListOf<Any?>()

    fun call(channel: String, method: String, arguments: Any? = null): Reply {
        val reply = Reply()
        messenger.invokeMethod(channel, method, arguments, reply)
        idle()
        return reply
    }

    fun receive(channel: String) {
        messenger.setDartHandler(channel) { call, result ->
            received += call
            result.success(null)
        }
    }

    fun listen(channel: String) = messenger.listen(channel, null, EventChannel.EventSink { events += it })

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until done() holds, for work that the app does on other threads. */
    fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            idle()
        }
    }
}
