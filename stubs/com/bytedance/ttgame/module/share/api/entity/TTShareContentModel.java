package com.bytedance.ttgame.module.share.api.entity;

import com.bytedance.ttgame.module.share.api.panel.TTShareItemType;

/**
 * Stand-in for the share SDK's content model: what is shared (image URL or path, kind) and where.
 */
public class TTShareContentModel {
    public String imageUrl;
    public TTShareContentType contentType;
    public TTShareItemType shareType;

    public static class Builder {
        private final TTShareContentModel model = new TTShareContentModel();

        public Builder setImageUrl(String imageUrl) {
            model.imageUrl = imageUrl;
            return this;
        }

        public Builder setShareContentType(TTShareContentType contentType) {
            model.contentType = contentType;
            return this;
        }

        public Builder setShareType(TTShareItemType shareType) {
            model.shareType = shareType;
            return this;
        }

        public TTShareContentModel build() {
            return model;
        }
    }
}
