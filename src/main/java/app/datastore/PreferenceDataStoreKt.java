/*
 * Factory functions for preferences data store delegates; the $default variant swaps in defaults
 * for arguments whose mask bit is set, then calls the main factory.
 */
package app.datastore;

import app.continuation.i0_2;
import app.continuation.i2_2;
import app.continuation.j0_2;
import app.continuation.v0_2;

import y7.l_2;

public abstract class PreferenceDataStoreKt {
  public static final a8.a_2 preferencesDataStore(String name, h0.b_2 catcher, l_2 produceMigrations, i0_2 scope) {
    z7.l_2.e(name, "name");
    z7.l_2.e(produceMigrations, "produceMigrations");
    z7.l_2.e(scope, "scope");
    return new app.datastore.PreferenceDataStoreDelegate(name, catcher, produceMigrations, scope);
  }

  // Fills in the default arguments selected by the bit mask.
  public static a8.a_2 preferencesDataStore$default(String name, h0.b_2 catcher, l_2 produceMigrations, i0_2 scope, int mask, Object marker) {
    // Bit 2 is the catcher, bit 4 the migrations, bit 8 the scope; no bit sets a default name.
    // Example: mask 12 keeps the catcher but replaces migrations and scope.
    if ((mask & 2) != 0) {
      catcher = null;
    }

    if ((mask & 4) != 0) {
      produceMigrations = DefaultMigrations.INSTANCE;
    }

    if ((mask & 8) != 0) {
      scope = j0_2.a(v0_2.b().M(i2_2.b(null, 1, null)));
    }

    return preferencesDataStore(name, catcher, produceMigrations, scope);
  }
}
