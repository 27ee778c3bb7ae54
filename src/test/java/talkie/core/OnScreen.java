package talkie.core;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** What a user finds on a window as the screen laid it out: a text that shows with a size, and the control a finger taps there. */
public final class OnScreen {

    private OnScreen() {
    }

    /** The clickable view (or the view itself) holding the shown text under root, if it shows on the screen with a size. */
    public static View find(View root, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View shown = search(root, text);
        while (shown != null && !shown.isClickable() && shown.getParent() instanceof View) {
            shown = (View) shown.getParent();
        }
        Rect visible = new Rect();
        return shown != null && shown.getGlobalVisibleRect(visible) && !visible.isEmpty() ? shown : null;
    }

    /** Taps the control showing the text, as a finger would. */
    public static void tap(View root, String text) {
        View control = find(root, text);
        assertNotNull("nothing on the screen shows \"" + text + "\" with a size", control);
        control.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View search(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = search(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
