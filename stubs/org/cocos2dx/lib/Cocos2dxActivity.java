package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Cocos2d-x engine's activity: it makes the GL view (onCreateView) and shows it;
 * the engine itself (renderer, native loop) is not there.
 */
public abstract class Cocos2dxActivity extends Activity {
    private Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLSurfaceView = onCreateView();
        setContentView(mGLSurfaceView);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLSurfaceView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLSurfaceView.onPause();
    }

    /** The engine resumes once the user is back (after the keyguard or a dialog). */
    public void onUserPresent() {
        mGLSurfaceView.onResume();
    }

    public void delayHideSystemBar() {
    }

    public void showNativeEditorBox(String defaultValue, String maxLength, int inputMode, int inputFlag,
                                    int returnType, int iMaxLength) {
    }
}
