/*
 * Callbacks that report, per request id, when a primary or secondary answer is selected, possibly
 * with an error, or cleared.
 */
package app.filesave;

public interface AnswerListener {
  public void onPrimarySelected(int requestId, boolean hadError);
  public void onPrimaryCleared(int requestId);

  public void onSecondarySelected(int requestId, boolean hadError);
  public void onSecondaryCleared(int requestId);
}
