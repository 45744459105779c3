package com.meituan.robust;

/**
 * Stand-in for the Robust hot-patch framework's redirect hook. A patch would implement it; none is
 * installed here, so every class's changeQuickRedirect stays null.
 */
public interface ChangeQuickRedirect {
}
