/*
 * Opens a mail composer for one address through a mailto intent; the InterfaceShare methods are
 * empty stubs.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Hashtable;

import org.json.JSONObject;

public class MailPlugin implements InterfaceShare {

    static final String TAG = "MailPlugin";

    protected Context mContext = null;

    public MailPlugin(Context context) {
        mContext = context;
    }

    public boolean sendMail(JSONObject pmJsonParam)
    {
        try {
            if (pmJsonParam.has("address")) {
                String address = "mailto:"+pmJsonParam.getString("address");
                Uri uri = Uri.parse(address);
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

                if (pmJsonParam.has("text")) {
                    intent.putExtra(Intent.EXTRA_TEXT, pmJsonParam.getString("text"));
                } else {
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                }
                mContext.startActivity(intent);
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {

    }

    @Override
    public void setDebugMode(boolean debug) {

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
