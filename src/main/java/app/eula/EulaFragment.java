/*
 * Shows the license text from a raw resource and, in submit mode, records acceptance. The accept
 * button stays disabled until the checkbox is ticked, and a click stores the accepted version and
 * closes the activity. The scope callback supplies preferences and the bundle that names the text
 * resource, the init callback reads the needSubmit argument, and view creation uses both. With
 * needSubmit false the screen becomes read-only, with an up button and the accept panel hidden.
 */
package app.eula;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.InputStream;
import java.util.Scanner;

import app.common.AppPreferences;
import app.common.LayoutIds;
import app.common.StringIds;
import app.common.WidgetIds;

import app.settings.ActivityBundle;
import app.settings.ScopedFragment;
import app.settings.ScreenState;

public class EulaFragment extends ScopedFragment {

    private AppPreferences appPreferences;
    private ActivityBundle bundle;
    private boolean needSubmit;

    @Override
    protected String getScreenTag() {
        return "EULA";
    }

    @Override
    protected void onCreateScope(ScreenState state, ActivityBundle bundle) {
        this.appPreferences = state.config;
        this.bundle = bundle;
    }

    @Override
    protected void onInitData(ActivityBundle bundle, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without the flag the fragment defaults to submit mode.
        this.needSubmit = args.getBoolean("needSubmit", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.eulaLayout, container, false);

        Toolbar toolbar = view.findViewById(WidgetIds.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setTitle(StringIds.eulaTitle);

        View actions = view.findViewById(WidgetIds.actionsPanel);

        TextView textView = view.findViewById(WidgetIds.eulaText);
        InputStream inputStream = getResources().openRawResource(bundle.getTextResource());
        Scanner scanner = new Scanner(inputStream, "UTF-8");
        // Read the whole resource as a single token.
        scanner.useDelimiter("\\A");
        // The resource must hold at least one character, since next() throws
        // NoSuchElementException when there is no token.
        textView.setText(scanner.next());
        scanner.close();

        Button acceptButton = (Button) view.findViewById(WidgetIds.acceptButton);
        acceptButton.setEnabled(false);
        CheckBox checkBox = (CheckBox) view.findViewById(WidgetIds.acceptCheckBox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                acceptButton.setEnabled(isChecked);
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeats the checkbox test so a click can store acceptance only while the box is
                // ticked.
                if (!checkBox.isChecked()) return;
                appPreferences.setVersionOfAcceptedEula(257);
                getActivity().finish();
            }
        });

        // View-only mode: show the up button and hide the accept controls.
        if (!needSubmit) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Converts 72 dp to pixels against the 160 dpi baseline using vertical density; for
            // example, ydpi 480 gives 72 * 480 / 160 = 216 px.
            int inset = (int) (72.0f * metrics.ydpi / 160);
            // The start and left insets move the title past the up button, while end and right
            // keep their current values.
            toolbar.setContentInsetsAbsolute(inset, toolbar.getContentInsetRight());
            toolbar.setContentInsetsRelative(inset, toolbar.getContentInsetEnd());
            actions.setVisibility(View.GONE);
        }

        return view;
    }
}
