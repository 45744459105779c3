/*
 * Turns multi-touch on the engine's GL surface view on or off; the InterfaceShare setDebugMode
 * call carries the flag, and the other methods are empty.
 */
package org.cocos2dx.plugin;

import android.content.Context;

import java.util.Hashtable;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MultiTouch implements InterfaceShare{
    static final String TAG = "MultiTouch";
    protected Context mContext = null;

    public MultiTouch(Context context) {
        mContext = context;
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {

    }

    @Override
    public void setDebugMode(boolean debug) {
        // mContext must be a Cocos2dxActivity; any other context throws ClassCastException here.
        Cocos2dxActivity activity = (Cocos2dxActivity) mContext;
        Cocos2dxGLSurfaceView glSurfaceView = activity.getGLSurfaceView();

        glSurfaceView.setMultipleTouchEnabled(debug);
    }

    @Override
    public String getPluginVersion() {
        return null;
    }

    @Override
    public String getSDKVersion() {
        return null;
    }

    @Override
    public void share(Hashtable<String, String> info) {

    }
}
