/*
 * Declares four ways to start a transfer over a Socket, each returning an int, plus cancelling one
 * transfer by int or all of them at once.
 */
package app.transfer2;

import java.net.Socket;
import java.util.List;

public interface TransferController {

    void cancel(int i);

    void cancelAll();

    int sendSockets(Socket socket, List list, List list2, int i, long j, TransferListener listener);

    int sendFiles(Socket socket, String str, List list, int i, long j, TransferListener listener);

    int receiveFrom(Socket socket, String str, int i, long j, TransferListener listener);

    int receiveFiles(Socket socket, String str, int i, long j, TransferListener listener);

    /**
     * Receives progress and result callbacks for a started transfer.
     */
    public interface TransferListener {

        void onProgress(int i, long j);

        void onResult(int i, int i2, double d);
    }
}
