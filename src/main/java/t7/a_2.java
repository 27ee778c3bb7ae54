/*
 * Attaches one throwable to another as suppressed by calling Throwable.addSuppressed through
 * reflection. The method is looked up once in a nested holder's static initializer, and the call
 * does nothing if it is absent. Any failure in the call is rethrown unchanged without a throws
 * clause.
 */
package t7;

import java.lang.reflect.Method;

import n7.f_2;

import z7.l_2;

public abstract class a_2 {

    public void a(Throwable cause, Throwable exception) {
        try {
            l_2.e(cause, "cause");
            l_2.e(exception, "exception");
            Method m = a_3.b;
            if (m != null) {
                // addSuppressed is invoked on cause, so exception ends up in cause's suppressed
                // list.
                m.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // Returning the result lets this throw statement compile; rethrow itself never
            // returns.
            throw rethrow(thrown);
        }
    }

    public b8.c_2 b() {
        return new b8.b_2();
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable cause) throws T {
        // The cast to the erased type T is unchecked, so checked exceptions pass through as they
        // are.
        throw (T) cause;
    }

    // Throwable.addSuppressed(Throwable) and Throwable.getSuppressed(), looked up reflectively.
    private static final class a_3 {

        public static final a_3 a = new a_3();

        public static final Method b;
        public static final Method c;

        static {
            // getMethods returns only public methods, including the ones Throwable declares
            // itself.
            Method[] throwableMethods = Throwable.class.getMethods();

            Method result = null;
            l_2.d(throwableMethods, "throwableMethods");
            int i = 0;
            int length = throwableMethods.length;
            Method it;
            // Scans for the first method named addSuppressed whose parameter types pass the check
            // against Throwable.class; b stays null if none matches.
            while (true) {
                if (i >= length) {
                    it = null;
                    break;
                } else {
                    it = throwableMethods[i];
                    if (l_2.a(it.getName(), "addSuppressed")) {
                        Class<?>[] parameterTypes = it.getParameterTypes();
                        l_2.d(parameterTypes, "it.parameterTypes");
                        if (l_2.a(f_2.n(parameterTypes), Throwable.class)) {
                            break;
                        }
                    }
                    i++;
                }
            }
            b = it;

            Method[] throwableMethods2 = throwableMethods;
            int len2 = 0;
            // A second scan takes the first method named getSuppressed, or null if there is none.
            while (true) {
                if ((len2 >= throwableMethods2.length ? 0 : 1) == 0) {
                    break;
                }
                Method it3 = throwableMethods2[len2];
                if (l_2.a(it3.getName(), "getSuppressed")) {
                    result = it3;
                    break;
                }
                len2++;
            }
            c = result;
        }
    }
}
