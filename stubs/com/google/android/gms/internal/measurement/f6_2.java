/*
 * Stand-in: no served package holds this class. It only stores a boolean in shared prefs, as
 * ExerciseMain's other prefs writes do.
 */
package com.google.android.gms.internal.measurement;

import android.content.SharedPreferences;

public class f6_2 {

    public static void n(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
