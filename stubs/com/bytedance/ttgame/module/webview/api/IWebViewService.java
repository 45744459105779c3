// Stand-in for the publisher SDK's web view service API.
package com.bytedance.ttgame.module.webview.api;

import android.app.Activity;
import android.os.Bundle;

public interface IWebViewService {
    void showWebViewWithCallback(Activity activity, String title, String url, Bundle extra,
                                 IExitWebViewCallback exitCallback, IWebViewErrorCodeCallback errorCallback);
}
