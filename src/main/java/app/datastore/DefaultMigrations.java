/*
 * Stateless single instance taking a Context and returning a List, used as the default migration
 * producer when building a preferences data store.
 */
package app.datastore;

import android.content.Context;

import java.util.List;

import y7.l_2;

import z7.m_2;

// Produces no migrations for any context.
final class DefaultMigrations extends m_2 implements l_2 {
  public static final DefaultMigrations INSTANCE = new DefaultMigrations();
  DefaultMigrations() {
    super(1);
  }

  public final List createMigrations(Context it) {
    z7.l_2.e(it, "");
    return n7.l_2.c();
  }
  /**
   * Generic entry point; an argument that is not a Context throws ClassCastException.
   */
  @Override
  public Object j(Object p) {
    return createMigrations((Context) p);
  }
}
