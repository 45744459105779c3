/*
 * Receives a link-auth result map, or an error code and message on failure.
 */
package com.bytedance.ttgame.module.rn.api;

import java.util.HashMap;

public interface LinkDouYinAuthCallback {
    void onSucc(HashMap result);

    void onFail(String errorCode, String errorMsg);
}
