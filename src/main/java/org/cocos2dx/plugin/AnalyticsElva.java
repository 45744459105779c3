/*
 * Connects the plugin ad interface to the AIHelpSupport SDK. configDeveloperInfo starts SDK
 * initialization on the main thread and registers this object as the init callback. login and
 * showAds send user profile data, and showAds can also open an FAQ or conversation screen. A push
 * token or language that arrives before initialization is held in mToken or mLangCode, then
 * applied in onAIHelpInitialized, which also sets mIsInited. Most calls run through
 * PluginWrapper.runOnMainThread and print any Throwable instead of passing it on, and the point
 * and debug methods do nothing.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Hashtable;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.FaqConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

import org.json.JSONObject;

public class AnalyticsElva implements InterfaceAds, OnAIHelpInitializedCallback {
    Context mContext;
    AnalyticsElva mAdapter;
    String mAppID;
    String mAppKey;
    String mDomainName;
    String mAppName;
    String mLangCode;//on AIHelpInitialized
    String mToken;//on AIHelpInitialized
    private boolean mGetCountFinish = true;
    private Hashtable<String,String> mDictinaryData = new Hashtable<String,String>();

    /**
     * Only onAIHelpInitialized sets this to true. Code running on the main thread checks it to
     * decide whether to apply a token or language now or hold it for later.
     */
    private boolean mIsInited = false;

    public AnalyticsElva(Context context) {
        this.mContext = context;
        // Keeps a reference to the plugin so the anonymous Runnable can pass it as the init
        // callback, since this inside the Runnable would refer to the Runnable.
        mAdapter = this;
    }

    /**
     * Interface of InterfaceAds
     */
    @Override
    public void configDeveloperInfo(Hashtable<String,String> h) {
        // Returns early only after the SDK callback has fired; a second call made before that
        // posts another init.
        if(true == mIsInited){
            return;
        }
        try {
            // A missing key gives null, which is passed straight to AIHelpSupport.init.
            mAppID = h.get("AppID");
            mAppKey = h.get("AppKey");
            mDomainName = h.get("domainName");

            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        AIHelpSupport.init(mContext, mAppKey, mDomainName, mAppID);
                        // The callback is registered on the main thread right after init, in the
                        // same Runnable.
                        AIHelpSupport.setOnAIHelpInitializedCallback(mAdapter);
                    }
                    catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void login(final JSONObject msg){
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The null check runs inside the Runnable, so a null msg still posts a task that
                // does nothing.
                if (msg == null) {
                    return;
                }
                try{
                    // getString throws if any of the three keys is missing; the catch then skips
                    // the user info update entirely.
                    String uid = msg.getString("userIdentifier");
                    String usrName = msg.getString("userName");
                    String zone = msg.getString("zoneIndex");
                    UserConfig.Builder builder = new UserConfig.Builder();

                    builder.setUserId(uid);
                    builder.setServerId(zone);
                    builder.setUserName(usrName);
                    //build your UserConfig object
                    UserConfig userConfig = builder.build();
                    //call the method to set information of end user
                    AIHelpSupport.updateUserInfo(userConfig);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Show Ads
     * @param info
     * @param pos
     */
    @Override
    public void showAds(Hashtable<String, String> info, int pos) {
        try{
            // String concatenation turns a missing value into text, so a missing viplevel gives
            // the tag "vipnull".
            String viplevel = "vip" + info.get("viplevel");
            String svrid = "s" + info.get("server");
            String resver = "v" + info.get("resVersion");
            // A missing or non-numeric level throws here and ends the whole method, so no user
            // info is sent and no screen opens.
            int lvl = Integer.parseInt(info.get("level"));
            // Groups levels into bands of five. Level 7 gives idx 6/5 = 1 and the tag "lv6-10";
            // level 5 gives idx 0 and "lv1-5". Level 0 gives -1/5, which Java truncates to 0, so
            // it also falls in "lv1-5".
            int idx = (lvl - 1) / 5;
            String lvlgrp = "lv" + String.valueOf(idx*5+1) + "-" + String.valueOf(idx * 5 + 5);

            ArrayList<String> mTags = new ArrayList<String>();
            mTags.add(viplevel);
            mTags.add(svrid);
            mTags.add(resver);
            mTags.add(lvlgrp);

            String channel = info.get("channel");
            if(channel != null){
                mTags.add(channel);
            }
            // The "server" value is used both as the server id and in the "s" tag.
            String uid = info.get("server");
            String acc = info.get("playerID");
            String name = null;
            // A Base64 name in playerNameB64 takes priority over the plain playerName value.
            String nname = info.get("playerNameB64");
            if(nname != null){
                name = new String(Base64Util.decode(nname));
            }
            else{
                name = info.get("playerName");
            }

            UserConfig.Builder builder = new UserConfig.Builder();
            if(acc != null) builder.setUserId(acc);
            if(uid != null) builder.setServerId(uid);
            if(name != null) builder.setUserName(name);
            // mTags always holds at least the four prefixed tags, so this branch always runs,
            // giving text such as "vip3,s12,v1.0,lv6-10".
            if(!mTags.isEmpty()){
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < mTags.size(); ++i) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(mTags.get(i));
                }
                builder.setUserTags(sb.toString());
            }
            if(!info.isEmpty()){
                // The whole table is sent as custom data, including the FAQ, Conversation and
                // similar display keys.
                JSONObject json = new JSONObject(info);
                builder.setCustomData(json.toString());
            }

            AIHelpSupport.updateUserInfo(builder.build());

            // Only whether a key is present matters, not its value. The first match in the order
            // FAQ, Conversation, HideConversation, Elva opens a screen. Only Conversation turns on
            // the human support button; the last two use a default config.
            if (null != info.get("FAQ")){
                FaqConfig.Builder builder_faq = new FaqConfig.Builder();
                FaqConfig config = builder_faq.build();
                AIHelpSupport.showAllFAQSections(config);
            }
            else if (null != info.get("Conversation")){
                ConversationConfig.Builder builder_conv = new ConversationConfig.Builder();
                builder_conv.setAlwaysShowHumanSupportButtonInBotPage(true);
                ConversationConfig config = builder_conv.build();
                AIHelpSupport.showConversation(config);
            }
            else if (null != info.get("HideConversation")){
                ConversationConfig config = new ConversationConfig.Builder().build();
                AIHelpSupport.showConversation(config);

            }
            else if (null != info.get("Elva")){
                ConversationConfig config = new ConversationConfig.Builder().build();
                AIHelpSupport.showConversation(config);
            }

        }
        catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Hide Ads
     * @param info
     */
    @Override
    public void hideAds(Hashtable<String, String> info) {
        return;
    }

    /**
     * Query points
     */
    @Override
    public void queryPoints() {
        return;
    }

    /**
     * Spend points
     * @param point
     */
    @Override
    public void spendPoints(int point) {
        return;
    }

    /**
     * Set it is debug mode.
     * @param debug
     */
    @Override
    public void setDebugMode(boolean debug) {
        return;
    }

    /**
     * Get the SDK version
     */
    @Override
    public String getSDKVersion() {
        return AIHelpSupport.getSDKVersion();
    }

    /**
     * Get the plugin version
     */
    @Override
    public String getPluginVersion() {
        return null;
    }

    public boolean isEnabled() {
        return true;
    }

    public void setName(String name) {
    }

    public void handlePush(final Intent info) {
    }

    /**
     * Returns "0" for every key.
     */
    public String getValue(String strKey) {
        return "0";
    }

    @SuppressWarnings("unused")
    public void registerDeviceToken(final String token) {
        try {
            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // After init, a null token is ignored. Before init, the token is stored even
                    // when null, replacing any earlier one.
                    if(mIsInited){
                        if(null != token){
                            AIHelpSupport.updateUserInfo(new UserConfig.Builder().setPushToken(token).build());
                        }
                    }
                    else {
                        mToken = token;
                    }
                }
            });
        } catch (Throwable t) {}
    }

    public void setSDKLanguage(final String langCode) {
        try {
            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if(mIsInited){
                        if(null != langCode){
                            AIHelpSupport.updateSDKLanguage(langCode);
                        }
                    }
                    else {
                        mLangCode = langCode;
                    }
                }
            });
        } catch (Throwable t) {}

    }

    /**
     * The SDK calls this after init, and it is not posted through runOnMainThread. The held
     * language is applied first, then the user info, which carries the push token only if one was
     * held.
     */
    @Override
    public void onAIHelpInitialized() {
        mIsInited = true;

        UserConfig.Builder builder = new UserConfig.Builder();
        if(null != mToken){
            builder.setPushToken(mToken);
        }
        if(null != mLangCode){
            AIHelpSupport.updateSDKLanguage(mLangCode);
        }

        //build your UserConfig object
        UserConfig userConfig = builder.build();
        //call the method to set information of end user

        AIHelpSupport.updateUserInfo(userConfig);
    }

}
