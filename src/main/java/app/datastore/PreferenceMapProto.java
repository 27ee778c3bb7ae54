/*
 * Parses a serialized preference map from an input stream through the static Companion, rethrowing
 * protocol buffer parse errors as g0.a_2 with the original exception as cause.
 */
package app.datastore;

import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException;

import java.io.InputStream;

import z7.l_2;

public abstract class PreferenceMapProto {
  public static final Companion Companion;

  static {
    Companion = new Companion((z7.g_2) null);
  }

  public static final class Companion {
    private Companion() {
    }

    /**
     * The marker-argument constructor lets the static initializer create the otherwise private
     * instance.
     */
    public Companion(z7.g_2 $constructor_marker) {
      this();
    }

    public final i0.f_2 parseFrom(InputStream input) throws g0.a_2 {
      l_2.e(input, "input");

      try {
        i0.f_2 preferenceMap = i0.f_2.O(input);
        l_2.d(preferenceMap, "{\n                PreferencesProto.PreferenceMap.parseFrom(input)\n            }");
        return preferenceMap;
      } catch (InvalidProtocolBufferException e) {
        throw new g0.a_2("Unable to parse preferences proto.", e);
      }
    }
  }
}
