package com.meituan.robust;

/**
 * Stand-in for the Robust hot-patch framework's dispatcher. No patch is installed, so it returns
 * null and the original body runs.
 */
public class PatchProxy {
    public static PatchProxyResult proxy(Object[] args, Object thiz, ChangeQuickRedirect redirect,
                                         boolean isStatic, String methodId) {
        return null;
    }
}
