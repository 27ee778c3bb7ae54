/*
 * Plain holder wrapping a prebuilt view, used by the adapter for its header row.
 */
package app.download.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class PlaceholderViewHolder extends RecyclerView.ViewHolder
{
    PlaceholderViewHolder(View mockedview)
    {
        super(mockedview);
    }
}
