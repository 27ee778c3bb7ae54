package talkie.core.activities.others;

import android.os.Bundle;
import android.view.MenuItem;

import talkie.core.AppResources;
import talkie.core.base.ActivityDependencies;
import talkie.core.base.BaseActivity;
import talkie.core.base.ContentHost;

public class EulaActivity extends BaseActivity {
    /**
     * Defaults to true, so leaving the screen counts as declining unless "needSubmit" was passed
     * as false.
     */
    private boolean submitRequired = true;

    @Override
    protected void onPrepare(ActivityDependencies session, ContentHost host) {
    }

    @Override
    protected void onCreateContent(ContentHost host, Bundle savedInstanceState) {
        setContentView(AppResources.Layout.simple_fragment_activity);

        Bundle extras = getIntent().getExtras();
        // A missing extras bundle is replaced with an empty one, so the default still applies and
        // the fragment still gets arguments.
        if (extras == null) {
            extras = new Bundle();
        }
        submitRequired = extras.getBoolean("needSubmit", true);

        if (savedInstanceState == null) {
            EulaFragment fragment = new EulaFragment();
            fragment.setArguments(extras);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(AppResources.Id.fragment_container, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // When acceptance is required, backing out declines before closing; otherwise normal back
        // handling applies.
        if (submitRequired) {
            declineEula();
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up declines only when submission is required; the screen closes either way.
                if (submitRequired) {
                    declineEula();
                }
                finish();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }
}
