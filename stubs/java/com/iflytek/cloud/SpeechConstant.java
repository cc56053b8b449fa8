// Stand-in for iFlytek MSC's SpeechConstant: parameter keys and engine types (same strings as the SDK).
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String TYPE_CLOUD = "cloud";
    public static final String TYPE_LOCAL = "local";
    public static final String PARAMS = "params";
    public static final String TEXT_ENCODING = "text_encoding";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String RESULT_TYPE = "result_type";
    public static final String ASR_THRESHOLD = "asr_threshold";
    public static final String CLOUD_GRAMMAR = "cloud_grammar";
    public static final String LOCAL_GRAMMAR = "local_grammar";
    public static final String MIXED_THRESHOLD = "mixed_threshold";
    public static final String VAD_EOS = "vad_eos";
    public static final String LANGUAGE = "language";
    public static final String ACCENT = "accent";
}
