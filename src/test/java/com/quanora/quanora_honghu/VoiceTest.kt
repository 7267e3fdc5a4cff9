/*
 * Drives the app's voice channel under Robolectric against an SDK whose licence is always refused.
 * CloudRecognizer records the listener and each written audio length. behindTheLicence places it
 * in VoiceUtils.mIat so the app gets a working engine. The tests push hand-built results through
 * the recorded listener. They then check the calls the app sends back on voice_method_channel, the
 * text events on voice_event_channel, and the recognizer's parameters and listening state.
 */
package com.quanora.quanora_honghu

import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechRecognizer
import com.quanora.quanora_honghu.xunfei.VoiceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The test's own recognizer, behind the licence: it records the listener and the written audio. */
class CloudRecognizer : SpeechRecognizer() {
    /**
     * Set by startListening so a test can hand results to the app's listener, since the recognizer
     * sends none by itself.
     */
    var listener: RecognizerListener? = null
    /**
     * Length of each writeAudio call, in order; tests check their sum and their largest piece.
     */
    val pieces = mutableListOf<Int>()

    override fun startListening(listener: RecognizerListener): Int {
        this.listener = listener
        return super.startListening(listener)
    }

    override fun writeAudio(buffer: ByteArray, offset: Int, length: Int): Int {
        pieces += length
        return super.writeAudio(buffer, offset, length)
    }
}

@RunWith(RobolectricTestRunner::class)
class VoiceTest {
    private val channel = "voice_method_channel"
    private val dart = DartSide().apply { receive(channel) }

    /**
     * createRecognizer here reports a refused licence and gives null, so the test puts its own
     * recognizer where the app looks for one.
     */
    private fun behindTheLicence() = CloudRecognizer().also { VoiceUtils.mIat = it }

    private fun received(method: String) = dart.received.filter { it.method == method }

    /**
     * Each result holds the given word and then a word whose first candidate is 。. The expected
     * events show that only first candidates are used, so result(1, "今天") reads as 今天。; correction
     * may add the pgs and rg fields.
     */
    private fun result(sn: Int, word: String, last: Boolean = false, correction: String = "") =
        RecognizerResult("""{"sn":$sn,"ls":$last,$correction"ws":[{"cw":[{"w":"$word"}]},{"cw":[{"w":"。"},{"w":"？"}]}]}""")

    @Test
    fun licenceIsRefused() {
        // With no recognizer and no error callback, init must answer false.
        VoiceUtils.mIat = null
        VoiceUtils.onVoiceError = null
        assertEquals(false, dart.call(channel, "FLUTTER_VOICE_INIT").value)

        for (method in listOf("FLUTTER_FILE_PATH", "FLUTTER_START_VOICE")) {
            dart.received.clear()
            dart.call(channel, method, mapOf("VoiceText" to "t", "filePath" to "/no/such.pcm"))
            // Both calls, made without an engine, must report the engine-creation error back on
            // the voice channel.
            val error = received("FLUTTER_ERROR_VOICE").last().argument<String>("error")!!
            assertTrue(error, error.startsWith("语音识别引擎创建失败"))
        }
        assertTrue(dart.call(channel, "FLUTTER_UNKNOWN").notImplemented)
    }

    @Test
    fun resultsReachTheEventListenerWithCorrections() {
        val recognizer = behindTheLicence()
        dart.listen("voice_event_channel")
        dart.call(channel, "FLUTTER_START_VOICE", mapOf("VoiceText" to "VT"))
        // Starting a session must ask for JSON results, the form that result() builds.
        assertEquals("json", recognizer.getParameter(SpeechConstant.RESULT_TYPE))

        recognizer.listener!!.onResult(result(1, "今天"), false)
        recognizer.listener!!.onResult(result(2, "天汽"), false)
        // No finish call may come before the last result.
        assertTrue(received("FLUTTER_FINISH_VOICE").isEmpty())
        recognizer.listener!!.onResult(result(3, "天气", true, "\"pgs\":\"rpl\",\"rg\":\"[2,2]\","), true)

        // Each event is the VoiceText prefix plus all sentences so far. Because of pgs rpl with rg
        // [2,2], the third result replaces sentence 2 instead of being appended, giving VT今天。天气。.
        assertEquals(listOf("VT今天。", "VT今天。天汽。", "VT今天。天气。"), dart.events)
        val info = received("FLUTTER_FINISH_VOICE").single().arguments as Map<*, *>
        val voiceDir = File(RuntimeEnvironment.getApplication().cacheDir, "ifly_voice").absolutePath
        assertTrue(info["audioFilePath"] as String, (info["audioFilePath"] as String).startsWith(voiceDir))
        // The finish call carries the recorded audio's path under the cache folder ifly_voice, and
        // its format of 16 kHz mono 16-bit PCM.
        assertEquals(listOf("pcm", 16000, 1, 16), listOf(info["audioFormat"], info["sampleRate"], info["channels"], info["bitsPerSample"]))
    }

    @Test
    fun filePathFeedsTheFileInPiecesAndStops() {
        val recognizer = behindTheLicence()
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "voice.pcm").apply { writeBytes(ByteArray(3000)) }

        dart.call(channel, "FLUTTER_FILE_PATH", mapOf("VoiceText" to "t", "filePath" to file.path))

        // File input must set the audio source to -1. It must write all 3000 bytes in pieces of at
        // most 1280, such as 1280 + 1280 + 440, and then stop listening.
        assertEquals("-1", recognizer.getParameter(SpeechConstant.AUDIO_SOURCE))
        assertEquals(3000, recognizer.pieces.sum())
        assertTrue(recognizer.pieces.all { it <= 1280 })
        assertFalse(recognizer.isListening)
    }

    @Test
    fun missingFileSendsTheReadError() {
        val recognizer = behindTheLicence()
        dart.call(channel, "FLUTTER_START_VOICE", mapOf("VoiceText" to "t"))
        dart.call(channel, "FLUTTER_FILE_PATH", mapOf("VoiceText" to "t", "filePath" to "/no/such.pcm"))

        // A missing file must report the read error exactly once and end the session already
        // running.
        assertEquals("读取音频流失败", received("FLUTTER_ERROR_VOICE").single().argument<String>("error"))
        assertFalse(recognizer.isListening)
    }

    @Test
    fun stopEndsTheSessionAndSendsFinish() {
        val recognizer = behindTheLicence()
        dart.call(channel, "FLUTTER_START_VOICE", mapOf("VoiceText" to "t"))
        assertTrue(recognizer.isListening)

        dart.call(channel, "FLUTTER_STOP_VOICE")
        // Stopping ends listening at once, yet the last result that arrives afterwards must still
        // give exactly one finish call.
        assertFalse(recognizer.isListening)
        recognizer.listener!!.onResult(result(1, "好", true), true)
        assertEquals(1, received("FLUTTER_FINISH_VOICE").size)
    }
}
