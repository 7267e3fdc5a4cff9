/*
 * Wraps the iFlytek SpeechRecognizer in a singleton that runs cloud dictation from the microphone
 * or from an audio file and reports progress through caller-supplied callbacks. A caller registers
 * callbacks, then calls one of the setParam overloads. Each overload resets the per-session state,
 * creates the recognizer on first use, applies the dictation parameters and starts listening with
 * the shared mRecognizerListener. That listener hands each result to printResult, which merges
 * numbered segments into mIatResults and reports the full text so far. The finishSent flag is
 * shared by stopListener and printResult, so a session stopped by the caller does not fire
 * onVoiceFinish again when its last result arrives.
 */
package com.quanora.quanora_honghu.xunfei

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.iflytek.cloud.ErrorCode
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

/**
 * 语音识别工具类
 * 封装讯飞语音识别SDK，提供简洁的语音识别功能
 */
object VoiceUtils {
    private const val TAG = "bear..cheche"

    // 语音识别回调
    var onVoiceStart: (() -> Unit)? = null
    var onVoiceFinish: (() -> Unit)? = null
    var onVoiceError: ((String) -> Unit)? = null
    /**
     * Receives the currentParam tag, the concatenated text of all segments so far, and whether
     * this result is the last of the session.
     */
    private var onVoiceResult: ((String, String, Boolean) -> Unit)? = null // (param, partialText, isLast)
    
    // SDK 是否已成功初始化
    private var isSdkInitialized = false
    // SDK 初始化状态回调
    private var onInitialized: ((Boolean) -> Unit)? = null
    
    /**
     * Echoed back unchanged with every result; a null argument to setParam becomes the text "null"
     * through toString.
     */
    private var currentParam: String = ""
    // 本次识别是否已触发结束回调，停止和最后结果只触发一次
    private var finishSent = false
    /**
     * Segment text keyed by the result's "sn" value; insertion order makes concatenation follow
     * arrival order, and a replaced range is removed before its new segment is appended at the
     * end.
     */
    private val mIatResults = LinkedHashMap<String, String>()
    
    // 听写对象
    var mIat: SpeechRecognizer? = null
    /**
     * Passed as ENGINE_TYPE by both setParam overloads.
     */
    val mEngineType = "cloud"
    
    // 音频保存路径（动态生成）
    private var currentAudioSavePath: String? = null
    
    // 音频格式和采样率配置
    private val currentAudioFormat = "pcm"  // 默认使用PCM格式
    /**
     * These values only feed getCurrentAudioInfo and the sample_rate parameter; the saved file
     * name always ends in .pcm whatever currentAudioFormat says.
     */
    private val currentSampleRate = 16000   // 默认采样率16kHz
    private val currentChannels = 1         // 默认单声道
    private val currentBitsPerSample = 16   // 默认16位
    
    /**
     * 设置语音识别开始回调
     */
    fun setOnVoiceStartListener(onVoiceStartListener: () -> Unit) {
        onVoiceStart = onVoiceStartListener
    }
    
    /**
     * 设置语音识别结束回调
     */
    fun setOnVoiceFinishListener(onVoiceFinishListener: () -> Unit) {
        onVoiceFinish = onVoiceFinishListener
    }
    
    /**
     * 设置语音识别错误回调
     */
    fun setOnVoiceErrorListener(onVoiceErrorListener: (String) -> Unit) {
        onVoiceError = onVoiceErrorListener
    }
    
    /**
     * 设置语音识别结果回调
     */
    fun setOnVoiceResultListener(onVoiceResultListener: (String, String, Boolean) -> Unit) {
        onVoiceResult = onVoiceResultListener
    }
    
    /**
     * 获取当前音频相关信息
     */
    fun getCurrentAudioInfo(): Map<String, Any?> {
        // audioFilePath stays null until the microphone setParam has run; the file overload never
        // changes it, so it keeps the last microphone session's path.
        return mapOf(
            "audioFilePath" to currentAudioSavePath,
            "audioFormat" to currentAudioFormat,
            "sampleRate" to currentSampleRate,
            "channels" to currentChannels,
            "bitsPerSample" to currentBitsPerSample
        )
    }
    
    /**
     * 创建音频保存路径
     */
    private fun createAudioSavePath(context: Context): String {
        // 使用应用内部缓存目录
        val cacheDir = context.cacheDir
        val audioDir = File(cacheDir, "ifly_voice")
        
        // 确保目录存在
        if (!audioDir.exists()) {
            audioDir.mkdirs()
        }
        
        // 使用时间戳确保文件名唯一性
        val timestamp = System.currentTimeMillis()
        // One file per millisecond of the call, e.g. timestamp 123456 gives voice_123456.pcm under
        // cacheDir/ifly_voice.
        val audioFileName = "voice_${timestamp}.pcm"
        val audioFile = File(audioDir, audioFileName)
        
        val path = audioFile.absolutePath
        Log.d(TAG, "创建音频保存路径: $path")
        return path
    }
    
    /**
     * Raw parameter keys passed to setParameter alongside the SpeechConstant ones.
     */
    private const val PARAM_ASR_AUDIO_PATH = "asr_audio_path"
    private const val PARAM_SAMPLE_RATE = "sample_rate"


    
    /**
     * 停止语音识别 (mIat)
     */
    fun stopListener() {
        Log.d(TAG, "stopListener isListening=${mIat?.isListening}")
        // onVoiceFinish only fires when a session was actually listening. The isLast result that
        // follows does not fire it again.
        if (mIat?.isListening == true) {
            mIat?.stopListening()
            // Set before the callback so that printResult, on the final isLast result, skips its
            // own onVoiceFinish for this session.
            finishSent = true
            onVoiceFinish?.invoke()
        } 
    }
    
    /**
     * 停止语音识别但不显示提示 (mIat)
     */
    fun stopListenerNoToast() {
        // Leaves finishSent untouched and fires nothing, so the session's final isLast result
        // still triggers onVoiceFinish in printResult.
        if (mIat?.isListening == true) {
            mIat?.stopListening()
        }
    }
    
    /**
     * 销毁语音识别实例，释放资源
     */
    private fun destroyRecognizer() {
        try {
            mIat?.let {
                if (it.isListening) { it.stopListening() }
                it.destroy()
                Log.d(TAG, "已销毁旧的 SpeechRecognizer 实例")
            }
        } catch (e: Exception) {
            Log.e(TAG, "销毁 SpeechRecognizer 异常: ${e.message}")
        }
        // 置空引用
        mIat = null
    }
    
    /**
     * 识别参数设置
     */
    fun setParam(context: Context, str: String?) {
        // A new audio path is created before any check, so it changes even when recognizer
        // creation then fails.
        currentParam = str.toString()
        
        // 创建音频保存路径
        currentAudioSavePath = createAudioSavePath(context)
        
        // Cancelling a running session keeps its late results out of the mIatResults cleared just
        // below.
        if (mIat?.isListening == true) {
            mIat?.cancel()
        }
        
        // Each session starts with empty text and may fire onVoiceFinish once.
        mIatResults.clear()
        finishSent = false
        
        // 初始化识别对象，并等待 SDK 初始化回调
        if (mIat == null) {
            // The recognizer is created once and reused by both overloads; only this overload's
            // init callback sets isSdkInitialized and notifies onInitialized.
            mIat = SpeechRecognizer.createRecognizer(context) { code ->
                if (code != ErrorCode.SUCCESS) {
                    Log.e(TAG, "SpeechRecognizer 初始化失败，错误码：$code")
                    onVoiceError?.invoke(
                        "初始化失败，错误码：$code,请点击网址https://www.xfyun.cn/document/error-code查询解决方案"
                    )
                    onInitialized?.invoke(false)
                } else {
                    Log.d(TAG, "SpeechRecognizer 初始化成功")
                    isSdkInitialized = true
                    onInitialized?.invoke(true)
                }
            }
        }
        
        // Stops before any parameter is set or listening starts, reporting through onVoiceError.
        if (mIat == null) {
            Log.e(TAG, "createRecognizer 返回 null，SDK 可能未初始化")
            onVoiceError?.invoke("语音识别引擎创建失败，请确认SDK已正确初始化")
            return
        }
        
        mIat?.setParameter(SpeechConstant.CLOUD_GRAMMAR, null)
        mIat?.setParameter(SpeechConstant.SUBJECT, null)
        mIat?.setParameter(SpeechConstant.RESULT_TYPE, "json")
        
        mIat?.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType)
        mIat?.setParameter(SpeechConstant.LANGUAGE, "zh_cn")
        mIat?.setParameter(SpeechConstant.ACCENT, "mandarin")
        // Front and back silence thresholds are both given the same value.
        mIat?.setParameter(SpeechConstant.VAD_BOS, "10000")
        mIat?.setParameter(SpeechConstant.VAD_EOS, "10000")
        mIat?.setParameter("asr_ptt", "1")
        mIat?.setParameter(SpeechConstant.DOMAIN, "iat")
        // Pairs with the pgs "rpl" and rg handling in printResult, which replaces earlier
        // segments.
        mIat?.setParameter("asr_dwa", "wpgs")
        
        // 设置采样率
        mIat?.setParameter(PARAM_SAMPLE_RATE, currentSampleRate.toString())
        
        // 设置音频保存路径
        mIat?.setParameter(PARAM_ASR_AUDIO_PATH, currentAudioSavePath)
        
        Log.d(TAG, "设置音频保存路径: $currentAudioSavePath")
        
        try {
            // A code other than SUCCESS is reported, and so is any exception thrown while
            // starting.
            val code = mIat?.startListening(mRecognizerListener)
            if (code != ErrorCode.SUCCESS) {
                Log.e(TAG, "startListening 失败，错误码：$code")
                onVoiceError?.invoke("识别启动失败,错误码：$code,请点击网址https://www.xfyun.cn/document/error-code查询解决方案")
            } else {
                Log.d(TAG, "开始语音识别")
            }
        } catch (e: Exception) {
            Log.e(TAG, "startListening 异常: ${e.message}")
            onVoiceError?.invoke("语音识别启动异常: ${e.message}")
        }
    }
    
    /**
     * 带文件路径的参数设置
     */
    fun setParam(context: Context, str: String?, filePath: String?) {
        Log.d(TAG, "setParam with filePath: $filePath")
        // Unlike the microphone overload, this one cancels before resetting state and leaves
        // currentAudioSavePath alone.
        if (mIat?.isListening == true) {
            mIat?.cancel()
        }
        
        currentParam = str.toString()
        mIatResults.clear()
        finishSent = false
        
        // 初始化识别对象
        if (mIat == null) {
            // This init callback only reports failure; it neither sets isSdkInitialized nor calls
            // onInitialized.
            mIat = SpeechRecognizer.createRecognizer(context) { code ->
                if (code != ErrorCode.SUCCESS) {
                    Log.e(TAG, "SpeechRecognizer(fileMode) 初始化失败，错误码：$code")
                    onVoiceError?.invoke("初始化失败，错误码：$code,请点击网址https://www.xfyun.cn/document/error-code查询解决方案")
                }
            }
        }
        
        if (mIat == null) {
            Log.e(TAG, "createRecognizer(fileMode) 返回 null，SDK 可能未初始化")
            onVoiceError?.invoke("语音识别引擎创建失败，请确认SDK已正确初始化")
            return
        }
        
        mIat?.setParameter(SpeechConstant.CLOUD_GRAMMAR, null)
        mIat?.setParameter(SpeechConstant.SUBJECT, null)
        mIat?.setParameter(SpeechConstant.RESULT_TYPE, "json")
        mIat?.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType)
        mIat?.setParameter(SpeechConstant.LANGUAGE, "zh_cn")
        mIat?.setParameter(SpeechConstant.ACCENT, "mandarin")
        mIat?.setParameter(SpeechConstant.VAD_BOS, "10000")
        mIat?.setParameter(SpeechConstant.VAD_EOS, "10000")
        mIat?.setParameter("asr_ptt", "1")
        mIat?.setParameter(SpeechConstant.DOMAIN, "iat")
        mIat?.setParameter("asr_dwa", "wpgs")
        // Makes the recognizer take audio from the writeAudio calls below instead of the
        // microphone.
        mIat?.setParameter(SpeechConstant.AUDIO_SOURCE, "-1")

        
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面
        try {
            // On failure it returns early, so the file is never opened.
            val code = mIat?.startListening(mRecognizerListener)
            if (code != ErrorCode.SUCCESS) {
                onVoiceError?.invoke("识别失败,错误码：$code,请点击网址https://www.xfyun.cn/document/error-code查询解决方案")
                Log.e(TAG, "startListening(fileMode) 失败，错误码：$code")
                return
            }
        } catch (e: Exception) {
            Log.e(TAG, "startListening(fileMode) 异常: ${e.message}")
            onVoiceError?.invoke("语音识别启动异常: ${e.message}")
            return
        }
        
        // 读取音频流并识别
        try {
            val audioFile = File(filePath)
            FileInputStream(audioFile).use { audioStream ->
                val buffer = ByteArray(1280)
                var len: Int
                while (audioStream.available() > 0) {
                    len = audioStream.read(buffer)
                    mIat?.writeAudio(buffer, 0, len)
                }
            }
            // Ends the audio input so the final isLast result comes back through the listener;
            // with finishSent still false, printResult then fires onVoiceFinish.
            mIat?.stopListening()
        } catch (e: IOException) {
            // The session is cancelled so it does not wait for audio that will never come.
            mIat?.cancel()
            Log.e(TAG, "读取音频流失败: ${e.message}")
            onVoiceError?.invoke("读取音频流失败")
        }
    }
    
    /**
     * 识别监听
     */
    private val mRecognizerListener = object : RecognizerListener {
        override fun onBeginOfSpeech() {
            Log.d(TAG, "onBeginOfSpeech 开始说话")
            onVoiceStart?.invoke()
        }
        
        // Only the description is forwarded; finishSent and onVoiceFinish are not touched.
        override fun onError(error: SpeechError) {
            Log.d(TAG, "onError errorCode=${error.errorCode}, errorDesc=${error.errorDescription}")
            // 向上报告错误
            onVoiceError?.invoke(error.errorDescription)
        }
        
        override fun onEndOfSpeech() {
            Log.d(TAG, "onEndOfSpeech 检测到语音尾端点")
        }
        
        override fun onResult(results: RecognizerResult, isLast: Boolean) {
            Log.d(TAG, "onResult isLast=$isLast")
            printResult(results, isLast)
        }
        
        override fun onVolumeChanged(volume: Int, data: ByteArray) {
            Log.d(TAG, "onVolumeChanged volume=$volume")
        }
        
        override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {
            Log.d(TAG, "onEvent eventType=$eventType")
        }
    }
    
    private fun printResult(results: RecognizerResult, isLast: Boolean) {
        // Text for this segment; sn, pgs and rg are read separately from the same JSON below.
        val text = JsonParser.parseIatResult(results.resultString)
        var sn: String? = ""
        var pgs: String? = ""
        var rg: String? = ""
        // If parsing fails, sn, pgs and rg stay empty, so the text is stored under the key "" and
        // no replacement happens.
        try {
            val resultJson = JSONObject(results.resultString)
            sn = resultJson.optString("sn")
            pgs = resultJson.optString("pgs")
            rg = resultJson.optString("rg")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        
        // 动态修正：替换 rg 指定范围内的已有结果
        if (pgs == "rpl") {
            // An rg such as "[2,3]" becomes begin 2 and end 3, and segments "2" and "3" are
            // removed, both ends included.
            val strs = rg?.replace("[", "")?.replace("]", "")?.split(",")?.toTypedArray()
            val begin = strs?.get(0)?.toInt()
            val end = strs?.get(1)?.toInt()
            if (begin != null && end != null) {
                for (i in begin..end) {
                    mIatResults.remove("" + i)
                }
            }
        }
        // Example: with {1:a, 2:b, 3:c}, segment 4 with text "X", pgs "rpl" and rg [2,3] leaves
        // {1:a, 4:X}, reported as "aX"; reusing an existing sn overwrites that entry in place.
        sn?.let { mIatResults.put(it, text) }
        
        val resultBuffer = StringBuffer()
        for (key in mIatResults.keys) {
            resultBuffer.append(mIatResults[key])
        }
        
        Log.d(TAG, "识别结果: $resultBuffer, isLast=$isLast")
        
        // 更新UI回调（实时更新）
        onVoiceResult?.invoke(currentParam, resultBuffer.toString(), isLast)
        
        // 如果isLast为true，表示识别已完成，触发结束回调
        if (isLast && !finishSent) {
            // Skipped when stopListener already invoked onVoiceFinish for this session.
            Log.d(TAG, "识别完成，触发onVoiceFinish")
            // Fires once per session unless stopListener already did.
            onVoiceFinish?.invoke()
        }
    }
}
