/*
 * Bridges Dart and the VoiceUtils speech recognizer over "voice_method_channel". Dart can
 * initialise SpeechUtility, start recognition with or without a filePath, and stop it. Each start
 * first registers error and finish listeners on VoiceUtils and then calls setParam. Those
 * listeners call back into Dart on the same channel with FLUTTER_ERROR_VOICE or
 * FLUTTER_FINISH_VOICE. Recognised text itself goes out through VoiceEventChannel, not here.
 */
package com.quanora.quanora_honghu.xunfei

import android.content.Context
import android.util.Log

import com.iflytek.cloud.SpeechUtility

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import kotlin.random.Random

class VoiceMethodChannel(messenger: BinaryMessenger, context: Context) :
    MethodChannel.MethodCallHandler{

    companion object {
        private const val CHANNEL_NAME = "voice_method_channel"

        /**
         * START, STOP, FILE_PATH and VOICE_INIT are handled in onMethodCall, while FINISH and
         * ERROR are only invoked toward Dart. All six names must match the strings used on the
         * Dart side.
         */
        private const val FLUTTER_START_VOICE = "FLUTTER_START_VOICE" //开始录音流
        private const val FLUTTER_STOP_VOICE = "FLUTTER_STOP_VOICE" //停止录音流
        private const val FLUTTER_FILE_PATH = "FLUTTER_FILE_PATH" //存储目录
        private const val FLUTTER_FINISH_VOICE = "FLUTTER_FINISH_VOICE"
        private const val FLUTTER_ERROR_VOICE = "FLUTTER_ERROR_VOICE"
        private const val FLUTTER_VOICE_INIT = "FLUTTER_VOICE_INIT"
    }

    private lateinit var mContext: Context
    private lateinit var mChannel: MethodChannel

    init {
        initChannel(messenger);
        mContext = context
    }

    private fun initChannel(messenger: BinaryMessenger) {
        mChannel = MethodChannel(messenger, CHANNEL_NAME)
        mChannel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val methodName = call.method
        Log.d("TAG", "--------------------methodName：" + methodName)
        when (methodName) {
            FLUTTER_START_VOICE -> {
                // 订阅结果
                //设置录音配置
                val VoiceText = call.argument<String>("VoiceText")
                // The error and finish listeners are set before setParam, so its errors reach
                // Dart, and replaced on every start call.
                VoiceUtils.setOnVoiceErrorListener { s: String -> voiceErrorData(s) }

                VoiceUtils.setOnVoiceFinishListener { voiceFinishData() }

                // setParam receives VoiceText even when it is null. The reply goes to Dart as soon
                // as setParam returns; the end of recognition is reported later through the finish
                // listener.
                VoiceUtils.setParam(mContext, VoiceText)
                result.success(null)
            }
            FLUTTER_VOICE_INIT -> {
                try {
                    // Both a null return and a thrown Exception are replied as false, so Dart
                    // receives a Boolean in every case.
                    val speechUtility = SpeechUtility.createUtility(mContext, "appid=YOUR_IFLYTEK_APP_ID")

                    if (speechUtility != null) {
                        Log.d("voice_debug", "SpeechUtility 初始化成功")
                        result.success(true)
                    } else {
                        Log.e("voice_debug", "SpeechUtility 初始化返回 null")
                        result.success(false)
                    }
                } catch (e: Exception) {
                    Log.e("voice_debug", "SpeechUtility 初始化异常: ${e.message}")
                    result.success(false)
                }
            }
            FLUTTER_FILE_PATH -> {
                val VoiceText = call.argument<String>("VoiceText")
                val filePath = call.argument<String>("filePath")
                Log.e("TAG", "--------------------filePath：$filePath")
                // Same setup as FLUTTER_START_VOICE plus filePath, with the same listeners.
                VoiceUtils.setOnVoiceErrorListener { s: String -> voiceErrorData(s) }

                VoiceUtils.setOnVoiceFinishListener { voiceFinishData() }

                // filePath may also be null here. It is passed on unchecked, together with
                // VoiceText.
                VoiceUtils.setParam(mContext, VoiceText, filePath)
                result.success(null)
            }
            FLUTTER_STOP_VOICE -> {
                VoiceUtils.stopListener()
                result.success(null)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    /** 请求错误数据回调 */
    private fun voiceErrorData(error: String) {
        // 发送消息
        val sendMap: MutableMap<String, String?> = LinkedHashMap()
        // Dart receives a map with the single key "error". The reply callbacks below only log, so
        // a failure on the Dart side goes no further.
        sendMap["error"] = error
        mChannel.invokeMethod(FLUTTER_ERROR_VOICE, sendMap, object : MethodChannel.Result {
            override fun success(o: Any?) {
                Log.d("TAG", "$o")
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                Log.d("TAG", "errorCode：" + errorCode +
                        " --- errorMessage：" + errorMessage +
                        " --- errorDetails：" + errorDetails)
            }

            override fun notImplemented() {
                Log.d("TAG", "notImplemented")
            }
        })
    }

    /** 接收完成数据回调 */
    private fun voiceFinishData() {
        // The value from getCurrentAudioInfo is passed unchanged as the call's arguments, so it
        // must be a type that Flutter's standard message codec can encode.
        val audioInfo = VoiceUtils.getCurrentAudioInfo()
        Log.d("voice_debug", "voiceFinishData audioInfo: $audioInfo")
        mChannel.invokeMethod(FLUTTER_FINISH_VOICE, audioInfo, object : MethodChannel.Result {
            override fun success(result: Any?) {
                Log.d("voice_debug", "FLUTTER_FINISH_VOICE success: $result")
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                Log.d("voice_debug", "errorCode：" + errorCode +
                        " --- errorMessage：" + errorMessage +
                        " --- errorDetails：" + errorDetails)
            }

            override fun notImplemented() {
                Log.d("voice_debug", "notImplemented")
            }
        })
    }

    /**
     * Each read calls random again, so it gives a fresh value from 0 to 100 inclusive.
     */
    private val randomV: Int
        get() = (0..100).random(Random)

}
