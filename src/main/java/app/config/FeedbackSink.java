/*
 * Contract for displaying a brief message, given as text or as a resource id.
 */
package app.config;

public interface FeedbackSink {
    void showText(CharSequence message, boolean duration);

    void showResource(int resId, boolean duration);
}
