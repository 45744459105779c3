// Stand-in for the publisher SDK's anti-addiction status: -1 service unreachable, 4 play time over,
// 5 real-name verification needed, 10 play allowed.
package com.bytedance.ttgame.module.compliance.api.antiaddiction;

public class AntiAddictionStatus {
    private final int code;

    public AntiAddictionStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
