/*
 * Static map helpers: an equality test by entry sets, a string form such as {a=1, b=2}, and two
 * functions that read an entry's key or its value. The functions are enum constants, so each is a
 * single shared instance.
 */
package app.multimap;

import base.Function;

import java.util.Map;
import java.util.Set;

public abstract class Maps {

    static boolean mapEquals(Map map, Object object) {
        if (map == object) {
            return true;
        } else if (object instanceof Map) {
            Map map2 = (Map) object;
            // Comparing entry sets follows the java.util.Map equality contract, so two maps with
            // the same mappings are equal whatever their implementation classes.
            return map.entrySet().equals(map2.entrySet());
        } else {
            return false;
        }
    }

    static Function keyFunction() {
        return EntryFunction.KEY;
    }

    static String mapToString(Map map) {
        StringBuilder sb = StringBuilders.newBuilder(map.size());
        sb.append('{');
        boolean first = true;
        for (Map.Entry<Object, Object> entry : (Set<Map.Entry>)map.entrySet()) {
            // The separator goes before every entry but the first, so {a=1} has no separator and
            // {a=1, b=2} has one.
            if (!first) {
                sb.append(", ");
            }
            sb.append(entry.getKey());
            sb.append('=');
            sb.append(entry.getValue());
            first = false;
        }
        sb.append('}');
        return sb.toString();
    }

    static Function valueFunction() {
        return EntryFunction.VALUE;
    }

    /**
     * The argument passed to apply must be a Map.Entry, or the cast throws ClassCastException.
     */
    private enum EntryFunction implements Function {
        KEY {
            @Override
            public Object apply(Object object) {
                return extract((Map.Entry) object);
            }

            public Object extract(Map.Entry entry) {
                return entry.getKey();
            }
        },
        VALUE {
            @Override
            public Object apply(Object object) {
                return extract((Map.Entry) object);
            }

            public Object extract(Map.Entry entry) {
                return entry.getValue();
            }
        };
    }
}
