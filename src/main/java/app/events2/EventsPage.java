/*
 * Fragment whose screen tag is "Events" and whose view is inflated from the events_page layout
 * without attaching, because the fragment manager adds the returned view itself.
 */
package app.events2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evmedor.android.wifitalkie_lite.R;

import app.settings.ScopedFragment;

public class EventsPage extends ScopedFragment {
   @Override
   protected String getScreenTag() {
      return "Events";
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.events_page, container, false);
   }
}
