package app.session;

// A session that can be started, stopped and destroyed.
public interface Session {
    /**
     * Returns the holder whose public fields can be reassigned by any caller.
     */
    SessionComponents getComponents();

    // Destroys the session.
    void destroy();

    // Starts the session.
    void start();

    // Stops the session.
    void stop();
}
