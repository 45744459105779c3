/*
 * Hosts the Cocos2d-x game and keeps it in immersive full-screen. It forwards lifecycle (except
 * onStart), intent, permission, activity-result and memory-trim callbacks to PluginWrapper, and it
 * builds the GL surface. dismissSystemBar is the single path that writes the immersive flags. It
 * runs at creation, two seconds after each resume, on each focus gain, and when the quit dialog is
 * answered with no or cancelled.
 */
package com.quarevex.cn;

import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Method;

import org.cocos2dx.editorbox.Cocos2dxEditBoxDialog;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.plugin.PluginWrapper;

public class AppActivity extends Cocos2dxActivity implements ComponentCallbacks2{
    @Override
    public void onTrimMemory(int level) {
        // Passes the trim level straight to the plugins; the activity itself releases nothing.
        PluginWrapper.onTrimMemory(level);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Calls Cocos2dxHelper.FastKVInit(Context) by reflection before super.onCreate, so it
            // runs ahead of the engine's own setup. Any failure, including the method being
            // absent, is only printed and startup continues.
            Class<?> clazz = Class.forName("org.cocos2dx.lib.Cocos2dxHelper");
            Method method = clazz.getMethod("FastKVInit", Context.class);
            method.invoke(null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        PluginWrapper.init(this);
        PluginWrapper.setSavedInstanceState(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        PluginWrapper.setExtraData(extras);
        final View decorView = getWindow().getDecorView();
        decorView
                .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        Log.i("AppActivity",
                                " uiOptions:" + getWindow().getDecorView()
                                        .getSystemUiVisibility());
                    }
                });
        //隐藏底部虚拟按键
        dismissSystemBar(false);
    }

    @Override
    public void delayHideSystemBar() {
        // The Handler binds to the calling thread's looper, which is the main thread when called
        // from onResume. It forces the flags again 2000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissSystemBar(true);
            }
        }, 2000);
    }

    public int getSDKVersionNumber() {
        int sdkVersion;
        try {
            // Returns the platform API level, for example 19 on Android 4.4, which
            // dismissSystemBar compares against KITKAT.
            sdkVersion = Build.VERSION.SDK_INT;
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // The arguments are red, green, blue, alpha, depth and stencil bits: an RGB565 surface
        // with no alpha, 16-bit depth and 8-bit stencil.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        glSurfaceView.setOrientation(0);
        PluginWrapper.setGLSurfaceView(glSurfaceView);

        return glSurfaceView;
    }

    @Override
    public void onPause() {
        super.onPause();
        PluginWrapper.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        PluginWrapper.onResume();
        // Each resume also schedules a forced re-hide two seconds later, after the plugins have
        // been told.
        delayHideSystemBar();
    }

    private void dismissSystemBar(boolean force){ //隐藏底部虚拟按键
        final int sdkVersion = getSDKVersionNumber();
        if( sdkVersion < Build.VERSION_CODES.KITKAT ){
            return ; //版本4.4以下不需要隐藏
        }
        // A forced call first clears every flag, so the later set always changes the value, even
        // when the current flags already equal the wanted ones.
        if( true == force ){
            getWindow().getDecorView().setSystemUiVisibility(0);
        }

        int currentFlags = getWindow().getDecorView().getSystemUiVisibility();
        int wantedFlags = getSystemUiVisibility();
        if( (wantedFlags  == currentFlags) && (false == force) ){
            //如果状态已经设置过了就不再设置了
            return ;
        }
        getWindow().getDecorView().setSystemUiVisibility(wantedFlags);
    }

    /**
     * Builds the immersive-sticky mask: the navigation and status bars are hidden and the layout
     * extends beneath them. Both dismissSystemBar and the quit dialog use this mask.
     */
    private int getSystemUiVisibility(){
        int flag = 0;
        flag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        flag |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        flag |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        flag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        flag |= View.SYSTEM_UI_FLAG_FULLSCREEN;

        return flag;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PluginWrapper.onRestart();
    }

    @Override
    public void onStop() {
        super.onStop();
        PluginWrapper.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PluginWrapper.onDestroy();
    }
    @Override
    public void onNewIntent(Intent intent) {
        // Extras are stored before super and before PluginWrapper.onNewIntent, so the plugins read
        // the new intent's data rather than the launch data.
        PluginWrapper.setExtraData(intent.getExtras());
        super.onNewIntent(intent);
        PluginWrapper.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PluginWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's ACTION_DOWN is consumed and handed to the engine; its ACTION_UP and
        // all other keys take the normal path.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            Cocos2dxHelper.dispatchBackKeyEvent();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // This is the quit confirmation. The negative button carries the yes label and ends
            // the process. The positive button (no) and a cancel both re-hide the bars and call
            // onResume and onUserPresent, which undoes the onPause at the end of this method.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(R.string.quit_the_game)
                    .setNegativeButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int i) {
                                    dialog.dismiss();
                                    finish();
                                    // Killing its own pid after finish ends the process outright
                                    // rather than leaving it alive.
                                    Process.killProcess(Process.myPid());
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dismissSystemBar(true);
                            onResume();
                            onUserPresent();
                        }
                    })
                    .setPositiveButton(R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int i) {
                                    dismissSystemBar(true);
                                    onResume();
                                    onUserPresent();
                                }
                            }).create();
            // Touching outside cannot dismiss the dialog; only the buttons or a cancel can.
            dialog.setCanceledOnTouchOutside(false);

            // The window stays non-focusable while it is shown, so the immersive mask is copied
            // onto the dialog's decor view before the dialog takes focus. Focus is restored right
            // after.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            dialog.show();
            dialog.getWindow().getDecorView().setSystemUiVisibility(getSystemUiVisibility());
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // Pauses the game while the dialog is open; both resume paths call onResume to match.
            this.onPause();
        } catch (Throwable e) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each focus gain, for example after the dialog closes, forces the flags back.
        if (hasFocus) {
            dismissSystemBar(true);
        }
    }

    @Override
    public void showNativeEditorBox(String defaultVale, String maxLength, int inputMode, int inputFlag, int returnType, int iMaxLength) {
        try{
            new Cocos2dxEditBoxDialog(this, defaultVale, maxLength, inputMode, inputFlag, returnType, iMaxLength).show();
        }catch (Throwable e){
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PluginWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
