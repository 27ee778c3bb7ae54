/*
 * Loads every chat from the repository, sorts the chats newest first on a background thread and
 * hands the list to the view on the main thread. A load runs on start, on each refresh click and
 * on every local CHAT_STATE_CHANGED broadcast. release unregisters that receiver and disposes
 * unfinished loads. The presenter also turns selections and picker results into screen ids for the
 * view to open.
 */
package devicelist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.broadcast.LocalBroadcasts;
import app.chat.store.Chat;
import app.chat.store.ChatBroadcasts;
import app.chat.store.ChatRepository;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import network.NetworkStore;

public class DeviceListPresenter {

	private final DeviceListView view;
	
	private Context context;
	
	private final CompositeDisposable disposables = new CompositeDisposable();

	private final ChatRepository deviceSource;

	private final NetworkStore userRepository;

	/**
	 * True until a load succeeds; while it is true, each reload shows the spinner and the first
	 * successful load hides it.
	 */
	private boolean firstLoad = true;

	public DeviceListPresenter(DeviceListView view, ChatRepository deviceSource, NetworkStore userRepository) {

		this.view = view;
		this.deviceSource = deviceSource;
		this.userRepository = userRepository;
	}

	private List loadSortedDevices() {

		// Sorts a new list, so the collection returned by the repository is not reordered.
		List<Chat> sortedChats = new ArrayList(deviceSource.getAllChats());
		Collections.sort(sortedChats, new DateComparator());

		return sortedChats;
	}

	private void showLoadedDevices(List devices) {

		view.showDevices(devices);

		if(firstLoad) {
			firstLoad = false;
			view.setRefreshing(false);
		}
	}

	private static void logError(Throwable e) {

		FirebaseCrashlytics.getInstance().recordException(e);
	}
	
	private void reloadDevices() {

		if(firstLoad) {
			view.setRefreshing(true);
		}

		// Kept until it finishes, so that release can dispose pending loads before they reach the
		// view.
		DisposableSingleObserver<List> subscription = new DisposableSingleObserver<List>() {
			@Override
			public void onSuccess(List devices) {
				// delete removes the finished observer from the composite without disposing it, so
				// the composite does not grow with each reload.
				disposables.delete(this);
				showLoadedDevices(devices);
			}

			@Override
			public void onError(Throwable throwable) {
				disposables.delete(this);
				// Failures are only recorded in Crashlytics; the view keeps its previous list and,
				// on the first load, the spinner.
				logError(throwable);
			}
		};
		disposables.add(subscription);

		// Load and sort in the background, deliver the result on the main thread
		Single.fromCallable(() -> loadSortedDevices())
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(subscription);
	}

	public void onDeviceSelected(Chat device) {

		view.openScreen(device.getUuid());
	}

	public void attachContext(Context context) {
		this.context = context;
	}

	public void release() {
		LocalBroadcasts.getInstance(context).unregisterReceiver(changeReceiver);
		// After dispose the composite stays disposed, so a later reload would have its observer
		// disposed as soon as it is added.
		disposables.dispose();
	}

	public void openDevice(long userId) {

		// Maps the picked user id to the id of the screen to open.
		String recentUserId = userRepository.getValueById(userId);

		view.openScreen(recentUserId);
	}

	public void onAddClicked() {

		this.view.openAddDevice();
	}

	public void onRefreshClicked() {

		reloadDevices();
	}

	public void start() {

		IntentFilter filter = new IntentFilter();
		// Any chat state change reloads and re-sorts the whole list.
		filter.addAction(ChatBroadcasts.CHAT_STATE_CHANGED);

		LocalBroadcasts.getInstance(context).registerReceiver(changeReceiver, filter);

		reloadDevices();
	}

	private final BroadcastReceiver changeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			reloadDevices();
		}
	};

	public interface DeviceListView {
		public void setRefreshing(boolean refreshing);
		public void showDevices(Collection<Chat> devices);
		public void openAddDevice();
		public void openScreen(String screen);
	}
}
