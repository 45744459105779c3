package com.bytedance.ttgame.module.share.api.callback;

import com.bytedance.ttgame.module.share.api.entity.TTShareResult;

/**
 * Stand-in for the share SDK's share event callback, with the empty adapter the game extends.
 */
public interface TTShareEventCallback {
    void onShareResultEvent(TTShareResult result);

    class EmptyShareEventCallBack implements TTShareEventCallback {
        @Override
        public void onShareResultEvent(TTShareResult result) {
        }
    }
}
