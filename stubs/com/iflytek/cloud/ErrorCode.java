// Stand-in of the iFlytek MSC speech SDK (not served by any registry).
package com.iflytek.cloud;

public final class ErrorCode {
    public static final int SUCCESS = 0;

    private ErrorCode() {
    }
}
