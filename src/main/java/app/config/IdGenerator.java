/*
 * Hands out increasing ints starting at 1; synchronized so concurrent callers get distinct values.
 */
package app.config;

public class IdGenerator {
    private int counter = 0;

    public synchronized int next() {
        return ++counter;
    }
}
