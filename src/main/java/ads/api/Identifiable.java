package ads.api;

/**
 * An object that exposes a string identifier.
 */
public interface Identifiable {
  /**
   * Receives an identifiable object together with a string.
   */
  public interface OnIdentifiedListener {
    /**
     * Passes the object together with a separate string; OnReadyListener passes the object alone.
     */
    void onIdentified(Identifiable identifiable, String identifier);
  }

  /**
   * Receives an identifiable object.
   */
  public interface OnReadyListener {
    void onReady(Identifiable identifiable);
  }

  /**
   * Returns the identifier of this object.
   */
  String getIdentifier();
}
