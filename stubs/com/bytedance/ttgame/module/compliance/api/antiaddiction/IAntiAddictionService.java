// Stand-in for the publisher SDK's anti-addiction service API.
package com.bytedance.ttgame.module.compliance.api.antiaddiction;

import android.app.Activity;

public interface IAntiAddictionService {
    void setStatusChangedListener(IAntiAddictionStatusListener listener);

    void getLatestStatus(Activity activity, IAntiAddictionStatusListener listener);

    void getServiceStatus(Activity activity, IAntiAddictionStatusListener listener);
}
