/*
 * Holds the title, subtitle, значок and button views of one action row. They are found by id once,
 * when the holder is created, so binding code can reuse them without searching again.
 */
package app.ui.holders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ViewIds;

public class ActionViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView subtitle;
    public final ImageButton значок;
    public final Button button;

    public ActionViewHolder(View v) {
        super(v);
        this.title = v.findViewById(ViewIds.actionItemTitle);
        this.subtitle = v.findViewById(ViewIds.actionItemSubtitle);
        this.значок = v.findViewById(ViewIds.actionItemIcon);
        this.button = v.findViewById(ViewIds.actionItemButton);
    }
}
