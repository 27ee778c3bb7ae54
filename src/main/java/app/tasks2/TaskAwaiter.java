/*
 * Produces the outcome of the task passed to await for the caller's d_2. When task.n() is true it
 * is settled at once: a non-null k() is rethrown unchanged, m() leads to a CancellationException,
 * and otherwise l() is returned. Otherwise a listener registered through task.c passes the outcome
 * to an m_2 built from cont, and the value of y() is returned.
 */
package app.tasks2;

import f4.e_2;
import f4.j_2;

import app.continuation.l_2;
import app.continuation.m_2;

import java.util.concurrent.CancellationException;

import m7.n_2;

import p7.d_2;

import r7.h_2;

public abstract class TaskAwaiter {
    public static Object await(
            final j_2 task,
            d_2 cont) {
        return awaitTask(task, null, cont);
    }

    private static Object awaitTask(
            final j_2 task,
            f4.a_2 cancellationToken,
            d_2 cont) {

        if (task.n()) {
            Exception ex = task.k();
            if (ex != null) {
                throw sneakyThrow(ex);
            } else if (task.m()) {
                throw new CancellationException("Task " + task + " was cancelled normally.");
            } else {
                return task.l();
            }
        } else {
            m_2 cancellable = new m_2(q7.b_2.b(cont), 1);
            l_2 resumable = cancellable;
            cancellable.B();
            task.c(s8.a_2.m, new e_2() {
                @Override
                public final void a(j_2 it) {
                    Exception ex = it.k();
                    if (ex == null) {
                        if (it.m()) {
                            l_2.a_2.a(resumable, null, 1, null);
                        } else {
                            d_2 continuation = (d_2) resumable;
                            m7.m_2.a_2 resultCompanion = m7.m_2.m;
                            continuation.f(m7.m_2.a(it.l()));
                        }
                    } else {
                        d_2 continuation = (d_2) resumable;
                        m7.m_2.a_2 resultCompanion = m7.m_2.m;
                        continuation.f(m7.m_2.a(n_2.a(ex)));
                    }

                }
            });

            Object cancellableResult = cancellable.y();
            // h_2.c(cont) is called only when y() returns the same object as q7.b_2.c().
            if (cancellableResult == q7.b_2.c()) {
                h_2.c(cont);
            }

            return cancellableResult;
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
