/*
 * Contract for attaching an ad view per tag, checking state, destroying.
 */
package app.banner;

import android.view.View;

public interface AdSlot {
   View attachAd(Object tag);

   boolean isEnabled();

   boolean isLoaded();

   void destroy();
}
