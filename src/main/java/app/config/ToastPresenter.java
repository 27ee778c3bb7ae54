/*
 * Shows toasts for text or resource messages from any thread. Calls made off the main thread are
 * posted to a handler on the main looper. Calls already on the main thread show the toast at once.
 */
package app.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastPresenter implements FeedbackSink {
    private Context context;
    private Handler handler;

    public ToastPresenter(Context context) {
        this.context = context;
        // Bound to the main looper so posted runnables run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    private void showResourceNow(int resId, boolean duration) {
        // A true duration picks LENGTH_LONG; false picks LENGTH_SHORT.
        Toast toast = Toast.makeText(context, resId, duration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (toast != null) {
            toast.show();
        }
    }

    private void showTextNow(CharSequence message, boolean duration) {
        Toast toast = Toast.makeText(context, message, duration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (toast != null) {
            toast.show();
        }
    }


    @Override
    public void showText(final CharSequence message, final boolean duration) {
        // Comparing loopers tells whether the caller is on the main thread. A background thread
        // without a looper yields null here, so it also takes the posting branch.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showTextNow(message, duration);
                }
            });
        } else {
            showTextNow(message, duration);
        }
    }

    @Override
    public void showResource(final int resId, final boolean duration) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showResourceNow(resId, duration);
                }
            });
        } else {
            showResourceNow(resId, duration);
        }
    }
}
