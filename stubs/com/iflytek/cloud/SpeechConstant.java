// Stand-in of the iFlytek MSC speech SDK (not served by any registry): parameter keys.
package com.iflytek.cloud;

public final class SpeechConstant {
    public static final String CLOUD_GRAMMAR = "cloud_grammar";
    public static final String SUBJECT = "subject";
    public static final String RESULT_TYPE = "result_type";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String LANGUAGE = "language";
    public static final String ACCENT = "accent";
    public static final String VAD_BOS = "vad_bos";
    public static final String VAD_EOS = "vad_eos";
    public static final String DOMAIN = "domain";
    public static final String AUDIO_SOURCE = "audio_source";

    private SpeechConstant() {
    }
}
