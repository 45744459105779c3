// Stand-in for the publisher SDK's compliance real-name service API.
package com.bytedance.ttgame.module.compliance.api.realname;

import android.app.Activity;

import com.bytedance.ttgame.module.compliance.api.realname.pojo.IRealVerifyListener;

public interface IRealNameService {
    void hasVerified(Activity activity, IRealVerifyListener listener);

    void requestComplianceRealNameAuth(Activity activity, com.bytedance.ttgame.module.compliance.api.realname.callback.IRealNameCallback callback);
}
