package com.meituan.robust;

/**
 * Stand-in for the Robust hot-patch framework's result holder: what a patched method returned.
 */
public class PatchProxyResult {
    public Object result;
}
