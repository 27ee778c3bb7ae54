/*
 * Shows an incoming transfer request: the offered folders and files in a list, accept and decline
 * buttons, and the sender's label in the action bar subtitle, all over the lock screen. The
 * fragment only displays things and forwards events; IncomingFilesPresenter makes the decisions
 * and calls back through IncomingFilesView. onCreateScope must build the presenter and keep the
 * view model before onCreateView uses them. onInitData must hand over the transfer arguments
 * before onViewCreated calls loadTransfer. The wake lock taken in onCreateView and the receiver
 * registered by loadTransfer are both released in onDestroyView.
 */
package app.incoming;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.common.ColorRes;
import app.common.LayoutIds;
import app.common.StringIds;
import app.common.ViewIds;
import app.files.FileItem;
import app.media.ImageListAdapter;
import app.settings.ActivityBundle;
import app.settings.ScopedFragment;
import app.settings.ScreenState;

public class IncomingFilesFragment extends ScopedFragment implements IncomingFilesPresenter.IncomingFilesView {

    /**
     * Created in onCreateView, so showFiles works only after the view exists.
     */
    private ImageListAdapter adapter;
    /**
     * Acquired with no timeout in onCreateView and held until onDestroyView; the null check there
     * covers a view that was never created.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Kept from onCreateScope to supply the layout inflated in onCreateView.
     */
    private ActivityBundle viewModel;
    private IncomingFilesPresenter presenter;

    /**
     * Cancels the transfer.
     */
    public void cancelTransfer() {
        // Leads to the presenter's cancelRequest, the same path as declineTransfer and the decline
        // button: the transfer is paused and the screen closes.
        presenter.cancelFromHost();
    }

    /**
     * Accepts the transfer.
     */
    public void acceptTransfer() {
        // Same path as the accept button: the presenter picks a download folder, marks every name
        // conflict for renaming, queues the download and closes the screen.
        presenter.acceptFromHost();
    }

    /**
     * Declines the transfer.
     */
    public void declineTransfer() {
        presenter.dismissRequest();
    }

    /**
     * Receives the summed folder and file sizes from loadTransfer; this screen does not display
     * them.
     */
    @Override
    public void setTotalBytes(long bytes) {
    }

    @Override
    public void closeScreen() {
        Activity activity = getActivity();
        // getActivity() is null once the fragment is detached, so a late call does nothing.
        if (activity == null) return;

        activity.finish();
    }

    @Override
    public void showError(String error) {
        // loadTransfer uses this to put the sender's resolved label in the subtitle of the action
        // bar that onCreateView installed, so that must already have run.
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity == null) return;

        ((AppCompatActivity) activity).getSupportActionBar().setSubtitle(error);
    }

    @Override
    public void showFiles(List<FileItem> list) {
        adapter.setItems(list);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Registers the presenter's status receiver, looks up the transfer and fills the list; an
        // unknown or missing transfer closes the screen at once.
        presenter.loadTransfer(isLandscape);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(viewModel.getIncomingFilesLayout(), container, false);

        RecyclerView filesList = (RecyclerView) view.findViewById(ViewIds.filesList);
        filesList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Both icons are decoded once here and handed to the adapter for file and folder rows.
        Bitmap fileBitmap = BitmapFactory.decodeResource(getActivity().getResources(), ColorRes.fileIcon);
        Bitmap folderBitmap = BitmapFactory.decodeResource(getActivity().getResources(), ColorRes.folderIcon);
        adapter = new ImageListAdapter(getActivity(), inflater, LayoutIds.fileListItem, fileBitmap, folderBitmap);
        filesList.setAdapter(adapter);

        Toolbar toolbar = (Toolbar) view.findViewById(ViewIds.toolbar);
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        // The toolbar becomes the action bar, which showError later writes its subtitle onto.
        appCompatActivity.setSupportActionBar(toolbar);
        appCompatActivity.getSupportActionBar().setTitle(StringIds.incomingFilesTitle);

        Button acceptButton = (Button) view.findViewById(ViewIds.acceptButton);
        Button declineButton = (Button) view.findViewById(ViewIds.declineButton);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.acceptRequest();
            }
        });

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.declineRequest();
            }
        });

        // Wake the device and show the request over the lock screen.
        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on, not only keep an
        // already lit screen on.
        int flags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP;
        wakeLock = pm.newWakeLock(flags, "Wake up!");
        wakeLock.acquire();

        Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        return view;
    }

    @Override
    protected String getScreenTag() {
        return "Incoming Files";
    }

    @Override
    public void onDestroyView() {
        if (wakeLock != null) {
            wakeLock.release();
        }
        // Undoes the registration made in loadTransfer, so status broadcasts no longer reach a
        // presenter whose view is gone.
        presenter.unregisterReceiver();
        super.onDestroyView();
    }

    @Override
    protected void onInitData(ActivityBundle viewData, Bundle state) {
        super.onInitData(viewData, state);
        BaseBundle arguments = getArguments();

        String[] files = null;
        String[] folders = null;
        long[] fileSizes = null;
        long[] folderSizes = null;
        Integer transfer = null;

        // Without a "transferId" argument every value stays null and loadTransfer closes the
        // screen.
        if (arguments != null && arguments.containsKey("transferId")) {
            transfer = arguments.getInt("transferId");
            files = arguments.getStringArray("files");
            folders = arguments.getStringArray("folders");
            fileSizes = arguments.getLongArray("fileSizes");
            folderSizes = arguments.getLongArray("folderSizes");
        }

        Context context = getContext();
        presenter.setTransferData(context, transfer, files, folders, fileSizes, folderSizes);
    }

    @Override
    protected void onCreateScope(ScreenState screenState, ActivityBundle viewData) {
        super.onCreateScope(screenState, viewData);
        this.viewModel = viewData;
        // The tracker is the presenter's AnswerListener, which is told when the notification is
        // cleared and what the user answered.
        presenter = new IncomingFilesPresenter(this, screenState.sessionInfo.transferService, screenState.theme.profileStore, screenState.tracker);
    }

    @Override
    public void onPause() {
        super.onPause();
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The presenter reports the answer only when this orientation still matches the one from
        // loadTransfer; a pause caused by rotating reports nothing.
        presenter.onOrientationChanged(isLandscape);
    }

    @Override
    public void onResume() {
        // Clears this transfer's notification every time the screen comes back; it does nothing
        // when no transfer id was given.
        presenter.clearNotification();
        super.onResume();
    }
}
