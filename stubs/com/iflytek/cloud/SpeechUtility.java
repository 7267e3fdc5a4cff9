// Stand-in of the iFlytek MSC speech SDK (not served by any registry): a cloud speech service whose
// licence server always refuses, so no utility is ever created.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private SpeechUtility() {
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return null;
    }
}
