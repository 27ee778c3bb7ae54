/*
 * Property delegate whose read returns a data store built from the caller's application context.
 * The first read runs the migration producer on that context and hands the corruption handler, the
 * migrations, the scope and a FileProvider2 pointing back at this delegate to the j0.c_2 factory;
 * later reads return the cached store. The file name comes from this delegate's name through
 * getName.
 */
package app.datastore;

import android.content.Context;

import app.continuation.i0_2;

import java.util.List;

import y7.l_2;

public final class PreferenceDataStoreDelegate implements a8.a_2 {
  private final String name;
  private final h0.b_2 corruptionHandler;
  private final Object lock;
  private final l_2 produceMigrations;
  private final i0_2 scope;
  /**
   * Read once without the lock as a fast path; volatile so that read sees a store fully built
   * under the lock by another thread.
   */
  private volatile g0.f_2 cachedDataStore;

  public PreferenceDataStoreDelegate(String name, h0.b_2 corruptionHandler, l_2 produceMigrations, i0_2 scope) {
    z7.l_2.e(name, "name");
    z7.l_2.e(produceMigrations, "produceMigrations");
    z7.l_2.e(scope, "scope");
    this.name = name;
    this.corruptionHandler = corruptionHandler;
    this.produceMigrations = produceMigrations;
    this.scope = scope;
    this.lock = new Object();
  }

  @Override
  public Object a(Object thisRef, e8.g_2 property) {
    return getDataStore((Context) thisRef, property);
  }

  // Creates the data store once, guarded by the lock.
  public g0.f_2 getDataStore(Context thisRef, e8.g_2 property) {
    z7.l_2.e(thisRef, "thisRef");
    z7.l_2.e(property, "property");
    g0.f_2 dataStore = this.cachedDataStore;
    if (dataStore == null) {
      synchronized (this.lock) {
        if (this.cachedDataStore == null) {
          // thisRef itself is never passed on; only its application context reaches the migration
          // producer and the file provider.
          Context applicationContext = thisRef.getApplicationContext();
          j0.c_2 factory = j0.c_2.a;
          h0.b_2 handler = this.corruptionHandler;
          l_2 migrations = this.produceMigrations;
          z7.l_2.d(applicationContext, "applicationContext");
          this.cachedDataStore = factory.a(handler, (List) migrations.j(applicationContext), this.scope, new FileProvider2(applicationContext, this));
        }

        dataStore = this.cachedDataStore;
        z7.l_2.b(dataStore);
      }
    }

    return dataStore;
  }

  public static final String getName(PreferenceDataStoreDelegate $this) {
    return $this.name;
  }
}
