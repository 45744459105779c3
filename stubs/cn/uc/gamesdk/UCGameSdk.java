// Stand-in for the UC game SDK's entry point: checks the init params, signs a user in through a
// plain dialog (the sid is made from the game id and the account typed), offers its own account
// menu after sign-in, signs out, asks before exit, opens a cashier that never takes money, and
// raises each result as an event to the receivers' @Subscribe(event = N) methods.
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class UCGameSdk {
    private static final UCGameSdk SDK = new UCGameSdk();

    // Keyed by class: a newer receiver of the same class replaces the older one.
    private final Map<Class<?>, SDKEventReceiver> receivers = new LinkedHashMap<>();
    private int gameId;
    private String account;

    public static UCGameSdk defaultSdk() {
        return SDK;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.put(receiver.getClass(), receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        check(activity);
        Object p = params == null ? null : params.get("gameParams");
        ParamInfo info = p instanceof ParamInfo ? (ParamInfo) p : null;
        boolean ok = info != null && info.getGameId() > 0 && info.getOrientation() != null;
        gameId = ok ? info.getGameId() : 0;
        account = null;
        new Handler(Looper.getMainLooper()).post(() -> raise(ok ? 1 : 2, ok ? null : "bad gameParams"));
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException {
        check(activity);
        showLogin(activity);
    }

    private void showLogin(Activity activity) {
        EditText name = new EditText(activity);
        name.setText(account == null ? "guest" : account);
        new AlertDialog.Builder(activity).setTitle("UC sign in").setView(name)
                .setPositiveButton("Sign in", (d, w) -> signIn(activity, name.getText().toString().trim()))
                .setNegativeButton("Cancel", (d, w) -> raise(5, "login cancelled"))
                .setOnCancelListener(d -> raise(5, "login cancelled"))
                .show();
    }

    private void signIn(Activity activity, String name) {
        if (name.isEmpty()) {
            raise(5, "no account");
            return;
        }
        account = name;
        raise(4, "ucsid_" + gameId + "_" + name);
        new AlertDialog.Builder(activity).setTitle("UC: " + name)
                .setPositiveButton("OK", null)
                .setNeutralButton("Switch account", (d, w) -> raise(23, name))
                .setNegativeButton("Log out", (d, w) -> {
                    account = null;
                    raise(13, null);
                    showLogin(activity);
                })
                .show();
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException {
        check(activity);
        boolean signedIn = account != null;
        account = null;
        raise(signedIn ? 13 : 14, null);
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException {
        check(activity);
        new AlertDialog.Builder(activity).setMessage("Exit the game?")
                .setPositiveButton("Exit", (d, w) -> raise(15, "exit"))
                .setNegativeButton("Cancel", (d, w) -> raise(16, "cancel"))
                .setOnCancelListener(d -> raise(16, "cancel"))
                .show();
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException {
        check(activity);
        String orderId = gameId + "_" + params.get("cpOrderId");
        float amount = Float.parseFloat(String.valueOf(params.get("amount")));
        new AlertDialog.Builder(activity).setTitle("UC cashier: " + amount)
                .setPositiveButton("Alipay", (d, w) -> raise(7, new OrderInfo(orderId, amount, 1, "Alipay")))
                .setNegativeButton("Cancel", (d, w) -> raise(8, new OrderInfo(orderId, amount, 0, "")))
                .show();
    }

    private static void check(Activity activity) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
    }

    private void raise(int event, Object arg) {
        for (SDKEventReceiver receiver : new ArrayList<>(receivers.values())) {
            for (Method m : receiver.getClass().getDeclaredMethods()) {
                Subscribe s = m.getAnnotation(Subscribe.class);
                if (s == null || s.event() != event) {
                    continue;
                }
                m.setAccessible(true);
                try {
                    m.invoke(receiver, m.getParameterCount() == 0 ? new Object[0] : new Object[] {arg});
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
