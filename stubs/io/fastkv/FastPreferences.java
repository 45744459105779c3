package io.fastkv;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for FastKV's SharedPreferences adapter: hands on to Android's SharedPreferences file of
 * the same name.
 */
public class FastPreferences {
    public static SharedPreferences adapt(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
