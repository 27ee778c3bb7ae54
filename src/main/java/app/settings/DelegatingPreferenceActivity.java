/*
 * A PreferenceActivity that passes content views, menus, the action bar, the title and lifecycle
 * events to an AppCompatDelegate. This lets old-style preference screens use AppCompat's action
 * bar and theming. The delegate must receive installViewFactory and onCreate before the platform
 * onCreate, and the remaining lifecycle calls after the matching super call.
 */
package app.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

public abstract class DelegatingPreferenceActivity extends PreferenceActivity {

    private AppCompatDelegate appCompatDelegate;

    /**
     * Created lazily on first use, which is at the latest onCreate, and kept for the activity's
     * life; no delegate callback is passed.
     */
    private AppCompatDelegate getDelegate() {
        if (appCompatDelegate == null) {
            appCompatDelegate = AppCompatDelegate.create(this, null);
        }
        return appCompatDelegate;
    }

    // ---- PreferenceActivity <-> AppCompat bridge methods ----

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        // Content is added through the delegate so it lands inside AppCompat's decor view, not the
        // platform's.
        getDelegate().addContentView(view, params);
    }

    public ActionBar getSupportActionBar() {
        // Returns the delegate's action bar, which can be null when the theme has none.
        return getDelegate().getSupportActionBar();
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // installViewFactory must run before super.onCreate so AppCompat's inflater factory is in
        // place before any view is inflated.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The delegate is torn down after the platform onDestroy has run.
        getDelegate().onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Copies each title change into the delegate so AppCompat's action bar shows it.
        getDelegate().setTitle(title);
    }

    @Override
    public void setContentView(int layoutResId) {
        // All three setContentView overloads go to the delegate, which places the content in its
        // own layout.
        getDelegate().setContentView(layoutResId);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

}
