/*
 * Builds the file for a named preferences store from the context, the name and the .preferences_pb
 * suffix.
 */
package app.datastore;

import android.content.Context;

import java.io.File;

import z7.l_2;

public abstract class PreferenceFileKt {
  public static final File preferencesFile(Context $this$preferencesFile, String name) {
    l_2.e($this$preferencesFile, "<this>");
    l_2.e(name, "name");
    return f0.a_2.a($this$preferencesFile, l_2.k(name, ".preferences_pb"));
  }
}
