/*
 * Shows the conflicts found for a set of folder names, file names and a folder path, then returns
 * the user's decision to the calling activity. onCreateScope makes the presenter and onInitData
 * hands it the paths from the arguments. onCreateView builds the adapter, and onViewCreated then
 * asks the presenter to detect conflicts, which needs all three in place because results go
 * straight to the adapter. Each of the three outcomes sets RESULT_OK and finishes the activity,
 * and only the extras tell them apart.
 */
package ui.fileconflicts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.common.ColorRes;
import app.common.LayoutIds;
import app.common.LayoutRes;
import app.common.StringIds;
import app.common.ViewIds;

import app.settings.ActivityBundle;
import app.settings.ScopedFragment;
import app.settings.ScreenState;

public class FileConflictsFragment extends ScopedFragment implements FileConflictsPresenter.ConflictResolveCallback {
    private ConflictsAdapter adapter;
    private FileConflictsPresenter presenter;

    @Override
    protected String getScreenTag() {
        return "File Conflicts";
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);
        presenter.detectConflicts();
    }

    @Override
    protected void onCreateScope(ScreenState s, ActivityBundle a) {
        super.onCreateScope(s, a);
        presenter = new FileConflictsPresenter(this);
    }

    @Override
    protected void onInitData(ActivityBundle a, Bundle b) {
        super.onInitData(a, b);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        // The arguments must exist and carry both arrays non-null, since the presenter wraps them
        // with Arrays.asList, which throws on a null array.
        String[] dirNames = args.getStringArray("dirs");
        String[] fileNames = args.getStringArray("files");
        String path = args.getString("dirPath");
        presenter.setConflictPaths(dirNames, fileNames, path);
    }

    @Override
    public void onNoConflicts() {
        Intent data = new Intent();
        // With no conflicts, only hasConflicts false is returned.
        data.putExtra("hasConflicts", false);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public void onConflictsResolved(ArrayList conflicts) {
        Intent data = new Intent();
        data.putExtra("hasConflicts", true);
        data.putExtra("resolved", true);
        // The list passed here holds the same FileConflict objects the adapter edited, so each one
        // carries the resolution the user picked.
        data.putExtra("conflicts", conflicts);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public void onConflictsSkipped() {
        Intent data = new Intent();
        data.putExtra("hasConflicts", true);
        // Skipping reports that conflicts exist but are unresolved, and attaches no list.
        data.putExtra("resolved", false);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(LayoutRes.menuFileConflicts, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        // The toolbar's up arrow skips resolution rather than only navigating back, while the
        // confirm item sends the chosen resolutions.
        if (item.getItemId() == android.R.id.home) {
            presenter.skipResolution();
            return true;
        }
        if (item.getItemId() == ViewIds.confirmItem) {
            presenter.confirmResolution();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds.fileConflicts, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(ViewIds.conflictsList);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is created here, so showConflicts must not run before onCreateView.
        adapter = new ConflictsAdapter(inflater, getActivity());

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        recyclerView.setAdapter(adapter);


        Toolbar t = (Toolbar) view.findViewById(ViewIds.toolbar);
        // The layout's toolbar becomes the action bar, which the options menu and the home
        // handling above depend on.
        activity.setSupportActionBar(t);

        activity.getSupportActionBar().setTitle(StringIds.fileConflictsTitle);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setHomeAsUpIndicator(ColorRes.toolbarColor);

        return view;
    }

    @Override
    public void showConflicts(List l) {
        adapter.setItems(l);
    }
}
