/*
 * Callback for taps and long presses on a list item, given the item's view and its position.
 */
package app.slide;

import android.view.View;

public interface ItemClickListener
{
	void onItemClick(View view,int position);

	void onItemLongClick(View view,int position);
}
