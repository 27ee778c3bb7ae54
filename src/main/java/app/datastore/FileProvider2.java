/*
 * Lazy file supplier handed to the data store factory: each call to a() builds the preferences
 * file from the stored application context and the delegate's name.
 */
package app.datastore;

import android.content.Context;

import java.io.File;

import z7.l_2;
import z7.m_2;

// Supplies the preferences file named after the delegate.
final class FileProvider2 extends m_2 implements y7.a_2 {
  final Context context;
  final PreferenceDataStoreDelegate delegate;

  FileProvider2(Context context, PreferenceDataStoreDelegate delegate) {
    super(0);
    this.context = context;
    this.delegate = delegate;
  }

  /**
   * Recomputed on every call; this class caches nothing.
   */
  @Override
  public final File a() {
    Context applicationContext = context;
    l_2.d(applicationContext, "applicationContext");
    return PreferenceFileKt.preferencesFile(applicationContext, PreferenceDataStoreDelegate.getName(delegate));
  }
}
