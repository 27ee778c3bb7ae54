package wifi.monitor;

import android.text.TextUtils;

/**
 * Helpers for SSID values, which Android reports and expects wrapped in double quotes.
 *
 * <ul>
 *   <li>{@link #quote(String)} – wraps a string in quotes.</li>
 *   <li>{@link #unquote(String)} – removes surrounding quotes if present.</li>
 * </ul>
 */
public abstract class QuotedStrings {

    /**
     * Wraps the given string in double quotes.
     * <p>
     * Example:
     * <pre>
     * quote("AndroidAP") → "\"AndroidAP\""
     * </pre>
     *
     * @param value the input string (SSID, etc.)
     * @return a double-quoted version of the string
     */
    public static String quote(String value) {
        // Plain string concatenation, so a null value becomes the text null wrapped in quotes.
        return "\"" + value + "\"";
    }

    /**
     * Removes leading and trailing double quotes if both are present.
     * <p>
     * Example:
     * <pre>
     * unquote("\"AndroidAP\"") → "AndroidAP"
     * unquote("AndroidAP") → "AndroidAP"
     * </pre>
     *
     * @param value the input string that may contain quotes
     * @return the value without surrounding quotes, or an empty string for null or empty input
     */
    public static String unquote(String value) {
        // Null and empty input both return an empty string, never null.
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        int length = value.length();
        // Requires at least two characters with a quote at both ends. A lone quote, or a quote at
        // only one end as in "\"AP", is returned unchanged.
        if (length > 1 && value.charAt(0) == '"' && value.charAt(length - 1) == '"') {
            return value.substring(1, length - 1);
        }
        return value;
    }
}
