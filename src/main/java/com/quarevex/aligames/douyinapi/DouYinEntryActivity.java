/*
 * Empty subclass of TTBdBaseEntryActivity; all its behavior comes from that share-module base
 * class.
 */
package com.quarevex.aligames.douyinapi;

import com.bytedance.ttgame.module.share.TTBdBaseEntryActivity;

public class DouYinEntryActivity extends TTBdBaseEntryActivity {

}
