package net.aihelp.init;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.FaqConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

/**
 * Stand-in for the AIHelp SDK's entry point. Each init starts afresh: with an app key, domain and
 * app id it finishes on the main looper and tells the registered callback; otherwise the SDK stays
 * uninitialised. User fields and language it is given are kept (later values win) and printed.
 * A page is a plain dialog naming the page and the user it knows; before init no page opens.
 */
public class AIHelpSupport {
    private static final String VERSION = "1.0-standin";
    private static final Map<String, String> sUser = new LinkedHashMap<String, String>();
    private static Context sContext;
    private static String sLanguage;
    private static OnAIHelpInitializedCallback sCallback;

    public static void init(final Context context, String appKey, String domain, String appId) {
        sContext = null;
        sUser.clear();
        sLanguage = null;
        if (context == null || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(domain) || TextUtils.isEmpty(appId)) {
            log("init refused: appKey=" + appKey + " domain=" + domain + " appId=" + appId);
            return;
        }
        log("init appId=" + appId + " domain=" + domain);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sContext = context;
                log("initialized");
                if (sCallback != null) {
                    sCallback.onAIHelpInitialized();
                }
            }
        });
    }

    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        sCallback = callback;
    }

    public static void updateUserInfo(UserConfig config) {
        sUser.putAll(config.getValues());
        log("user " + sUser);
    }

    public static void updateSDKLanguage(String language) {
        sLanguage = language;
        log("language " + language);
    }

    public static void showAllFAQSections(FaqConfig config) {
        show("FAQ", "");
    }

    public static void showConversation(ConversationConfig config) {
        show("Conversation", config.isAlwaysShowHumanSupportButtonInBotPage()
                ? ", human support button shown" : "");
    }

    public static String getSDKVersion() {
        return VERSION;
    }

    private static void show(String page, String note) {
        if (sContext == null) {
            log(page + " page not opened: not initialised");
            return;
        }
        String text = page + " page opened" + note + "\nuser: " + sUser + "\nlanguage: " + sLanguage;
        log(text);
        new AlertDialog.Builder(sContext).setTitle("Help").setMessage(text)
                .setPositiveButton("Close", null).show();
    }

    private static void log(String msg) {
        System.out.println("AIHelpSupport: " + msg);
    }
}
