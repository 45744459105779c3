// Stand-in for the moba Unity plug-in library's Utile: the Uri of a local file.
package com.moba.unityplugin;

import android.app.Activity;
import android.net.Uri;

import java.io.File;

public class Utile {
    public static Uri UriFromFile(Activity activity, String path) {
        return Uri.fromFile(new File(path));
    }
}
