/*
 * Shows one client row: picks a mobile or Wi-Fi icon from the entry's network type, uses that
 * type's label as the title, and joins the entry's path with its formatted size value for the
 * detail line.
 */
package app.tethering;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.Drawables;
import app.common.ViewIds;
import app.media.DisplayUtils;
import app.model.FileInfo;
import app.network.NetworkLabels;
import app.network2.NetworkInfo2.NetworkType;

public class ClientViewHolder extends RecyclerView.ViewHolder {
  public final TextView typeText;
  public final TextView detailText;
  public final ImageView icon;

  public ClientViewHolder(View view) {
    super(view);
    typeText = view.findViewById(ViewIds.itemTitle);
    detailText = view.findViewById(ViewIds.itemSubtitle);
    icon = view.findViewById(ViewIds.itemIcon);
  }

  public void bind(FileInfo file) {
    // Only Mobile gets the mobile icon; every other type, null included, falls through to the
    // Wi-Fi icon.
    if (file.info == NetworkType.Mobile) {
      icon.setImageResource(Drawables.iconMobileSmall);
    } else {
      icon.setImageResource(Drawables.iconWifiSmall);
    }
    typeText.setText(NetworkLabels.labelFor(file.info));
    detailText.setText(file.path + ", " + DisplayUtils.formatIpAddress(file.size));
  }
}
