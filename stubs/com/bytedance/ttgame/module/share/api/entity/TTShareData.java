package com.bytedance.ttgame.module.share.api.entity;

import android.app.Activity;

import com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback;

/**
 * Stand-in for the share SDK's share request: the activity sharing, the content and the callback
 * that gets the result.
 */
public class TTShareData {
    public Activity activity;
    public TTShareContentModel model;
    public TTShareEventCallback callback;

    public static class Builder {
        private final TTShareData data = new TTShareData();

        public Builder setActivity(Activity activity) {
            data.activity = activity;
            return this;
        }

        public Builder setShareContentModel(TTShareContentModel model) {
            data.model = model;
            return this;
        }

        public Builder setEventCallback(TTShareEventCallback callback) {
            data.callback = callback;
            return this;
        }

        public TTShareData build() {
            return data;
        }
    }
}
