/*
 * Lifecycle calls only flip the running flag. This onResume and onPause never call GLSurfaceView's
 * own methods, which would resume or pause its render thread, so no GL thread starts or stops
 * here.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

/**
 * Stand-in for the Cocos2d-x engine's GL view: it keeps the configuration it is given (EGL config,
 * orientation, multi-touch) and whether the engine runs; no renderer draws in it.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static final String TAG = "Cocos2dxGLSurfaceView";
    private int[] mEGLConfig;
    private int mOrientation;
    private boolean mMultipleTouchEnabled = true;
    private boolean mRunning;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize,
                                    int stencilSize) {
        super.setEGLConfigChooser(redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize);
        mEGLConfig = new int[]{redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize};
        Log.i(TAG, "EGL config " + java.util.Arrays.toString(mEGLConfig));
    }

    public int[] getEGLConfig() {
        return mEGLConfig;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setMultipleTouchEnabled(boolean enabled) {
        mMultipleTouchEnabled = enabled;
        Log.i(TAG, "multiple touch " + enabled);
    }

    public boolean isMultipleTouchEnabled() {
        return mMultipleTouchEnabled;
    }

    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public void onResume() {
        mRunning = true;
    }

    @Override
    public void onPause() {
        mRunning = false;
    }
}
