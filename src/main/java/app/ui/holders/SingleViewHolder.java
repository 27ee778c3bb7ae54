/*
 * Wraps a row whose one bound part is the singleItemContent view, found at construction.
 */
package app.ui.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ViewIds;

public class SingleViewHolder extends RecyclerView.ViewHolder {
    public final View content;

    public SingleViewHolder(View v) {
        super(v);
        this.content = v.findViewById(ViewIds.singleItemContent);
    }
}
