// Stand-in for the publisher SDK's web view load-error callback.
package com.bytedance.ttgame.module.webview.api;

import com.bytedance.ttgame.base.GSDKError;

public interface IWebViewErrorCodeCallback {
    void onErrorResponse(GSDKError result);
}
