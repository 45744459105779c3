/*
 * Robolectric tests of the game activity's wiring into the engine. They cover startup settings and
 * immersive bars, lifecycle and result callbacks fanned out to plug-ins, back-key handling, the
 * quit dialog, the native edit box and engine preferences. The activity is rebuilt with a launch
 * extra before each test, and the static report lists are cleared there because they outlive a
 * single test.
 */
package com.quarevex.cn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.editorbox.Cocos2dxEditBoxDialog;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.FastKVUtils;
import org.cocos2dx.plugin.MemoryMonitor;
import org.cocos2dx.plugin.PluginWrapper;
import org.cocos2dx.plugin.ScriptBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Exact flag set the activity must restore; tests compare with equality, so an extra or
     * missing flag fails.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;

    /** A plug-in that records the activity callbacks the engine fans out to it. */
    public static class RecordingPlugin {
        /**
         * Static so the instance the plug-in wrapper creates and the test read the same list;
         * cleared before each test.
         */
        static final List<String> calls = new ArrayList<String>();

        public RecordingPlugin(Context context) {
        }

        public void onPause() { calls.add("pause"); }
        public void onResume() { calls.add("resume"); }
        public void onStop() { calls.add("stop"); }
        public void onRestart() { calls.add("restart"); }
        public void onDestroy() { calls.add("destroy"); }
        public void onNewIntent(Intent intent) { calls.add("intent " + intent.getStringExtra("k")); }
        public void onActivityResult(int req, int res, Intent data) { calls.add("result " + req + " " + res); }
        /**
         * Records only the first permission name.
         */
        public void onRequestPermissionsResult(int req, String[] p, int[] r) { calls.add("permission " + req + " " + p[0]); }
    }

    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void start() {
        ScriptBridge.REPORTS.clear();
        RecordingPlugin.calls.clear();
        // setup() drives create, start and resume; the "launch" extra is later checked in
        // PluginWrapper's extra data.
        controller = Robolectric.buildActivity(AppActivity.class,
                new Intent().putExtra("launch", "fromPush")).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View decor() {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void createConfiguresEngineAndHidesBars() {
        Cocos2dxGLSurfaceView view = (Cocos2dxGLSurfaceView) PluginWrapper.getGLSurfaceView();
        assertSame(activity.getGLSurfaceView(), view);
        assertArrayEquals(new int[]{5, 6, 5, 0, 16, 8}, view.getEGLConfig());
        assertEquals(0, view.getOrientation());
        assertEquals("fromPush", PluginWrapper.getExtraData().getString("launch"));
        assertEquals(IMMERSIVE, decor().getSystemUiVisibility());

        // Lets startup's delayed work run out, then resumes; flags cleared afterwards come back
        // 2000 ms later: still 0 at 1900 ms, immersive after 100 ms more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        controller.pause().resume();
        idle();
        decor().setSystemUiVisibility(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(0, decor().getSystemUiVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(IMMERSIVE, decor().getSystemUiVisibility());

        decor().setSystemUiVisibility(0);
        // Losing focus leaves the bars as they are; gaining it re-applies the flags at once,
        // without waiting.
        activity.onWindowFocusChanged(false);
        assertEquals(0, decor().getSystemUiVisibility());
        activity.onWindowFocusChanged(true);
        assertEquals(IMMERSIVE, decor().getSystemUiVisibility());
    }

    @Test
    public void engineCallbacksReachPlugins() {
        // Both plug-ins are registered before the lifecycle calls so each receives them.
        PluginWrapper.initPlugin(RecordingPlugin.class.getName());
        MemoryMonitor memory = (MemoryMonitor) PluginWrapper.initPlugin("org.cocos2dx.plugin.MemoryMonitor");
        controller.pause().resume().stop().restart();
        controller.newIntent(new Intent().putExtra("k", "v"));
        activity.onActivityResult(7, -1, null);
        activity.onRequestPermissionsResult(9, new String[]{"android.permission.CAMERA"}, new int[]{0});
        // Level 15 is TRIM_MEMORY_RUNNING_CRITICAL; MemoryMonitor stores it as level "15" and
        // reports through ScriptBridge, while RecordingPlugin has no onTrimMemory and records
        // nothing.
        activity.onTrimMemory(15);
        controller.destroy();
        // Each callback reaches the plug-in in the order the activity received it, with destroy
        // last.
        assertEquals("[pause, resume, stop, restart, intent v, result 7 -1, permission 9 android.permission.CAMERA, destroy]",
                RecordingPlugin.calls.toString());
        assertTrue(ScriptBridge.REPORTS.contains("MemoryMonitor|4|"));
        assertEquals("15", memory.getValue("level"));
        // The new intent's k extra also shows up in PluginWrapper's extra data.
        assertEquals("v", PluginWrapper.getExtraData().getString("k"));
    }

    @Test
    public void backKeyDownGoesToEngineOnly() {
        // Back down is consumed and reported once to the engine; back up and other keys add no
        // report, and nothing finishes the activity.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("[Cocos2dxHelper|backKey|]", ScriptBridge.REPORTS.toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void quitDialogYesFinishesNoResumes() {
        // The quit dialog pauses the GL view while it is shown.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.quit_the_game), shadowOf(dialog).getMessage().toString());
        assertFalse(activity.getGLSurfaceView().isRunning());
        decor().setSystemUiVisibility(0);
        // The positive button is labelled no: it resumes the view and restores the immersive
        // flags.
        Button no = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.no), no.getText().toString());
        no.performClick();
        idle();
        assertTrue(activity.getGLSurfaceView().isRunning());
        assertEquals(IMMERSIVE, decor().getSystemUiVisibility());

        activity.onBackPressed();
        // Cancelling the dialog also resumes the game without finishing.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertTrue(activity.getGLSurfaceView().isRunning());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Only the negative button finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editorBoxShowsGivenText() {
        // The dialog opens with the given text in its edit field.
        activity.showNativeEditorBox("hello", "10", 0, 0, 0, 10);
        Cocos2dxEditBoxDialog dialog = (Cocos2dxEditBoxDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("hello", dialog.getEditText().getText().toString());
    }

    @Test
    public void enginePreferencesGoThroughFastKV() {
        assertTrue(FastKVUtils.isFeatureOpen());
        // Engine preferences go through FastKV yet land in the SharedPreferences file named after
        // the package, readable by the plain API.
        Cocos2dxHelper.setStringForKey("best", "42");
        assertEquals("42", activity.getSharedPreferences("com.quarevex.cn", Context.MODE_PRIVATE).getString("best", null));
    }
}
