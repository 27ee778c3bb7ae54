package app.events2;

import app.settings.ScopedFragment;

public class EventsPage extends ScopedFragment {
   @Override
   protected String getScreenTag() {
      // Constant screen tag, the same for every instance of this page.
      return "Events";
   }
}
