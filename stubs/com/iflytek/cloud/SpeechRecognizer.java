// Stand-in of the iFlytek MSC speech SDK (not served by any registry): the licence server always
// refuses, so createRecognizer reports a failed init and gives null. A recognizer created by other
// means keeps its parameters, listens from startListening until stopListening or cancel, takes
// written audio while it listens and sends no results by itself.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    /** Init code reported when the licence is refused. */
    public static final int LICENCE_REFUSED = 1;
    /** writeAudio code outside a listening session. */
    public static final int NOT_LISTENING = 2;

    private final Map<String, String> parameters = new HashMap<>();
    private boolean listening;

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        listener.onInit(LICENCE_REFUSED);
        return null;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    public int startListening(RecognizerListener listener) {
        listening = true;
        return ErrorCode.SUCCESS;
    }

    public boolean isListening() {
        return listening;
    }

    public int writeAudio(byte[] buffer, int offset, int length) {
        return listening ? ErrorCode.SUCCESS : NOT_LISTENING;
    }

    public void stopListening() {
        listening = false;
    }

    public void cancel() {
        listening = false;
    }

    public void destroy() {
        listening = false;
    }
}
