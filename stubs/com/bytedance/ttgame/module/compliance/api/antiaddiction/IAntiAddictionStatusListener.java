// Stand-in for the publisher SDK's anti-addiction status listener.
package com.bytedance.ttgame.module.compliance.api.antiaddiction;

public interface IAntiAddictionStatusListener {
    void onChanged(AntiAddictionStatus status);
}
