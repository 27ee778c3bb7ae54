/*
 * Holds the views of one item row, looked up once by id so binding needn't search the view tree
 * again. The constructor hides the optional decorations (both icons, the secondary and progress
 * texts, the three action buttons and the select area), so a fresh row starts bare. Title,
 * subtitle, thumbnail, content layout and checkbox keep the layout's own visibility.
 * SelectionListAdapter makes the hidden views visible per item while binding.
 */
package app.download.list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ViewIds;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbnailView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final LinearLayout contentLayout;
    public final CheckBox checkBox;
    public final View selectArea;
    public final ImageView leftIcon;
    public final ImageView progressIcon;
    public final TextView secondaryText;
    public final TextView progressText;
    public final ImageButton primaryButton;
    public final ImageButton secondaryButton;
    public final ImageButton tertiaryButton;

    public ItemViewHolder(View deviceView) {
        super(deviceView);

        // Each id must exist in the inflated layout: the hidden views are dereferenced right
        // below, and the adapter uses the rest, including the checkbox, when binding.
        titleView = deviceView.findViewById(ViewIds.title);
        subtitleView = deviceView.findViewById(ViewIds.subtitle);
        thumbnailView = deviceView.findViewById(ViewIds.thumbnail);
        contentLayout = deviceView.findViewById(ViewIds.content);
        leftIcon = deviceView.findViewById(ViewIds.leftIcon);
        progressIcon = deviceView.findViewById(ViewIds.progressIcon);
        secondaryText = deviceView.findViewById(ViewIds.secondaryText);
        progressText = deviceView.findViewById(ViewIds.progressText);
        primaryButton = deviceView.findViewById(ViewIds.primaryButton);
        secondaryButton = deviceView.findViewById(ViewIds.secondaryButton);
        tertiaryButton = deviceView.findViewById(ViewIds.tertiaryButton);
        checkBox = deviceView.findViewById(ViewIds.checkBox);
        selectArea = deviceView.findViewById(ViewIds.selectArea);

        // Calling setVisibility here throws if any lookup above returned null.
        leftIcon.setVisibility(View.GONE);
        progressIcon.setVisibility(View.GONE);
        secondaryText.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        primaryButton.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);
        tertiaryButton.setVisibility(View.GONE);
        selectArea.setVisibility(View.GONE);
    }
}
