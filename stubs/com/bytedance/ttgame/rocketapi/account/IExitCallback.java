// Stand-in for the publisher SDK's exit callback.
package com.bytedance.ttgame.rocketapi.account;

public interface IExitCallback {
    void onExit();

    void noExitDialog();
}
