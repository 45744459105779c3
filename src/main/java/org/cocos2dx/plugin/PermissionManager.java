/*
 * Checks and requests runtime permissions given as comma-separated lists through PluginWrapper,
 * and reports request results to the engine with code 4. requestPermissions asks only for
 * permissions not yet granted, and onRequestPermissionsResult forwards only request codes of 2000
 * or more.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class PermissionManager implements InterfaceShare {
	private final static String TAG = "PermissionManager";
    
    protected PermissionManager mAdapter = null;
	protected Context mContext = null;

	public PermissionManager(Context context) {
		mContext = context;
		mAdapter = this;
	}

	/**
	 * True when at least one listed permission can be requested; e.g. "A,B" returns true when B
	 * qualifies, even if A does not.
	 */
	public boolean canRequestPermissions(String permission) {
		String[] permissionList = permission.split(",");
		for(int i=0;i<permissionList.length;++i)
		{
			if (PluginWrapper.canRequestPermissions(permissionList[i]))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * True only when every listed permission is granted; stops at the first one that is not.
	 */
	public boolean hasGrantedAllPermissions(String permission){
        String[] permissionList = permission.split(",");
        for(int i=0;i<permissionList.length;++i)
        {
            if (!PluginWrapper.checkPermission(permissionList[i]))
            {
                return false;
            }
        }

        return true;
    }

	/**
	 * Param1 is the request code and Param2 the permission list. If all are already granted no
	 * request is made, so no result ever comes back, and a missing key is silently ignored.
	 */
	public void requestPermissions(JSONObject pmJsonParam) {
		try {
			int requestCode = pmJsonParam.getInt("Param1");
			String permission = pmJsonParam.getString("Param2");

            String[] permissionList = permission.split(",");
            List<String> permissions = new ArrayList<String>();
            for(int i=0;i<permissionList.length;++i)
            {
                String currentPermission = permissionList[i];
                if(!PluginWrapper.checkPermission(currentPermission)){
                    permissions.add(currentPermission);
                }
            }
            if(permissions.size()>0)
			    PluginWrapper.requestUserPermissions(permissions, requestCode);
		} catch (Exception e) {
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
		// The result string is "code;perms;grants;", e.g. code 2001 with A granted and B denied
		// gives "2001;A,B;0,-1;"; empty arrays give just "2001;".
		if(requestCode>=2000)
		{
			StringBuffer sb = new StringBuffer(String.valueOf(requestCode));
			sb.append(";");
			{
				int i=0;
				int count = permissions.length;
				for (String value:permissions) {
					sb.append(value);
					i++;
					if(i==count)
						sb.append(";");
					else
						sb.append(",");
				}
				i=0;
				count = grantResults.length;
				for (int value:grantResults) {
					sb.append(value);
					i++;
					if(i==count)
						sb.append(";");
					else
						sb.append(",");
				}
			}

			Log.d(TAG,"result:"+ sb.toString());
			ShareWrapper.onShareResult(mAdapter,4, sb.toString());
		}
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> devInfo) {}

	@Override
	public void setDebugMode(boolean debug) {}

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
