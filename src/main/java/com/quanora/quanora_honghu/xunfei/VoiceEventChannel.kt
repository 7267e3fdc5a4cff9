package com.quanora.quanora_honghu.xunfei

import android.content.Context

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel

class VoiceEventChannel(messenger: BinaryMessenger, context: Context) :
    EventChannel.StreamHandler{

    companion object {
        private const val CHANNEL_NAME = "voice_event_channel"
    }

    private lateinit var mChannel: EventChannel

    init {
        initChannel(messenger)
    }

    private fun initChannel(messenger: BinaryMessenger) {
        mChannel = EventChannel(messenger, CHANNEL_NAME)
        mChannel.setStreamHandler(this)
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        // Each onListen replaces the VoiceUtils result listener; every result is pushed as
        // param + partialText in one event, and isLast is not sent.
        VoiceUtils.setOnVoiceResultListener{ param, partialText, isLast ->
            if (events != null) {
                events.success(param+partialText);
            }
        }
    }

    override fun onCancel(arguments: Any?) {
    }

}
