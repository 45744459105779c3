/*
 * Empty subclass of TTWXBaseEntryActivity; all its behavior is inherited from that base.
 */
package com.quarevex.cn.wxapi;

import com.bytedance.ttgame.module.share.TTWXBaseEntryActivity;

public class WXEntryActivity extends TTWXBaseEntryActivity {
}
