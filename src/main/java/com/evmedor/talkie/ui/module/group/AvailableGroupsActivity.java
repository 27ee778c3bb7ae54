/*
 * Hosts the list of joinable groups in one fragment container and turns a group pick into a join.
 * A pick from AvailableGroupsFragment opens a GroupDialog that carries only the group's id.
 * Confirming the dialog looks that id up in the group store and passes the group and the dialog's
 * input to the group manager. Cancelling only dismisses the dialog, and the action bar's up arrow
 * acts as the back button.
 */
package com.evmedor.talkie.ui.module.group;

import android.os.Bundle;
import android.view.MenuItem;

import com.evmedor.talkie.core.BaseActivity;
import com.evmedor.talkie.core.CoreIds;
import com.evmedor.talkie.core.CoreLayouts;
import com.evmedor.talkie.core.core.AppComponents;
import com.evmedor.talkie.modules.group.Group;
import com.evmedor.talkie.modules.group.GroupManager;
import com.evmedor.talkie.modules.group.GroupStore;
import com.evmedor.talkie.modules.group.contact.ContactStore;

public class AvailableGroupsActivity
        extends BaseActivity
        implements GroupSelectionListener, GroupDialogListener
{

    private final GroupStore groupStore;
    private final ContactStore contactStore;
    private final GroupManager groupManager;

    /**
     * The module objects are read from AppComponents.instance when Android constructs the
     * activity, so that singleton must already be set up at that point.
     */
    public AvailableGroupsActivity()
    {
        groupStore = AppComponents.instance.groupModule.getGroupStore();
        contactStore = AppComponents.instance.groupModule.getContactStore();
        groupManager = AppComponents.instance.groupModule.getGroupManager();
    }

    @Override
    public void onGroupSelected(Group group)
    {
        String groupId = group.getId();

        GroupDialog dialog = GroupDialog.newInstance(groupId);

        dialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onDialogConfirmed(GroupDialog dialog)
    {
        // The group is fetched again by the id the dialog kept, not taken from the earlier
        // selection.
        Group groupData = (Group) groupStore.getGroup(dialog.getGroupId());
        groupManager.join(groupData, dialog.getInput());
    }

    @Override
    public void onDialogCancelled(GroupDialog dialog)
    {
        dialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(CoreLayouts.simple_fragment_activity);

        // Enable home navigation button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Set title
        getSupportActionBar().setTitle("Accessible Groups");

        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores it and adding it again would place a second copy in the container.
        if (savedInstanceState == null)
        {
            AvailableGroupsFragment fragment = new AvailableGroupsFragment();

            // The launching intent's extras become the fragment's arguments unchanged.
            fragment.setArguments(getIntent().getExtras());

            getSupportFragmentManager().findFragmentById(CoreIds.fragment_container);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(CoreIds.fragment_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        boolean result;

        switch (item.getItemId())
        {
            // The up arrow goes back instead of to a parent screen, and the item is reported as
            // handled.
            case android.R.id.home:
                this.onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
