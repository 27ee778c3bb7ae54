package ff;

/**
 * Receives exceptions the program caught and goes on after (app.common.CrashReporter sends them on).
 */
public interface ExceptionReporter {

    void reportException(Exception ex);
}
