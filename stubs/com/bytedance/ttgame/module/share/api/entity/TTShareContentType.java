package com.bytedance.ttgame.module.share.api.entity;

/**
 * Stand-in for the share SDK's content kinds, each with the MIME type it is shared as.
 */
public enum TTShareContentType {
    IMAGE("image/*");

    public final String mimeType;

    TTShareContentType(String mimeType) {
        this.mimeType = mimeType;
    }
}
