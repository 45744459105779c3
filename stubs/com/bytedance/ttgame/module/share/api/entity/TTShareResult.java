package com.bytedance.ttgame.module.share.api.entity;

/**
 * Stand-in for the share SDK's share result: error.getCode() is 0 on success, otherwise why the
 * share did not happen.
 */
public class TTShareResult {
    public final Error error;

    public TTShareResult(int code) {
        error = new Error(code);
    }

    public static class Error {
        private final int code;

        Error(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
