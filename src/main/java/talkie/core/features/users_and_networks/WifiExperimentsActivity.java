/*
 * Shows the Wi-Fi experiments layout and connects its eleven option buttons, first to tenth plus a
 * last one, each to its own private handler on this activity. All of the wiring happens once in
 * onInit, right after the content view is set.
 */
package talkie.core.features.users_and_networks;

import android.os.Bundle;
import android.view.View;

import app.common.LayoutIds;
import app.common.ViewIds;
import app.settings.ActivityBundle;
import app.settings.ScreenState;
import app.settings.SessionActivity;

public class WifiExperimentsActivity extends SessionActivity {
    private void onFirstOptionClick(View unused) {
        throw null;
    }

    private void onSecondOptionClick(View unused) {
        throw null;
    }

    private void onThirdOptionClick(View unused) {
        throw null;
    }

    private void onFourthOptionClick(View unused) {
        throw null;
    }

    private void onFifthOptionClick(View unused) {
        throw null;
    }

    private void onSixthOptionClick(View unused) {
        throw null;
    }

    private void onSeventhOptionClick(View unused) {
        throw null;
    }

    private void onEighthOptionClick(View unused) {
        throw null;
    }

    private void onNinthOptionClick(View unused) {
        throw null;
    }

    private void onTenthOptionClick(View unused) {
        throw null;
    }

    private void onLastOptionClick(View unused) {
        throw null;
    }

    @Override
    protected void onScreenReady(ScreenState screenState, ActivityBundle activityBundle) {

    }

    @Override
    protected void onInit(ActivityBundle activityBundle, Bundle savedInstance) {
        // The layout must be set before the lookups below, because findViewById searches the
        // current content view and returns null for an id it lacks, which would make the following
        // setOnClickListener call throw.
        setContentView(LayoutIds.wifiExperimentsActivity);
        // Each lambda below captures this reference, which is the same object as this, so every
        // listener calls back into this activity instance.
        WifiExperimentsActivity activity = this;
        {
            // Each block repeats one pattern with its own scoped view variable: find the button by
            // id, then forward its click, together with the clicked view, to the matching handler.
            View view = findViewById(ViewIds.firstOptionButton);
            view.setOnClickListener((v) -> activity.onFirstOptionClick(v));
        }
        {
            View view = findViewById(ViewIds.secondOptionButton);
            view.setOnClickListener((v) -> activity.onSecondOptionClick(v));
        }
        {
            View view = findViewById(ViewIds.thirdOptionButton);
            view.setOnClickListener((v) -> activity.onThirdOptionClick(v));
        }
        {
            View view = findViewById(ViewIds.fourthOptionButton);
            view.setOnClickListener((v) -> activity.onFourthOptionClick(v));
        }
        {
            View view = findViewById(ViewIds.fifthOptionButton);
            view.setOnClickListener((v) -> activity.onFifthOptionClick(v));
        }
        {
            View view = findViewById(ViewIds.sixthOptionButton);
            view.setOnClickListener((v) -> activity.onSixthOptionClick(v));
        }
        {
            View view = findViewById(ViewIds.seventhOptionButton);
            view.setOnClickListener((v) -> activity.onSeventhOptionClick(v));
        }
        {
            View view = findViewById(ViewIds.eighthOptionButton);
            view.setOnClickListener((v) -> activity.onEighthOptionClick(v));
        }
        {
            View view = findViewById(ViewIds.ninthOptionButton);
            view.setOnClickListener((v) -> activity.onNinthOptionClick(v));
        }
        {
            View view = findViewById(ViewIds.tenthOptionButton);
            view.setOnClickListener((v) -> activity.onTenthOptionClick(v));
        }
        {
            View view = findViewById(ViewIds.lastOptionButton);
            view.setOnClickListener((v) -> activity.onLastOptionClick(v));
        }
    }
}
