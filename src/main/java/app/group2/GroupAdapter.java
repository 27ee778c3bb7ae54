/*
 * RecyclerView adapter that shows each group's name with a switch. It keeps a selection set that
 * holds at most one group after any call to select. setGroups replaces the list and redraws it.
 * Binding sets each row's title and switch from the list and the selection. The switch listener
 * feeds changes back into the selection. Taps and long presses hand the row's group to an
 * ItemListener. Every item must be a Group when bound, because the title is read through a cast.
 * The three listeners are shared by all rows and find their row through the view tags set during
 * binding.
 */
package app.group2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.common.LayoutIds;
import app.common.ViewIds;

import app.groups.Group;
import app.groups.GroupManager;
import app.identity.UuidProvider;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ViewHolder> {
    // View
    private final LayoutInflater inflater;

    // State
    private ItemListener listener = null;
    private List<UuidProvider> groups;
    /**
     * Membership relies on UuidProvider equals and hashCode; the same object as in the list always
     * matches.
     */
    private final Set<UuidProvider> selectedIds;

    public GroupAdapter(Context context, GroupManager groupManager) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groups = new ArrayList<>();
        selectedIds = new HashSet<>();
    }

    public void select(UuidProvider grp) {
        // Clearing first keeps the selection to a single group, and the full refresh unchecks
        // every other row.
        selectedIds.clear();
        selectedIds.add(grp);
        notifyDataSetChanged();
    }

    public void setGroups(List<? extends UuidProvider> groups) {
        // Copies the list, so later changes to the caller's list do not reach the adapter. The
        // selection is left as it was, even for groups no longer listed.
        this.groups = new ArrayList<>(groups);
        notifyDataSetChanged();
    }

    /** The selected groups, as a copy. */
    public List<UuidProvider> getSelection() {
        // Callers may loop over the result while the selection changes, as the delete action does.
        return new ArrayList<>(selectedIds);
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public void clearSelection() {
        selectedIds.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(GroupAdapter.ViewHolder holder, int pos) {
        populateViewHolder(holder, pos);
    }

    public UuidProvider getItem(int pos) {
        UuidProvider grp;
        // A stale or missing position, such as -1 for a row no longer laid out, yields null
        // instead of throwing.
        if (pos < 0 || pos >= groups.size())
            grp = null;
        else
            grp = groups.get(pos);
        return grp;
    }

    public void populateViewHolder(ViewHolder holder, int pos) {
        // Data
        UuidProvider grp = getItem(pos);

        // The listeners find the row's group through these tags.
        holder.itemView.setTag(holder);
        holder.checkBox.setTag(holder);
        holder.titleView.setText(((Group) grp).getName());
        // The switch mirrors the selection; on a recycled row this can fire the shared listener,
        // which then finds nothing to change.
        holder.checkBox.setChecked(selectedIds.contains(grp));
    }

    @Override
    public GroupAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View itemView = inflater.inflate(LayoutIds.row_group, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        // Registered once per holder; the listener reads the holder from the tag that is set on
        // each bind.
        holder.checkBox.setOnCheckedChangeListener(checkedChangeListener);
        itemView.setOnClickListener(clickListener);
        itemView.setOnLongClickListener(longClickListener);
        return holder;
    }

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Get the tag of the view holder
            ViewHolder holder = (ViewHolder) buttonView.getTag();
            UuidProvider grp = getItem(holder.getLayoutPosition());
            // The switch shows the selection; binding sets it to the state it has, so nothing
            // changes then.
            if (!isChecked)
                selectedIds.remove(grp);
            else if (!selectedIds.contains(grp))
                select(grp);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a listener the tap is ignored.
            if (listener == null) return;
            ViewHolder holder = (ViewHolder)v.getTag();
            listener.onItemClick(getItem(holder.getLayoutPosition()));
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unhandled when no listener is set.
            if (listener == null) return false;
            ViewHolder holder = (ViewHolder)v.getTag();
            listener.onItemLongClick(getItem(holder.getLayoutPosition()));
            return true;
        }
    };

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Same view as the base class itemView; the listeners read its tag.
         */
        private View itemView;

        private TextView titleView;
        private SwitchCompat checkBox;

        public ViewHolder(View v) {
            super(v);
            itemView = v;

            titleView = v.findViewById(ViewIds.group_name);
            checkBox = v.findViewById(ViewIds.row_group_switch);
        }
    }

    public interface ItemListener {
        void onItemLongClick(UuidProvider grp);
        void onItemClick(UuidProvider grp);
    }
}
