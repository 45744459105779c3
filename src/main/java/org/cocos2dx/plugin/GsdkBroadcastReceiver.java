/*
 * Keeps the isGsdkInit extra of a GSDKInitAction broadcast in a static flag readable through
 * isGsdkInit; the flag is false until such a broadcast arrives, or if the extra is missing.
 */
package org.cocos2dx.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GsdkBroadcastReceiver extends BroadcastReceiver{
    public static boolean isGsdkInit;

    /**
     * 收到GSDK初始化广播时记录初始化状态
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if("GSDKInitAction".equals(intent.getAction())){
            isGsdkInit = intent.getBooleanExtra("isGsdkInit",false);
        }
    }

    public static boolean isGsdkInit( ){
        return isGsdkInit;
    }
}
