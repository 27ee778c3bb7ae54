/*
 * Links transfer requests from TransferManager to tasks run by TransferController and relays task
 * callbacks back to the manager. Each start method registers the request with the manager, starts
 * a queue task with a listener, and records the request-to-task pair in two maps. Task results
 * arrive at onTaskUpdate, which forwards status and progress, throttles in-progress updates per
 * request, and drops the mapping once a task ends. All mutation holds this object's lock.
 */
package scheduling;

import app.peer.Peer;
import app.transfer2.TransferController;
import app.transfer2.TransferController.TransferListener;
import app.transfer4.TransferManager;

import java.net.Socket;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class TransferScheduler {
   private final TransferManager engine;
   private final TransferController queue;
   /**
    * Request id to time of the last forwarded progress update.
    */
   private final Map lastActivity;
   // request id -> task id
   private final Map requestIds;
   // task id -> request id
   private final Map peerIds;

   public TransferScheduler(TransferManager engine, TransferController queue) {
      this.engine = engine;
      this.queue = queue;
      this.lastActivity = new HashMap();
      this.requestIds = new HashMap();
      this.peerIds = new HashMap();
   }

   // Lets a progress update through at most once every 2000 ms per request.
   private boolean resetIfStale(int id) {
      // No entry means no status-1 update has been seen or the task ended, so status-2 updates are
      // dropped.
      if (!this.lastActivity.containsKey(id)) {
         return false;
      } else if (((DateTime)this.lastActivity.get(id)).plusMillis(2000).isBeforeNow()) {
         this.lastActivity.put(id, DateTime.now());
         return true;
      } else {
         return false;
      }
   }

   /**
    * Status 1 starts timing, 2 is throttled progress, 3 and 4 end the task with 4 marking success;
    * the download flag picks which finish call is made.
    */
   private synchronized void onTaskUpdate(int taskId, int status, double progress, boolean download) {
      // The task must still be mapped, since unboxing a missing entry throws.
      int requestId = (Integer)this.peerIds.get(taskId);
      if (status == 4 || status == 3) {
         boolean finished;
         if (status == 4) {
            finished = true;
         } else {
            finished = false;
         }

         if (download) {
            this.engine.onDownloadFinished(requestId, finished);
         } else {
            this.engine.finishUpload(requestId, finished);
         }

         // The local requestId is still used below after the mappings are gone.
         this.requestIds.remove(requestId);
         this.peerIds.remove(taskId);
      }

      if (status == 1) {
         this.lastActivity.put(requestId, DateTime.now());
         this.engine.setProgress(requestId, status, progress);
      } else {
         // Every status except 2 passes; status 2 passes only when resetIfStale allows it.
         if (status != 2 || this.resetIfStale(requestId)) {
            if (status == 3 || status == 4) {
               this.lastActivity.remove(requestId);
            }

            this.engine.setProgress(requestId, status, progress);
         }

      }
   }

   /**
    * Each mapped task is cancelled, then the whole queue; mappings are left for the terminal
    * callbacks to remove.
    */
   public synchronized void cancelAll() {
      for (Integer taskId : (Collection<Integer>)this.requestIds.values()) {
         this.queue.cancel((int)taskId);
      }

      this.queue.cancelAll();
   }

   public synchronized void cancel(int requestId) {
      // Unknown or already finished requests are ignored.
      if (!this.requestIds.containsKey(requestId)) {
         return;
      }

      int taskId = (Integer)this.requestIds.get(requestId);
      this.queue.cancel(taskId);
   }

   public synchronized void startFetch(int requestId, Peer peer, Socket socket, String[] names, String[] altNames, String outPath, List files, int maxSize, long lastModified) {
      TransferListener listener = new TransferListener() {
         @Override
         public void onResult(int transId, int status, double progress) {
            // Reported as a download, so a terminal status calls onDownloadFinished.
            TransferScheduler.this.onTaskUpdate(transId, status, progress, true);
         }

         @Override
         public void onProgress(int id, long count) {
            synchronized(TransferScheduler.this) {
               int requestId = (Integer) TransferScheduler.this.peerIds.get(id);
               TransferScheduler.this.engine.setSize(requestId, count);
            }
         }
      };
      this.engine.updateTransferInfo(requestId, (String)null, outPath, files);
      // Callbacks from another thread wait on this object's lock, so both mappings below are in
      // place before any callback reads them.
      int taskId = this.queue.sendFiles(socket, outPath, files, maxSize, lastModified, listener);
      this.requestIds.put(requestId, taskId);
      this.peerIds.put(taskId, requestId);
   }

   public synchronized void startSend(int requestId, Peer peer, Socket socket, String outPath, int maxSize, long lastModified) {
      TransferListener listener = new TransferListener() {
         @Override
         public void onResult(int transId, int status, double progress) {
            // Also reported as a download, like startFetch.
            TransferScheduler.this.onTaskUpdate(transId, status, progress, true);
         }

         @Override
         public void onProgress(int id, long count) {
            synchronized(TransferScheduler.this) {
               int requestId = (Integer) TransferScheduler.this.peerIds.get(id);
               TransferScheduler.this.engine.setSize(requestId, count);
            }
         }
      };
      // Unlike startFetch, the path goes in the second slot and no file list is given.
      this.engine.updateTransferInfo(requestId, outPath, (String)null, (List)null);
      int taskId = this.queue.receiveFrom(socket, outPath, maxSize, lastModified, listener);
      this.requestIds.put(requestId, taskId);
      this.peerIds.put(taskId, requestId);
   }

   public synchronized void startReceive(int requestId, Peer peer, Socket socket, List names, List hasData, int maxSize, long lastModified) {
      TransferListener listener = new TransferListener() {
         @Override
         public void onResult(int transId, int status, double progress) {
            // Reported as an upload, so a terminal status calls finishUpload.
            TransferScheduler.this.onTaskUpdate(transId, status, progress, false);
         }

         @Override
         public void onProgress(int id, long count) {
            synchronized(TransferScheduler.this) {
               int requestId = (Integer) TransferScheduler.this.peerIds.get(id);
               TransferScheduler.this.engine.setSize(requestId, count);
            }
         }
      };
      // Upload requests are started with startUploading rather than updateTransferInfo.
      this.engine.startUploading(requestId);
      int taskId = this.queue.sendSockets(socket, names, hasData, maxSize, lastModified, listener);
      this.requestIds.put(requestId, taskId);
      this.peerIds.put(taskId, requestId);
   }

   public synchronized void startPush(int requestId, Peer peer, Socket socket, String pushId, int maxSize, long lastModified) {
      TransferListener listener = new TransferListener() {
         @Override
         public void onResult(int transId, int status, double progress) {
            // Reported as an upload, like startReceive.
            TransferScheduler.this.onTaskUpdate(transId, status, progress, false);
         }

         @Override
         public void onProgress(int id, long count) {
            synchronized(TransferScheduler.this) {
               int requestId = (Integer) TransferScheduler.this.peerIds.get(id);
               TransferScheduler.this.engine.setSize(requestId, count);
            }
         }
      };
      this.engine.startUploading(requestId);
      int taskId = this.queue.receiveFiles(socket, pushId, maxSize, lastModified, listener);
      this.requestIds.put(requestId, taskId);
      this.peerIds.put(taskId, requestId);
   }
}
