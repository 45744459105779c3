// Stand-in for the publisher SDK's web view service: a plain dialog holding a WebView; closing it
// calls onExit, a main page that fails to load (or a bad URL) calls the error callback.
package com.bytedance.ttgame.module.webview.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.ttgame.base.GSDKError;

public class WebViewService implements IWebViewService {
    @Override
    public void showWebViewWithCallback(Activity activity, String title, String url, Bundle extra,
                                        IExitWebViewCallback exitCallback, IWebViewErrorCodeCallback errorCallback) {
        Log.i("GSDK", "web view " + url + " " + extra);
        WebView web = new WebView(activity);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    errorCallback.onErrorResponse(new GSDKError(error.getErrorCode(), String.valueOf(error.getDescription())));
                }
            }
        });
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(web)
                .setNegativeButton("Close", null)
                .setOnDismissListener(d -> exitCallback.onExit())
                .show();
        if (URLUtil.isValidUrl(url)) {
            web.loadUrl(url);
        } else {
            errorCallback.onErrorResponse(new GSDKError(WebViewClient.ERROR_BAD_URL, "bad url: " + url));
        }
    }
}
