package discovery;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import app.common.AppPreferences;

/**
 * Builds the folder files from a contact are saved in: the constant receiving directory when the
 * settings use one, else the app's folder under the public Downloads; one subfolder per contact.
 */
public class DiscoveryService {
    private final AppPreferences preferences;

    public DiscoveryService(Context context, AppPreferences preferences) {
        this.preferences = preferences;
    }

    public String buildPath(String contactName) {
        String base;
        if (preferences.usesConstantReceivingDirectory()) {
            base = preferences.getLabel();
        } else {
            base = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Talkie").getAbsolutePath();
        }
        return new File(base, contactName).getAbsolutePath();
    }
}
