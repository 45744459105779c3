// Stand-in for the TGRP resource SDK's TGRPInitListener: outcome of TGRPDownloader.init.
package com.bytedance.hades.tgrp.api;

public interface TGRPInitListener {
    /** All resources of the manifest, those already in the root path, those still to download. */
    void onInitSuccess(ResInfo[] allRes, ResInfo[] localRes, ResInfo[] missingRes);

    void onInitFail(int code, String message);
}
