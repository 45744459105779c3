// Stand-in for the publisher SDK's error type: a code (0 = success), an extra code and a message.
package com.bytedance.ttgame.base;

public class GSDKError {
    private final int code;
    private final int extraErrorCode;
    private final String message;

    public GSDKError(int code, String message) {
        this(code, 0, message);
    }

    public GSDKError(int code, int extraErrorCode, String message) {
        this.code = code;
        this.extraErrorCode = extraErrorCode;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public int getExtraErrorCode() {
        return extraErrorCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        return code + "|" + extraErrorCode + "|" + message;
    }
}
