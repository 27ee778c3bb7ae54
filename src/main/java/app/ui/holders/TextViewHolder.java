/*
 * Holds the title and subtitle text views of one text row. They are found by id once, so an
 * adapter can set them directly.
 */
package app.ui.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ViewIds;

public class TextViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView subtitle;

    public TextViewHolder(View v) {
        super(v);
        this.title = v.findViewById(ViewIds.textItemTitle);
        this.subtitle = v.findViewById(ViewIds.textItemSubtitle);
    }
}
