// Stand-in for the publisher SDK's privacy-consent service API.
package com.bytedance.ttgame.module.compliance.api.privacy;

import android.app.Activity;

import com.bytedance.ttgame.framework.module.callback.ICallback;

public interface IPrivacyService {
    boolean isAgreedPrivacyProtection();

    void privacyProtection(Activity activity, String name, ICallback<Boolean> callback);
}
