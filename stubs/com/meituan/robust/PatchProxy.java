package com.meituan.robust;

/**
 * Stand-in for the Robust hot-patch framework's dispatcher. It hands a call to the installed patch
 * when that patch supports the method; with no patch (redirect null) it returns null and the
 * original body runs.
 */
public class PatchProxy {
    public static PatchProxyResult proxy(Object[] args, Object thiz, ChangeQuickRedirect redirect,
                                         boolean isStatic, String methodId) {
        if (redirect == null || !redirect.isSupport(methodId, args)) {
            return null;
        }
        PatchProxyResult result = new PatchProxyResult();
        result.result = redirect.accessDispatch(methodId, args);
        return result;
    }
}
