package com.quanora.quanora_honghu;

/**
 * JNI entry of the device-side fd hook that ships with iFlytek's libmsc. The native side is bound
 * only once that library is loaded; QuanoraApplication catches the failure when it is absent.
 */
public final class MscFdHook {
    private MscFdHook() {
    }

    public static native void install();
}
