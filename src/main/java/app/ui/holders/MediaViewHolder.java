/*
 * Holds the views of one media row: title, значок, one button and three image buttons. They are
 * looked up by id in the constructor, so an adapter can bind them without another search.
 */
package app.ui.holders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ViewIds;

public class MediaViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final ImageView значок;
    public final Button button;
    /**
     * The three image buttons are told apart only by their numbered ids.
     */
    public final ImageButton imageButton1;
    public final ImageButton imageButton2;
    public final ImageButton imageButton3;

    public MediaViewHolder(View v) {
        super(v);
        this.title = v.findViewById(ViewIds.mediaItemTitle);
        this.значок = v.findViewById(ViewIds.mediaItemIcon);
        this.button = v.findViewById(ViewIds.mediaItemButton);
        this.imageButton1 = v.findViewById(ViewIds.mediaItemImageButton1);
        this.imageButton2 = v.findViewById(ViewIds.mediaItemImageButton2);
        this.imageButton3 = v.findViewById(ViewIds.mediaItemImageButton3);
    }
}
