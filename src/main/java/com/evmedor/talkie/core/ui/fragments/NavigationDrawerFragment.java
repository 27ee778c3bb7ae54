/*
 * Builds the navigation drawer from a layout chosen by AppComponents.navigation and attaches a
 * click listener, given this fragment, to each entry. It keeps nine section rows and their
 * optional selection-indicator views in two parallel arrays. The select methods mark the current
 * section: if the section has an indicator view, that indicator is shown and the others are made
 * invisible; otherwise the row's selected state is set and the other rows are cleared. Before
 * onCreateView every field is null, so select calls do nothing. The host activity must implement
 * NavigationListener, which is held from onAttach until onDetach.
 */
package com.evmedor.talkie.core.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evmedor.talkie.core.CoreIds;
import com.evmedor.talkie.core.core.AppComponents;
import com.evmedor.talkie.core.core.AppConfig;

public class NavigationDrawerFragment extends Fragment {

    /**
     * Section rows, found by id in onCreateView. The myGroups, myLocation and events rows may be
     * absent from the layout and then stay null.
     */
    private View peopleItem = null;
    private View chatItem = null;
    private View dialogsItem = null;
    private View sendFilesItem = null;
    private View myGroupsItem = null;
    private View myLocationItem = null;
    private View eventsItem = null;
    private View myProfileItem = null;
    private View networkCenterItem = null;

    /**
     * Optional indicator views for each row. When one is missing from the layout, the matching
     * select method falls back to the row's selected state.
     */
    private View peopleItemSelected = null;
    private View chatItemSelected = null;
    private View dialogsItemSelected = null;
    private View sendFilesItemSelected = null;
    private View myGroupsItemSelected = null;
    private View myLocationItemSelected = null;
    private View eventsItemSelected = null;
    private View myProfileItemSelected = null;
    private View networkCenterItemSelected = null;

    /**
     * Both arrays are built in onCreateView in the same order, so index i refers to the same
     * section in each. Null entries are allowed.
     */
    private View[] itemViews = null;
    private View[] selectionIndicators = null;

    /**
     * A null argument changes nothing. Otherwise only the matching indicator becomes VISIBLE, and
     * every other non-null one becomes INVISIBLE rather than GONE, so the rows keep their space
     * and do not shift.
     */
    private void setIndicatorVisible(View visibleIndicator) {
        if (visibleIndicator != null) {
            for (View selectionIndicator : selectionIndicators) {
                if (selectionIndicator == null)
                    continue;
                if (selectionIndicator == visibleIndicator)
                    selectionIndicator.setVisibility(View.VISIBLE);
                else
                    selectionIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Leaves the row identical to the argument as the only selected one and clears all other
     * non-null rows. A null argument, for example when the row is missing from the layout, leaves
     * every state unchanged.
     */
    private void setItemSelected(View selectedItem) {
        if (selectedItem != null) {
            for (View itemView : itemViews) {
                if (itemView != null) {
                    itemView.setSelected(itemView == selectedItem);
                }
            }
        }
    }

    /**
     * Example: if the layout has peopleItemSelected, it is shown and the other eight indicators
     * are hidden, and row selected states are not touched. Without it, peopleItem alone becomes
     * selected.
     */
    public void selectPeople() {
        if (peopleItemSelected != null) {
            setIndicatorVisible(peopleItemSelected);
        } else {
            setItemSelected(peopleItem);
        }
    }

    public void selectChat() {
        if (chatItemSelected != null) {
            setIndicatorVisible(chatItemSelected);
        } else {
            setItemSelected(chatItem);
        }
    }

    public void selectDialogs() {
        if (dialogsItemSelected != null) {
            setIndicatorVisible(dialogsItemSelected);
        } else {
            setItemSelected(dialogsItem);
        }
    }

    public void selectSendFiles() {
        if (sendFilesItemSelected != null) {
            setIndicatorVisible(sendFilesItemSelected);
        } else {
            setItemSelected(sendFilesItem);
        }
    }

    public void selectMyGroups() {
        if (myGroupsItemSelected != null) {
            setIndicatorVisible(myGroupsItemSelected);
        } else {
            setItemSelected(myGroupsItem);
        }
    }

    public void selectMyLocation() {
        if (myLocationItemSelected != null) {
            setIndicatorVisible(myLocationItemSelected);
        } else {
            setItemSelected(myLocationItem);
        }
    }

    public void selectEvents() {
        if (eventsItemSelected != null) {
            setIndicatorVisible(eventsItemSelected);
        } else {
            setItemSelected(eventsItem);
        }
    }

    /**
     * Set in onAttach from the host activity and cleared in onDetach.
     */
    NavigationListener listener = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A failed cast is rethrown with a message, so a host that does not implement the
        // interface fails when the fragment is attached.
        try {
            listener = (NavigationListener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException("Activity must implement EventListener.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment 
        ScrollView returnView = (ScrollView) inflater.inflate(AppComponents.navigation.getNavigationLayoutId(), container, false);

        // The app name is used below to build the preferences and exit descriptions.
        String setupWizardName = getActivity().getString(AppComponents.navigation.getAppNameResId());

        // The people, chat, dialogs, sendFiles, myProfile, networkCenter, preferences, about and
        // exit rows are used without null checks, so the layout must contain them.
        peopleItem = (LinearLayout) returnView.findViewById(CoreIds.peopleItem);
        peopleItemSelected = returnView.findViewById(CoreIds.peopleItemSelected);
        peopleItem.setOnClickListener(new PeopleClickListener(this));

        chatItem = (LinearLayout) returnView.findViewById(CoreIds.chatItem);
        chatItemSelected = returnView.findViewById(CoreIds.chatItemSelected);
        chatItem.setOnClickListener(new ChatClickListener(this));

        dialogsItem = (LinearLayout) returnView.findViewById(CoreIds.dialogsItem);
        dialogsItemSelected = returnView.findViewById(CoreIds.dialogsItemSelected);
        dialogsItem.setOnClickListener(new DialogsClickListener(this));

        sendFilesItem = (LinearLayout) returnView.findViewById(CoreIds.sendFilesItem);
        // The sendFiles row's indicator is looked up under the transfersItemSelected id.
        sendFilesItemSelected = returnView.findViewById(CoreIds.transfersItemSelected);
        sendFilesItem.setOnClickListener(new SendFilesClickListener(this));

        myGroupsItem = (LinearLayout) returnView.findViewById(CoreIds.myGroupsItem);
        myGroupsItemSelected = returnView.findViewById(CoreIds.myGroupsItemSelected);
        // The myGroups row is optional in the layout. When AppConfig turns the feature off it is
        // set GONE, so it cannot be clicked even though its listener is attached.
        if (myGroupsItem != null) {
            myGroupsItem.setOnClickListener(new MyGroupsClickListener(this));
        }
        if (AppConfig.myGroupsEnabled == false && myGroupsItem != null) {
            myGroupsItem.setVisibility(View.GONE);
        }

        myLocationItem = (LinearLayout) returnView.findViewById(CoreIds.myLocationItem);
        myLocationItemSelected = returnView.findViewById(CoreIds.myLocationItemSelected);
        if (myLocationItem != null) {
            myLocationItem.setOnClickListener(new MyLocationClickListener(this));
        }
        eventsItem = (LinearLayout) returnView.findViewById(CoreIds.eventsItem);
        eventsItemSelected = returnView.findViewById(CoreIds.eventsItemSelected);
        if (eventsItem != null) {
            eventsItem.setOnClickListener(new EventsClickListener(this));
        }
        myProfileItem = (LinearLayout) returnView.findViewById(CoreIds.myProfileItem);
        myProfileItemSelected = returnView.findViewById(CoreIds.myProfileItemSelected);
        myProfileItem.setOnClickListener(new MyProfileClickListener(this));
        networkCenterItem = (LinearLayout) returnView.findViewById(CoreIds.networkCenterItem);
        networkCenterItemSelected = returnView.findViewById(CoreIds.networkCenterItemSelected);
        networkCenterItem.setOnClickListener(new NetworkCenterClickListener(this));

        LinearLayout preferencesItem = (LinearLayout) returnView.findViewById(CoreIds.preferencesItem);
        // Description text views are optional and are looked up inside their own row.
        TextView preferencesItemDesc = (TextView) preferencesItem.findViewById(CoreIds.preferencesItemDescription);
        if (preferencesItemDesc != null) preferencesItemDesc.setText("Customize " + setupWizardName);
        preferencesItem.setOnClickListener(new PreferencesClickListener(this));

        LinearLayout aboutItem = (LinearLayout) returnView.findViewById(CoreIds.aboutItem);
        aboutItem.setOnClickListener(new AboutClickListener(this));


        LinearLayout exitItem = (LinearLayout) returnView.findViewById(CoreIds.exitItem);
        TextView exitItemDesc = (TextView) exitItem.findViewById(CoreIds.exitItemDescription);
        if (exitItemDesc != null) exitItemDesc.setText("Exit " + setupWizardName);
        exitItem.setOnClickListener(new ExitClickListener(this));

        // With the file browser enabled, hide the about item and show the file browser item.
        if(AppComponents.navigation.isFileBrowserEnabled()== true) {
            // The about and file browser rows swap places, so when the file browser is enabled the
            // layout must contain fileBrowserItem.
            aboutItem.setVisibility(View.GONE);
            LinearLayout fileBrowserItem = (LinearLayout) returnView.findViewById(CoreIds.fileBrowserItem);
            fileBrowserItem.setVisibility(View.VISIBLE);
            fileBrowserItem.setOnClickListener(new FileBrowserClickListener(this));
        }

        // Build lists of items and indicators.  This makes
        // the selection logic easier.
        selectionIndicators = new View[]{peopleItemSelected,
                chatItemSelected,
                dialogsItemSelected,
                sendFilesItemSelected,
                myGroupsItemSelected,
                myLocationItemSelected,
                eventsItemSelected,
                myProfileItemSelected,
                networkCenterItemSelected
        };

        // The row order here matches selectionIndicators, which the two select helpers depend on.
        itemViews = new View[]{peopleItem,
                chatItem,
                dialogsItem,
                sendFilesItem,
                myGroupsItem,
                myLocationItem,
                eventsItem,
                myProfileItem,
                networkCenterItem
        };

        return returnView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops the fragment from holding the activity after it detaches.
        listener = null;
    }
}
