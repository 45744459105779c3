/*
 * Runs the app inside a single JUnit run under Robolectric and drives it from a script file, one
 * line at a time. main runs play through JUnitCore and turns the outcome into the exit status.
 * play prepares the simulated application, sets up AppActivity, then reads each script line as a
 * series of JSON values. If the first word names a host action, host handles it; otherwise call
 * finds a public method by reflection, and convert and target supply its arguments and receiver.
 * After every line the main looper is drained and any activity starts are printed, and objects
 * built by target are cached so later lines reach the same instance.
 */
package org.cocos2dx.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarevex.cn.AppActivity;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.plugin.DownloadService;
import org.cocos2dx.plugin.InterfaceAds;
import org.cocos2dx.plugin.InterfaceAnalytics;
import org.cocos2dx.plugin.InterfaceShare;
import org.cocos2dx.plugin.InterfaceSocial;
import org.cocos2dx.plugin.PluginWrapper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSensor;

/**
 * The host's part (a stand-in for Android and the engine's script layer, not a test): starts the
 * app under Robolectric as Android would, then plays the script file named by -Dscript, one call a
 * line: "Class method args..." (text, numbers or JSON), or a host line (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptHost {
    /**
     * Receivers built by target, keyed by exact class, one per class for the whole run; the
     * activity, the application and plugin objects are never stored here.
     */
    private final Map<Class<?>, Object> objects = new HashMap<Class<?>, Object>();
    /**
     * Drives the activity's lifecycle for host lines such as pause or destroy; activity is the
     * instance it created and serves as receiver and Context.
     */
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    /**
     * An error inside a script line is caught and printed by play, so the exit status is 1 only
     * when setup or reading the script fails.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ScriptHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The binding and the sensors are registered before the activity is built, so they already
     * exist when its create and resume steps run.
     */
    @Test
    public void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android hands a bound connection the service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(null));
        // The device has an accelerometer and a magnetic field sensor.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Both sensors must exist for getDefaultSensor to return them; the "sensor" host line
        // depends on this.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // setup() takes the activity through create, start, resume and visible in one call.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // Runs work the activity posted while starting up, so the first script line sees a settled
        // state.
        idle();
        // Without the script system property, Paths.get fails here and the whole run fails before
        // any line plays.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without being echoed.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The "> " echo lets the output interleave each command with the results it printed.
            System.out.println("> " + line);
            try {
                List<Object> words = new ArrayList<Object>();
                // Each token is read as a JSON value, so numbers, booleans, null, objects and
                // arrays arrive typed and bare words arrive as strings; for example `Foo bar 3
                // {"a":"b"}` gives "Foo", "bar", 3 and a JSONObject.
                JSONTokener tokener = new JSONTokener(line);
                while (tokener.more()) {
                    words.add(tokener.nextValue());
                }
                if (!host(words)) {
                    // Word one is the class and word two the method; a line with fewer than two
                    // words throws here, and the error is printed like any other.
                    call(words.get(0).toString(), words.get(1).toString(), words.subList(2, words.size()));
                }
            } catch (Throwable t) {
                // Reflection wraps the method's own exception in InvocationTargetException, so the
                // cause is printed when present; the loop then goes on to the next line.
                System.out.println("! " + (t.getCause() != null ? t.getCause() : t));
            }
            // Drained even after an error, so work the failed line posted still runs before the
            // next line.
            idle();
            // Each call pops one recorded start, so the loop prints every activity start since the
            // last line, including starts caused by host actions; an absent part prints as null.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("[started] " + i.getAction() + " " + i.getDataString() + " " + i.getComponent()
                        + " " + i.getPackage() + " " + i.getType() + " " + i.getExtras());
            }
        }
    }

    /**
     * Runs every task already due on the main looper without moving its clock; delayed tasks wait
     * for a "run" line.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Host lines play the user and Android. */
    private boolean host(List<Object> w) throws Exception {
        String arg = w.size() > 1 ? w.get(1).toString() : "";
        switch (w.get(0).toString()) {
            case "back":
                // A down event followed by an up event, as a real key press produces, so handlers
                // on either event see it.
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return true;
            case "button":
                // With no dialog shown, getLatestDialog gives null and the next line throws; the
                // error is printed by play.
                Dialog dialog = ShadowDialog.getLatestDialog();
                View button = find(dialog.getWindow().getDecorView(), arg);
                // "no button" is also printed when a matching view has no click listener, because
                // performClick then returns false.
                System.out.println(button != null && button.performClick() ? "pressed " + arg : "! no button " + arg);
                return true;
            case "cancel":
                // Fires the dialog's cancel path, not any of its buttons.
                ShadowDialog.getLatestDialog().cancel();
                return true;
            // The controller applies each lifecycle step as asked and does not check that the
            // order is valid.
            case "pause": controller.pause(); return true;
            case "resume": controller.resume(); return true;
            case "stop": controller.stop(); return true;
            case "restart": controller.restart(); return true;
            case "destroy": controller.destroy(); return true;
            // Only "true", in any case, gives true; any other word gives false.
            case "focus": controller.windowFocusChanged(Boolean.parseBoolean(arg)); return true;
            case "trim":
                // The level goes straight to onTrimMemory; for example "trim 20" passes 20.
                activity.onTrimMemory(Integer.parseInt(arg));
                return true;
            case "intent":
                // The second word must be a JSON object, and each of its values is added as a
                // string extra to the intent delivered as a new intent.
                controller.newIntent(extras(new Intent(), (JSONObject) w.get(1)));
                return true;
            case "result":
                // For example `result 7 -1 {"k":"v"}` passes request code 7, result -1 and data
                // with extra k="v"; when the object is left out, data is null.
                activity.onActivityResult(Integer.parseInt(arg), Integer.parseInt(w.get(2).toString()),
                        w.size() > 3 ? extras(new Intent(), (JSONObject) w.get(3)) : null);
                return true;
            case "permission": {
                // permission CODE {"android.permission.X": 0, "android.permission.Y": -1}
                JSONObject answers = (JSONObject) w.get(2);
                // The names and codes share an index, so each pair stays matched. For
                // {"A":0,"B":-1} the arrays are [A,B] and [0,-1], and only A is granted in the
                // application.
                String[] permissions = new String[answers.length()];
                int[] results = new int[answers.length()];
                Iterator<String> keys = answers.keys();
                for (int i = 0; keys.hasNext(); i++) {
                    permissions[i] = keys.next();
                    results[i] = answers.getInt(permissions[i]);
                    if (results[i] == 0) {
                        // Only a code of 0 grants the permission, so later permission checks in
                        // the app agree with the answer that was sent.
                        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions[i]);
                    }
                }
                // Android answers the activity's pending request through its result path.
                shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                        Integer.parseInt(arg), Activity.RESULT_OK, new Intent()
                                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
                return true;
            }
            case "install": {
                // install PACKAGE: another app is on the device, with an activity that takes sends
                PackageInfo info = new PackageInfo();
                // The package needs its own applicationInfo so the package manager can report it
                // as installed.
                info.packageName = arg;
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = arg;
                shadowOf(activity.getPackageManager()).installPackage(info);
                // The share activity is named after the package: "install p" adds activity
                // p.Share.
                ComponentName share = new ComponentName(arg, arg + ".Share");
                IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
                filter.addDataType("text/plain");
                // Android resolves implicit intents only to activities whose filters list
                // CATEGORY_DEFAULT, so without it a send would find no target.
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                shadowOf(activity.getPackageManager()).addActivityIfNotPresent(share);
                shadowOf(activity.getPackageManager()).addIntentFilterForActivity(share, filter);
                return true;
            }
            case "feature":
                // feature NAME: the device has that system feature
                shadowOf(activity.getPackageManager()).setSystemFeature(arg, true);
                return true;
            case "sensor": {
                // sensor accelerometer|magnetic_field X Y Z: an event to the listeners of that sensor
                SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
                // Any name other than "accelerometer" picks the magnetic field sensor.
                Sensor sensor = sensors.getDefaultSensor(arg.equals("accelerometer") ? Sensor.TYPE_ACCELEROMETER
                        : Sensor.TYPE_MAGNETIC_FIELD);
                float[] values = new float[3];
                for (int i = 0; i < 3; i++) {
                    // Exactly three numbers must follow the sensor name; a missing one throws and
                    // is printed.
                    values[i] = Float.parseFloat(w.get(i + 2).toString());
                }
                // Only listeners registered for this sensor receive the event, and they receive it
                // on the spot.
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(),
                        sensor);
                return true;
            }
            case "start": {
                // start ACTIVITY {"key": "value"}: another app starts one of ours with those extras
                Intent intent = extras(new Intent(), w.size() > 2 ? (JSONObject) w.get(2) : new JSONObject());
                Activity started = Robolectric.buildActivity(Class.forName(arg).asSubclass(Activity.class),
                        intent).setup().get();
                // Reports whether the activity finished itself while it was being created and
                // resumed.
                System.out.println(arg + " finishing " + started.isFinishing());
                return true;
            }
            case "network":
                // The transport word is optional and defaults to "other", which network maps to
                // Ethernet.
                network(arg, w.size() > 2 ? w.get(2).toString() : "other");
                return true;
            case "run":
                // Lets the main looper (and real background threads) run for N ms.
                for (long end = System.currentTimeMillis() + Long.parseLong(arg); System.currentTimeMillis() < end; ) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
                }
                return true;
            default:
                return false;
        }
    }

    /** network available|lost|validated|unvalidated [wifi|cellular|other] */
    private void network(String event, String transport) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = ShadowNetwork.newInstance(1);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // Transport: "wifi" gives Wi-Fi, "cellular" gives cellular, and any other word gives
        // Ethernet.
        shadowOf(caps).addTransportType(transport.equals("wifi") ? NetworkCapabilities.TRANSPORT_WIFI
                : transport.equals("cellular") ? NetworkCapabilities.TRANSPORT_CELLULAR
                : NetworkCapabilities.TRANSPORT_ETHERNET);
        if (event.equals("validated")) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        // Callbacks run at once on this thread, in the order the shadow manager returns them.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (event.equals("available")) {
                callback.onAvailable(network);
            } else if (event.equals("lost")) {
                callback.onLost(network);
            } else {
                callback.onCapabilitiesChanged(network, caps);
            }
        }
    }

    /**
     * Depth-first search in child order that returns the first clickable TextView whose text
     * equals the given text exactly, case included; Button subclasses TextView, so buttons match.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isClickable() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Every value is stored as a string, so {"n":5} gives extra n="5". The same intent is returned
     * so calls can be chained.
     */
    private static Intent extras(Intent intent, JSONObject extras) throws Exception {
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            intent.putExtra(key, extras.getString(key));
        }
        return intent;
    }

    /**
     * Tries every public method, inherited ones included, that has this name and argument count,
     * and invokes the first one whose arguments all convert. getMethods returns methods in no
     * fixed order, so when several overloads accept the arguments, which one runs is not fixed.
     */
    private void call(String className, String name, List<Object> args) throws Exception {
        Class<?> type = Class.forName(className);
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.size()) {
                continue;
            }
            Object[] values = new Object[args.size()];
            try {
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(args.get(i), method.getParameterTypes()[i]);
                }
            } catch (RuntimeException e) {
                // A failed conversion only rules out this overload, and the search moves on to the
                // next candidate.
                continue;
            }
            // Static methods get a null receiver; instance methods get the shared object from
            // target.
            Object target = Modifier.isStatic(method.getModifiers()) ? null : target(type);
            Object value = method.invoke(target, values);
            // Non-void results print with "= ", a null result as "= null".
            if (method.getReturnType() != void.class) {
                System.out.println("= " + value);
            }
            return;
        }
        // Reached when no overload matched the name and count or accepted the arguments.
        throw new NoSuchMethodException(className + "." + name + " with " + args.size() + " arguments");
    }

    /**
     * The checks run in order: the running activity, then its application, then plugin types built
     * through PluginWrapper. Other classes get one cached instance, built with the activity as
     * Context when a Context constructor exists and with no arguments otherwise; when neither
     * exists the error reaches play.
     */
    private Object target(Class<?> type) throws Exception {
        if (type.isInstance(activity)) {
            return activity;
        }
        if (type.isInstance(activity.getApplication())) {
            return activity.getApplication();
        }
        if (InterfaceShare.class.isAssignableFrom(type) || InterfaceSocial.class.isAssignableFrom(type)
                || InterfaceAds.class.isAssignableFrom(type) || InterfaceAnalytics.class.isAssignableFrom(type)) {
            return PluginWrapper.initPlugin(type.getName());
        }
        Object object = objects.get(type);
        if (object == null) {
            try {
                object = type.getConstructor(Context.class).newInstance(activity);
            } catch (NoSuchMethodException e) {
                object = type.getConstructor().newInstance();
            }
            objects.put(type, object);
        }
        return object;
    }

    /**
     * Turns one token into a value for one parameter type. Any failure comes out as
     * IllegalArgumentException, which call reads as "try another overload".
     */
    private Object convert(Object arg, Class<?> type) throws RuntimeException {
        try {
            if (type == String.class) {
                // JSON null becomes Java null; any other token becomes its text, so 3 passes as
                // "3".
                return arg == JSONObject.NULL ? null : arg.toString();
            }
            // Numbers are parsed from text, so a quoted "5" works too, while 2.5 fails for int and
            // long and lets a float or double overload be picked.
            if (type == int.class || type == Integer.class) {
                return Integer.parseInt(arg.toString());
            }
            if (type == long.class || type == Long.class) {
                return Long.parseLong(arg.toString());
            }
            if (type == float.class || type == Float.class) {
                return Float.parseFloat(arg.toString());
            }
            if (type == double.class || type == Double.class) {
                return Double.parseDouble(arg.toString());
            }
            if (type == boolean.class || type == Boolean.class) {
                // Only a bare true or false is accepted, so a boolean overload never captures the
                // text "true" or any other value.
                if (!(arg instanceof Boolean)) {
                    throw new IllegalArgumentException();
                }
                return arg;
            }
            // A HashMap parameter gets a HashMap, while Map and Hashtable parameters get a
            // Hashtable; every value is stored as a string.
            if (type == Hashtable.class || type == Map.class || type == HashMap.class) {
                Map<String, String> map = type == HashMap.class ? new HashMap<String, String>()
                        : new Hashtable<String, String>();
                JSONObject json = (JSONObject) arg;
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, json.getString(key));
                }
                return map;
            }
            if (type == String[].class) {
                JSONArray array = (JSONArray) arg;
                String[] strings = new String[array.length()];
                for (int i = 0; i < strings.length; i++) {
                    strings[i] = array.getString(i);
                }
                return strings;
            }
            if (type == JSONObject.class || type == JSONArray.class || type == List.class || type == ArrayList.class) {
                // A string token is parsed again as JSON, so a quoted JSON text works as well as a
                // bare object or array.
                Object json = arg instanceof String ? new JSONTokener((String) arg).nextValue() : arg;
                if (type == List.class || type == ArrayList.class) {
                    List<Object> list = new ArrayList<Object>();
                    for (int i = 0; i < ((JSONArray) json).length(); i++) {
                        list.add(((JSONArray) json).get(i));
                    }
                    return list;
                }
                // Throws when the token's kind does not match the type, for example an array given
                // for JSONObject, so that overload is skipped.
                return type.cast(json);
            }
            // The running activity is passed whatever the token is, because the script has no way
            // to write an activity.
            if (type == Activity.class || type == Context.class || type.isInstance(activity)) {
                return activity;
            }
            if (type.isInterface()) {
                // A callback parameter prints each call it receives.
                return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, a) -> {
                    // equals and hashCode go by identity and toString gives the interface's simple
                    // name, so the proxy can sit in maps and be printed without logging those
                    // calls.
                    if (m.getDeclaringClass() == Object.class) {
                        return m.getName().equals("equals") ? proxy == a[0]
                                : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
                    }
                    System.out.println("[callback] " + type.getSimpleName() + "." + m.getName()
                            + (a == null ? "()" : Arrays.deepToString(a)));
                    Class<?> r = m.getReturnType();
                    // Callbacks that return boolean get false; void and object-returning callbacks
                    // get null.
                    return r == boolean.class ? Boolean.FALSE : r.isPrimitive() && r != void.class ? 0 : null;
                });
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        // Types not handled above, including arrays other than String[], rule out the overload.
        throw new IllegalArgumentException("cannot pass " + arg + " as " + type.getSimpleName());
    }
}
