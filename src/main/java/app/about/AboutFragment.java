/*
 * Builds the about screen: it makes the layout's toolbar the host's action bar with an up button,
 * wires a rate button for market builds only, and shows the app label with its version name. It
 * also wires buttons that open the licence and translators screens. The bundle stored by
 * onCreateScope is the only shared state, and only isMarketBuild() is read from it.
 */
package app.about;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import talkie.core.activities.others.eula.EulaActivity;
import talkie.core.activities.others.translators.TranslatorsActivity;

import app.common.LayoutIds;
import app.common.StringIds;
import app.common.ViewIds;

import app.config.AppFlags;

import app.settings.ActivityBundle;
import app.settings.ScopedFragment;
import app.settings.ScreenState;

public class AboutFragment extends ScopedFragment {
    private ActivityBundle flags;

    @Override
    protected String getScreenTag() {
        return "About";
    }

    @Override
    protected void onCreateScope(ScreenState state, ActivityBundle activityBundle) {
        // onCreateView reads flags.isMarketBuild(), so onCreateScope has to run before the view is created,
        // or that call hits a null field.
        this.flags = activityBundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.fragmentAbout, container, false);
        Toolbar toolbar = root.findViewById(ViewIds.toolbar);
        // This assumes the host activity is an AppCompatActivity; any other host makes the cast throw.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setTitle(StringIds.aboutTitle);

        Button btnMarket = root.findViewById(ViewIds.rateButton);
        // In non-market builds no listener is attached, and the whole rate layout is hidden rather
        // than just the button.
        if (flags.isMarketBuild()) {
            btnMarket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String pkgName = getString(StringIds.appPackageName);

                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
                    } catch (Exception ex) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkgName)));
                    }
                }
            });
        } else {
            root.findViewById(ViewIds.rateLayout).setVisibility(View.GONE);
        }

        TextView version = root.findViewById(ViewIds.appVersionText);
        // Starts empty, so if the lookup below fails the text reads as the label, a comma and
        // nothing after it.
        String verText = "";
        ApplicationInfo appInfo = getContext().getApplicationInfo();
        PackageManager packageManager = getContext().getPackageManager();
        String appName = packageManager.getApplicationLabel(appInfo).toString();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
            verText = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own-package entry is reported to Crashlytics and the screen still opens.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        version.setText(appName + ", " + verText);
        Button btnEula = root.findViewById(ViewIds.eulaButton);
        btnEula.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent eulaIntent = new Intent(getActivity(), EulaActivity.class);
                eulaIntent.putExtra("needSubmit", false);
                startActivity(eulaIntent);
            }
        });
        // Hiding only takes the button out of view; its listener stays attached.
        if (AppFlags.hideEula) {
            btnEula.setVisibility(View.GONE);
        }

        Button btnPerevod = root.findViewById(ViewIds.translatorsButton);
        btnPerevod.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent eulaIntent = new Intent(getActivity(), TranslatorsActivity.class);
                startActivity(eulaIntent);
            }
        });
        // Nothing in this method changes translationNotice, so the label follows that view's
        // visibility as inflated from the layout: GONE picks translatorsButtonAlt, anything else
        // picks translatorsButtonText.
        btnPerevod.setText(root.findViewById(ViewIds.translationNotice).getVisibility() == View.GONE ? StringIds.translatorsButtonAlt : StringIds.translatorsButtonText);

        return root;
    }

}
