/*
 * Shows a list of file and folder conflicts as rows and lets the user pick a resolution for each.
 * bindItem fills a row from the FileConflict at its position. It also tags the row and its four
 * radio buttons with that same object. The shared check listeners read the tag, write the new
 * resolution straight into the object and refresh the list, and the rebind then leaves only the
 * matching button checked. Because setItems keeps the caller's objects, the caller sees each
 * choice without any copy-back. Each row shows only the options that suit its conflict type.
 */
package ui.fileconflicts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.common.ColorRes;
import app.common.LayoutIds;
import app.common.StringIds;
import app.common.ViewIds;

import app.files.FileConflict;

public class ConflictsAdapter extends RecyclerView.Adapter {

    /**
     * Holds the FileConflict objects themselves, so resolution changes made by the listeners are
     * visible to whoever passed them in.
     */
    private final List items;
    private final LayoutInflater inflater;
    private final Bitmap fileIcon;
    private final Bitmap folderIcon;

    public ConflictsAdapter(LayoutInflater i, Context context) {
        inflater = i;
        items = new ArrayList();

        // Both icons are decoded once per adapter and shared by every row, rather than decoded on
        // each bind.
        fileIcon = BitmapFactory.decodeResource(context.getResources(), ColorRes.fileIconId);
        folderIcon = BitmapFactory.decodeResource(context.getResources(), ColorRes.folderIconId);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ConflictViewHolder) holder, position);
    }

    /**
     * Returns null for any position outside 0..size-1, e.g. -1 or size, which bindItem treats as
     * nothing to bind.
     */
    public FileConflict getItem(int position) {
        return (position < 0 || position >= items.size()) ? null : (FileConflict) items.get(position);
    }

    public void bindItem(ConflictViewHolder holder, int position) {
        FileConflict item = getItem(position);

        if (item == null) {
            return;
        }

        // Tagging the row and all four buttons with the item lets the listeners find which
        // conflict a tap belongs to. The listeners are created once per adapter and holders are
        // recycled, so the tag is the only link to the current item.
        holder.itemView.setTag(item);
        holder.overwriteButton.setTag(item);
        holder.mergeOverwriteButton.setTag(item);
        holder.mergeRenameButton.setTag(item);
        holder.renameButton.setTag(item);

        if (!item.isFile) {
            holder.iconView.setImageBitmap(folderIcon);
        } else {
            holder.iconView.setImageBitmap(fileIcon);
        }

        holder.nameView.setText(item.name);

        // The status text follows what the item collides with. An existing or blocked file gives
        // the file message, and an existing or blocked folder gives the folder message.
        if (item.type == FileConflict.ConflictType.FileConflictsWithExistedFile ||
                item.type == FileConflict.ConflictType.FolderConfilctsWithExistedFile ||
                item.type == FileConflict.ConflictType.FileConflictsWithBlockedFile) {
            holder.statusView.setText(StringIds.conflictWithFile);
        } else if (item.type == FileConflict.ConflictType.FileConflictsWithExistedFolder ||
                item.type == FileConflict.ConflictType.FolderConfilctsWithExistedFolder ||
                item.type == FileConflict.ConflictType.FolderConfilctsWithBlockedFolder){
            holder.statusView.setText(StringIds.conflictWithFolder);
        }

        // A file over an existing file may be overwritten; this is the only type that shows the
        // overwrite option.
        if (item.type == FileConflict.ConflictType.FileConflictsWithExistedFile) {
            holder.overwriteButton.setVisibility(View.VISIBLE);
            holder.mergeOverwriteButton.setVisibility(View.GONE);
            holder.mergeRenameButton.setVisibility(View.GONE);
            holder.rowView.setVisibility(View.VISIBLE);
            holder.detailsView.setText(item.newName);
        } else if (item.type == FileConflict.ConflictType.FileConflictsWithBlockedFile ||
                item.type == FileConflict.ConflictType.FolderConfilctsWithBlockedFolder ||
                item.type == FileConflict.ConflictType.FolderConfilctsWithExistedFile ||
                item.type == FileConflict.ConflictType.FileConflictsWithExistedFolder){
            // Blocked targets and file/folder kind mismatches offer neither overwrite nor merge,
            // leaving rename as the only visible choice.
            holder.overwriteButton.setVisibility(View.GONE);
            holder.mergeOverwriteButton.setVisibility(View.GONE);
            holder.mergeRenameButton.setVisibility(View.GONE);
            holder.rowView.setVisibility(View.VISIBLE);
            holder.detailsView.setText(item.newName);
        }
        else if (item.type == FileConflict.ConflictType.FolderConfilctsWithExistedFolder) {
            // A folder over an existing folder offers the two merge options instead of overwrite.
            holder.overwriteButton.setVisibility(View.GONE);
            holder.mergeOverwriteButton.setVisibility(View.VISIBLE);
            holder.mergeRenameButton.setVisibility(View.VISIBLE);
            holder.rowView.setVisibility(View.VISIBLE);
            holder.detailsView.setText(item.newName);
        }

        RadioButton currentButton;
        RadioButton[] buttons = new RadioButton[]{
                holder.overwriteButton,
                holder.mergeOverwriteButton,
                holder.mergeRenameButton,
                holder.renameButton
        };

        // Any resolution other than the three tested here, including Rename, selects the rename
        // button.
        if (item.resolution == FileConflict.ConflictResolution.OverrideFile) {
            currentButton = holder.overwriteButton;
        } else if (item.resolution == FileConflict.ConflictResolution.MergeAndOverride) {
            currentButton = holder.mergeOverwriteButton;
        } else if (item.resolution == FileConflict.ConflictResolution.MergeAndRename) {
            currentButton = holder.mergeRenameButton;
        } else {
            currentButton = holder.renameButton;
        }

        // Only the option matching the current resolution stays checked
        if (!currentButton.isChecked()) {
            // Checking only when unchecked avoids needless listener calls. When the listener does
            // fire, it finds the resolution already equal and returns without another refresh, so
            // binding cannot loop.
            currentButton.setChecked(true);
        }

        for (int i = 0; i < buttons.length; i++) {
            RadioButton button = buttons[i];

            if (button == currentButton) {
                continue;
            }

            // Unchecking fires the listeners with checked false, which they ignore. Clearing stale
            // checks from a recycled holder therefore never changes a resolution.
            if (button.isChecked()) {
                button.setChecked(false);
            }
        }
    }

    @Override
    public ConflictViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(LayoutIds.conflictItem, parent, false);

        ConflictViewHolder holder = new ConflictViewHolder(view);

        // The four listeners are attached once per holder and rely on the tags bindItem sets, so a
        // row must be bound before a tap on it can be handled.
        holder.overwriteButton.setOnCheckedChangeListener(overwriteListener);
        holder.mergeOverwriteButton.setOnCheckedChangeListener(mergeOverwriteListener);
        holder.mergeRenameButton.setOnCheckedChangeListener(mergeRenameListener);
        holder.renameButton.setOnCheckedChangeListener(renameListener);

        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A RadioButton's toggle only checks it and never unchecks it. Tapping the rename
                // row therefore selects rename, and repeated taps change nothing.
                holder.renameButton.toggle();
            }
        });

        return holder;
    }

    public void setItems(Collection a) {
        // Replaces the whole list and redraws every row; the element objects stay shared with the
        // caller.
        items.clear();
        items.addAll(a);
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views so bindItem does not search the layout on every bind.
     */
    class ConflictViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView nameView;
        TextView statusView;
        RadioButton overwriteButton;
        RadioButton mergeOverwriteButton;
        RadioButton mergeRenameButton;
        RadioButton renameButton;
        View rowView;
        TextView detailsView;

        public ConflictViewHolder(View v) {
            super(v);

            iconView = (ImageView) v.findViewById(ViewIds.conflictIcon);
            nameView = (TextView) v.findViewById(ViewIds.conflictName);
            statusView = (TextView) v.findViewById(ViewIds.conflictStatus);
            overwriteButton = (RadioButton) v.findViewById(ViewIds.overrideOption);
            mergeOverwriteButton  = (RadioButton) v.findViewById(ViewIds.mergeOverrideOption);
            mergeRenameButton  = (RadioButton) v.findViewById(ViewIds.mergeRenameOption);
            rowView = v.findViewById(ViewIds.renameRow);
            renameButton = (RadioButton) v.findViewById(ViewIds.renameOption);
            detailsView = (TextView) v.findViewById(ViewIds.conflictDetails);
        }
    }

    /**
     * Acts only on a button becoming checked. It sets OverrideFile on the tagged conflict and
     * redraws all rows, so the rebind unchecks the row's other options. An unchanged resolution
     * returns early, which stops the rebind's own setChecked(true) from refreshing again.
     */
    private CompoundButton.OnCheckedChangeListener overwriteListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            if (!checked) {
                return;
            }

            FileConflict conflict = (FileConflict) button.getTag();
            if (conflict.resolution == FileConflict.ConflictResolution.OverrideFile) {
                return;
            }
            conflict.resolution = FileConflict.ConflictResolution.OverrideFile;
            notifyDataSetChanged();
        }
    };

    /**
     * Works like the overwrite listener, but sets MergeAndOverride.
     */
    private CompoundButton.OnCheckedChangeListener mergeOverwriteListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            if (!checked) {
                return;
            }

            FileConflict conflict = (FileConflict) button.getTag();
            if (conflict.resolution == FileConflict.ConflictResolution.MergeAndOverride) {
                return;
            }
            conflict.resolution = FileConflict.ConflictResolution.MergeAndOverride;
            notifyDataSetChanged();
        }
    };

    /**
     * Works like the overwrite listener, but sets MergeAndRename.
     */
    private CompoundButton.OnCheckedChangeListener mergeRenameListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            if (!checked) {
                return;
            }

            FileConflict conflict = (FileConflict) button.getTag();
            if (conflict.resolution == FileConflict.ConflictResolution.MergeAndRename) {
                return;
            }

            conflict.resolution = FileConflict.ConflictResolution.MergeAndRename;
            notifyDataSetChanged();
        }
    };

    /**
     * Works like the overwrite listener, but sets Rename; a tap on the rename row also reaches it
     * through toggle.
     */
    private CompoundButton.OnCheckedChangeListener renameListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            if (!checked) {
                return;
            }

            FileConflict conflict = (FileConflict) button.getTag();
            if (conflict.resolution == FileConflict.ConflictResolution.Rename) {
                return;
            }

            conflict.resolution = FileConflict.ConflictResolution.Rename;
            notifyDataSetChanged();
        }
    };
}
