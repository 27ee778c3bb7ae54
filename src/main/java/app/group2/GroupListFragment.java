/*
 * Lists the stored groups and lets the user open, create or delete them. The host activity must
 * implement Listener, which handles opening a group and starting a new one. The list is loaded
 * when the view is built and reloaded on each group-change broadcast that arrives while the
 * fragment is started. A long press starts an action mode and selects that group, and its delete
 * item removes every selected group from GroupStore. Ending the mode clears the selection.
 * onCreateScope must run before onCreateView, because viewConfig supplies the layout.
 */
package app.group2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.UUID;

import app.common.LayoutRes;
import app.common.ViewIds;

import app.events.GroupChangedEvents;
import app.group.GroupEvents;
import app.groups.GroupStore;
import app.identity.UuidProvider;
import app.settings.ActivityBundle;
import app.settings.ScopedFragment;
import app.settings.ScreenState;

import app.broadcast.LocalBroadcasts;

public class GroupListFragment extends ScopedFragment {
    // Adapter
    private GroupAdapter adapter;

    // Views
    private RecyclerView recyclerView = null;

    // State
    private Listener listener = null;

    // Scope
    private ActivityBundle viewConfig;

    @Override
    protected String getScreenTag() {
        return "My Groups";
    }

    @Override
    protected void onCreateScope(ScreenState screenState, ActivityBundle viewConfig) {
        super.onCreateScope(screenState, viewConfig);
        this.viewConfig = viewConfig;
    }

    @Override
    protected void onInitData(ActivityBundle viewConfig, Bundle savedInstanceState) {
        super.onInitData(viewConfig, savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the New Group item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails early with a readable message if the host activity does not implement
            // Listener.
            this.listener = (Listener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + Listener.class.getName());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(LayoutRes.menu_groups, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(viewConfig.getGroupListLayout(), container, false);

        recyclerView = view.findViewById(ViewIds.fragment_group_list_recyclerview);
        adapter = new GroupAdapter(getActivity(), null);
        adapter.setListener(adapterListener);
        // The list size does not change the RecyclerView's own size, so layout can skip that
        // check.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        // First load; later reloads come from refreshReceiver.
        loadGroups();

        return view;
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast reloads every group, whatever its content.
            loadGroups();
        }
    };

    private void loadGroups() {
        // Reads through a new GroupStore; setGroups copies the result and redraws all rows.
        adapter.setGroups(new GroupStore(getActivity()).getGroups());
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(GroupChangedEvents.groupChangedAction);
        filter.addAction(GroupEvents.groupCreated);
        // Listening only between onStart and onStop; a change broadcast while stopped does not
        // refresh the list.
        LocalBroadcasts.getInstance(getActivity()).registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Must use the same receiver object that onStart registered.
        LocalBroadcasts.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach, not with the view: the editor replaces this fragment's view but
        // leaves the fragment attached, so onAttach does not run again when the list comes back.
        listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.menu_activity_groups_new) {
            // Creating a group is left to the host, which shows the editor.
            listener.onCreateGroup(this);
            return true;
        }
        // false lets the activity or other fragments handle the item.
        return false;
    }

    private GroupAdapter.ItemListener adapterListener = new GroupAdapter.ItemListener() {
        @Override
        public void onItemLongClick(UuidProvider grp) {
            // Start the selection action mode
            ((AppCompatActivity)getActivity()).startSupportActionMode(actionModeCallback);
            adapter.select(grp);
        }

        @Override
        public void onItemClick(UuidProvider grp) {
            // The host gets only the UUID and loads the group itself.
            listener.onGroupSelected(GroupListFragment.this, grp.getUuid());
        }
    };

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(LayoutRes.menu_group_context, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            if (id == ViewIds.menu_group_context_delete) {
                GroupStore store = new GroupStore(getActivity());
                // getSelection returns a copy, so changes to the selection during the loop do not
                // affect it.
                for (UuidProvider grp : adapter.getSelection()) store.delete(grp.getUuid());
                // Finishing the mode runs onDestroyActionMode, which clears the selection.
                mode.finish();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs whenever the mode ends, by delete or by the user closing it, so no switch stays
            // on.
            adapter.clearSelection();
        }
    };

    public interface Listener {
        void onCreateGroup(GroupListFragment sender);
        /**
         * selected is the UUID of the tapped row's group.
         */
        void onGroupSelected(GroupListFragment sender, UUID selected);
    }
}
