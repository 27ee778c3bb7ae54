/*
 * Accumulates how long the banner has been on screen: start stamps the current time, pause adds
 * the time since that stamp to the total, and stop reports the total to the callback and the log.
 * A start time of 0 means the timer was never started, so pause and stop then leave everything
 * unchanged.
 */
package app.banner;

import android.util.Log;

import app.session.TransferListener;

public class VisibleTimer {
   private final TransferListener callback;
   private long startTime;
   private long totalTime;

   private void log(String s) {
      Log.i("BannerView", s);
   }

   private void report(boolean increment) {
      if (this.startTime == 0L) {
         return;
      }

      if (increment) {
         this.totalTime += System.currentTimeMillis() - this.startTime;
      }

      this.callback.updateProgress(this.totalTime);
      StringBuilder message = new StringBuilder();
      message.append("BANNER TOTAL TIME: ");
      message.append(this.totalTime);
      message.append(" ms");
      this.log(message.toString());
   }

   public long getTotalTime() {
      return this.totalTime;
   }

   public synchronized void start() {
      this.startTime = System.currentTimeMillis();
   }

   public synchronized void stop(boolean increment) {
      if (this.startTime > 0L) {
         this.report(increment);
      }

   }

   public synchronized void pause() {
      if (this.startTime == 0L) {
         return;
      }

      long previous = this.totalTime;
      // Example: start at 10000 ms, pause at 13500 ms with a previous total of 2000 gives 5500.
      this.totalTime = System.currentTimeMillis() - this.startTime + previous;
   }

   public VisibleTimer(TransferListener callback) {
      this.callback = callback;
      this.startTime = 0L;
      this.totalTime = 0L;
   }
}
