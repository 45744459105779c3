// Stand-in for the publisher SDK's init result: the device id.
package com.bytedance.ttgame.rocketapi.callback;

public class InitResult {
    public String did;

    public InitResult(String did) {
        this.did = did;
    }
}
