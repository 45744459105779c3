// Stand-in for the publisher SDK's protocol (user agreement / privacy policy) service API.
package com.bytedance.ttgame.module.compliance.api.protocol;

import android.app.Activity;

import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.module.compliance.api.protocol.pojo.ProtocolAddressData;

public interface IProtocolService {
    void openProtocolPanel(Activity activity, Runnable onClosed);

    void protocolAddress(Activity activity, ICallback<ProtocolAddressData> callback);

    boolean checkProtocolVersion();
}
