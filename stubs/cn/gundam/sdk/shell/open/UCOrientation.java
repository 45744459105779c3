// Stand-in for the UC game SDK's UCOrientation: the screen orientation of the SDK's UI.
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    LANDSCAPE, PORTRAIT
}
