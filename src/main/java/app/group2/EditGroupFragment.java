/*
 * Form to create a group or edit an existing one's name and description. newInstance packs an
 * optional group UUID into the arguments. onCreateView unpacks it and fills the fields from
 * GroupStore, or leaves them empty for a new group. Save writes either an update or a new group
 * whose only participant is the current device. Both Save and Close then report to the host
 * through Callback.onConfirm. onCreateScope must run before onCreateView, since it supplies the
 * layout and the device used on create.
 */
package app.group2;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.util.UuidUtils;

import app.common.ViewIds;

import app.devices2.DeviceInfo;
import app.groups.Group;
import app.groups.GroupStore;
import app.settings.ActivityBundle;
import app.settings.ScopedFragment;
import app.settings.ScreenState;

public class EditGroupFragment extends ScopedFragment {
    /**
     * @param groupUuid Pass the group UUID here to start an editor for an existing group. Pass null here to create a new group.
     */
    public static EditGroupFragment newInstance(UUID groupUuid) {
        EditGroupFragment editGroupFragment = new EditGroupFragment();
        Bundle args = new Bundle();
        // Leaving the key out marks new-group mode; onCreateView tests for the key, not for a null
        // value.
        if (groupUuid != null)
            args.putByteArray("groupUuid", UuidUtils.toBytes(groupUuid));
        editGroupFragment.setArguments(args);
        return editGroupFragment;
    }

    // Views
    private EditText nameField;
    private EditText descriptionField;

    // Scope
    private ActivityBundle viewConfig;
    private DeviceInfo session;

    // State
    private UUID groupUuid;
    private Callback callback = null;

    @Override
    protected String getScreenTag() {
        return "Edit Group";
    }

    @Override
    protected void onCreateScope(ScreenState screenState, ActivityBundle viewConfig) {
        super.onCreateScope(screenState, viewConfig);
        this.viewConfig = viewConfig;
        // This device's id becomes the sole participant when a new group is saved.
        this.session = screenState.theme.device;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails early with a readable message if the host activity does not implement
            // Callback.
            this.callback = (Callback)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + Callback.class.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(viewConfig.getEditGroupLayout(), container, false);
        callback = (Callback) getActivity();

        nameField = view.findViewById(ViewIds.group_name);
        descriptionField = view.findViewById(ViewIds.fragment_edit_group_description);

        // Load group info, if given
        Bundle arguments = getArguments();
        // Relies on creation through newInstance, which always sets an argument Bundle, even an
        // empty one.
        if (arguments.containsKey("groupUuid")) {
            groupUuid = UuidUtils.fromBytes(arguments.getByteArray("groupUuid"));
            // Read through a new GroupStore each time; the fields show the stored values at the
            // moment the view is built.
            Group group = new GroupStore(getActivity()).getGroup(groupUuid);
            nameField.setText(group.getName());
            descriptionField.setText(group.getDescription());
        } else {
            nameField.setText("");
            descriptionField.setText("");
        }

        Button btnSave = view.findViewById(ViewIds.fragment_edit_group_save_button);
        Button btnClose = view.findViewById(ViewIds.fragment_edit_group_close_button);

        btnSave.setOnClickListener(saveClickListener);
        btnClose.setOnClickListener(cancelClickListener);

        return view;
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Text is saved exactly as typed; nothing is trimmed, and an empty name is accepted.
            String finalName = nameField.getText().toString();
            String finalDescription = descriptionField.getText().toString();

            GroupStore store = new GroupStore(getActivity());
            // groupUuid is set only when the view was built for an existing group.
            if (groupUuid != null) {
                store.update(groupUuid, finalName, finalDescription);
            } else {
                List<Long> participantIds = new ArrayList<>();
                participantIds.add(session.getId());
                store.create(finalName, finalDescription, participantIds);
            }
            // Called after the store write, so the host sees the saved data when it reacts.
            callback.onConfirm(EditGroupFragment.this);
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Close reports through the same call as Save, so the host cannot tell the two apart
            // from it.
            callback.onConfirm(EditGroupFragment.this);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment drops its reference to the host along with the view; onCreateView sets it
        // again.
        callback = null;
    }

    public interface Callback {
        /**
         * sender is the fragment that finished, so the host can remove it.
         */
        void onConfirm(Object sender);
    }
}
