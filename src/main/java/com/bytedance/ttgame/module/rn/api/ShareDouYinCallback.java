/*
 * Only callback for share results; failures also arrive through onSucc.
 */
package com.bytedance.ttgame.module.rn.api;

import java.util.HashMap;

public interface ShareDouYinCallback {
    void onSucc(HashMap result);
}
