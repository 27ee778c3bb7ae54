/*
 * Shows a peer list in a RecyclerView and acts as the UI side of a WifiDirectController.
 * onCreateScope builds the controller and the adapter helpers, onInitData attaches it,
 * onViewCreated starts it and onDestroyView stops it, while onStart and onStop call stopHotspot
 * and stopRouting. Controller callbacks push state into the adapter, open dialogs or the app
 * settings screen, and request permissions. The answers come back through onActivityResult and
 * onRequestPermissionsResult, keyed by request code, and go on to the controller. Adapter actions,
 * options-menu items and action-sheet buttons each map to one controller method.
 */
package app.wifi2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.devices.PeerListAdapter;

import analytics.AnalyticsTracker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.ResolvableApiException;

import app.chat.store.Chat;

import com.google.android.gms.location.LocationRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.hotspot.ui.HotspotInfoDialog;

import imagecache.BitmapSource;

import app.download.list.ItemStateFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

import app.netinfo.NetworkInfoDialog;

import app.discovery.NetworkListDialog;

import app.p2p.P2pSnapshot;
import app.p2p.P2pStateBuilder;
import app.p2p.PeerEntry;
import app.p2p.PeerRecord;

import app.common.ColorRes;
import app.common.LayoutIds;
import app.common.LayoutRes;
import app.common.ViewIds;

import app.settings.ActivityBundle;
import app.settings.ScopedFragment;
import app.settings.ScreenState;

import voice.AudioRouting;

import app.wifi3.WifiNetworksFragment;

public class NetworkListFragment extends ScopedFragment implements WifiDirectController.Listener
{
	private WifiDirectController controller;
	private ItemStateFactory networkConfig;
	private BitmapSource networkFormatter;
	private AnalyticsTracker wifiInfoProvider;
	private RecyclerView recyclerView;
	private PeerListAdapter networkAdapter;
	
	/**
	 * Latest values from notifyAudio; onCreateOptionsMenu reads them to pick icons and to decide
	 * whether the headset item shows.
	 */
	private AudioRouting.AudioRoute currentState = AudioRouting.AudioRoute.Default;
	private boolean hideOptionEnabled;
	private WifiDirectController.InputDevice deviceType;
	
	/**
	 * Values the menu was last built from. lastState starts null, so the first notifyAudio with a
	 * non-null route always differs and invalidates the menu.
	 */
	private AudioRouting.AudioRoute lastState = null;
	private boolean lastHideOption;
	private WifiDirectController.InputDevice lastDeviceType;


	/**
	 * Stores the new values first, so a later menu rebuild uses them even when nothing is
	 * invalidated here. The comparison is against the last built menu, not the last call, so two
	 * identical calls before a rebuild both invalidate. With no activity the values are kept, and
	 * the next menu creation picks them up.
	 */
	@Override
	public void notifyAudio(AudioRouting.AudioRoute state, boolean hide, WifiDirectController.InputDevice type)
	{
		currentState = state;
		hideOptionEnabled = hide;
		deviceType = type;

		if ((lastState == state) && (lastHideOption == hide) && (lastDeviceType == type))
			return;

		FragmentActivity activity = getActivity();

		if (activity == null)
			return;

		activity.invalidateOptionsMenu();
	}


	@Override
	public void setCredentials(String ssid, String password)
	{
		// When getContext() is null, no dialog is shown.
		Context context = getContext();

		if (context == null)
			return;

		DialogFragment fragment = HotspotInfoDialog.newInstance(ssid, password);

		// DialogFragment.show throws IllegalStateException once the fragment manager has saved its
		// state. The exception is recorded in Crashlytics and the dialog is dropped instead of
		// crashing. onStopped, onDiscover, onAddress and showMoreNetworks follow the same pattern.
		try
		{
			fragment.show(getChildFragmentManager(), "hotspotInfo");
		}
		catch (IllegalStateException e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}


	/**
	 * networkAdapter is assigned in onCreateView, and controller.start runs later in
	 * onViewCreated; every list section is passed to the adapter unchanged.
	 */
	@Override
	public void updateState(PeerRecord localDevice, List primaryPeers, Chat primaryError, PeerRecord sharedDevice, List secondaryPeers, Chat secondaryError, Map primaryMap, Map secondaryMap, List subscribers, Map invites, P2pSnapshot p2pState)
	{
		networkAdapter.updateItems(localDevice, primaryPeers, primaryError, sharedDevice, secondaryPeers, secondaryError, primaryMap, secondaryMap, subscribers, invites, p2pState);
	}


	/**
	 * The intent comes from the dataStore taken from ScreenState in onCreateScope.
	 */
	@Override
	public void showName(String name)
	{
		Intent title = wifiInfoProvider.createScreenIntent(name);
		startActivity(title);
	}


	/**
	 * Request code 18 is handled in onActivityResult, which checks RECORD_AUDIO again on return.
	 */
	@Override
	public void onHotspot()
	{
		openAppSettingsForResult(18);
	}


	@Override
	public void onStopped()
	{
		if (getContext() == null)
			return;

		DialogFragment fragment = WifiNetworksFragment.newInstance();

		try
		{
			fragment.show(getChildFragmentManager(), "wifiNetworks");
		}
		catch (IllegalStateException e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}


	@Override
	public void onDiscover()
	{
		if (getContext() == null)
			return;

		DialogFragment fragment = NetworkListDialog.newInstance();

		try
		{
			fragment.show(getChildFragmentManager(),"otherNetworks");
		}
		catch (IllegalStateException e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}


	@Override
	public void onAddress(String ip)
	{
		if (getContext() == null)
			return;

		DialogFragment fragment = NetworkInfoDialog.newInstance(ip);

		try
		{
			fragment.show(getChildFragmentManager(),"networkInfo");
		}
		catch (IllegalStateException e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}


	@Override
	public void showMoreNetworks()
	{
		if (getContext() == null)
			return;

		FragmentManager manager = getChildFragmentManager();
		ActionSheetFragment fragment = new ActionSheetFragment();

		try
		{
			// The listener is attached only after show succeeds, so if show throws, the sheet is
			// neither shown nor wired. The same tag lets onCreateView find and rewire a sheet
			// restored after recreation.
			fragment.show(manager, "moreNetworks");
			
			attachMoreNetworksListener(fragment);
		}
		catch (IllegalStateException e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}


	@Override
	protected String getScreenTag()
	{
		return (null);
	}


	@Override
	protected void onCreateScope(ScreenState screenState, ActivityBundle params)
	{
		// Assumes getContext() is non-null here. The controller, networkConfig and the two formatters
		// built here are used later by onCreateView.
		WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		
		P2pStateBuilder p2pFormatter = new P2pStateBuilder(getContext(), screenState.theme.deviceRegistry, screenState.theme.groupStore, screenState.theme.linkStore, screenState.theme.nameStore, wifiManager, screenState.sessionInfo.hotspotManager, screenState.sessionInfo.p2pManager, screenState.sessionInfo.contactBook, screenState.sessionInfo.networkMonitor, screenState.sessionInfo.preferences);

		// Passing this registers the fragment as the controller's Listener, so the Listener
		// callbacks in this class are invoked by the controller.
		controller = new WifiDirectController(this, wifiManager, screenState.sessionInfo.p2pManager, screenState.sessionInfo.hotspotManager, screenState.theme.linkStore, screenState.sessionInfo.audioRouter, screenState.sessionInfo.networkMonitor, p2pFormatter, screenState.config, screenState.sessionInfo.preferences);

		networkConfig = new ItemStateFactory(screenState.theme.iconStore, screenState.theme.nameStore, screenState.sessionInfo.preferences, screenState.sessionInfo.inviteStore, screenState.sessionInfo.contactBook, screenState.sessionInfo.networkMonitor);
		// networkFormatter and wifiInfoProvider are taken straight from ScreenState rather than
		// built. The first goes to the adapter, and the second builds the intent in showName.
		networkFormatter = screenState.logger;
		wifiInfoProvider = screenState.dataStore;
	}


	@Override
	protected void onInitData(ActivityBundle params, Bundle savedInstanceState)
	{
		// Needs the controller built in onCreateScope; a null controller would throw here.
		controller.attach(getContext());
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(LayoutIds.networkList, container, false);

		recyclerView = (RecyclerView) view.findViewById(ViewIds.peerList);
		// Uses networkConfig and networkFormatter from onCreateScope, so the scope must exist
		// before the view is created.
		networkAdapter = new PeerListAdapter(getActivity(), networkConfig, networkFormatter);
		recyclerView.setAdapter(networkAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		// Each adapter request forwards to exactly one controller method; onCancelRequest and
		// onDeclineRequest both call onBluetoothChanged.
		networkAdapter.setActionListener(new PeerListAdapter.PeerActionListener()
		{
			@Override
			public void onBackRequest()
			{
				controller.onRefreshRequested();
			}
			
			
			@Override
			public void onSearchRequest()
			{
				controller.onConnected();
			}
			
			
			@Override
			public void onHelpRequest()
			{
				controller.enableWifi();
			}
			
			
			@Override
			public void onRefreshRequest()
			{
				controller.onAudioReady();
			}
			
			
			@Override
			public void onSettingsRequest()
			{
				controller.onDisconnected();
			}
			
			
			@Override
			public void onScanRequest()
			{
				controller.restartDiscovery();
			}
			
			
			@Override
			public void onStopRequest()
			{
				controller.onWifiReady();
			}
			
			
			@Override
			public void onDetailsRequest(PeerRecord device)
			{
				controller.onNameChanged(device);
			}
			
			
			@Override
			public void onShareRequest(PeerRecord device)
			{
				controller.onGroupChanged(device);
			}
			
			
			@Override
			public void onForgetRequest(PeerRecord device)
			{
				controller.onRouteChanged(device);
			}
			
			
			@Override
			public void onRenameRequest(PeerRecord device)
			{
				controller.onNetworkChanged(device);
			}
			
			
			@Override
			public void onConnectRequest(PeerRecord device)
			{
				controller.onPeersChanged(device);
			}
			
			
			@Override
			public void onCancelRequest(PeerEntry item)
			{
				controller.onBluetoothChanged(item);
			}
			
			
			@Override
			public void onAcceptRequest(PeerEntry item)
			{
				controller.onPeerChanged(item);
			}
			
			
			@Override
			public void onDeclineRequest(PeerEntry item)
			{
				controller.onBluetoothChanged(item);
			}
			
			
			@Override
			public void onDisconnectRequest(PeerEntry item)
			{
				controller.onNameResolved(item);
			}


			@Override
			public void onCallRequest(PeerEntry item)
			{
				controller.onDeviceChanged(item);
			}
		});

		// The FragmentManager restores a sheet shown before recreation without its listener,
		// because that field is not saved. The sheet is found here by tag and rewired.
		ActionSheetFragment fragment = (ActionSheetFragment) getChildFragmentManager().findFragmentByTag("moreNetworks");

		if (fragment != null)
			attachMoreNetworksListener(fragment);
		
		return (view);
	}


	@Override
	public void onEnd()
	{
		// Builds a location settings check with setAlwaysShow(true). Only failure is handled, and
		// success does nothing here. getContext() is used without a null check, so this needs an
		// attached fragment.
		LocationRequest request = LocationRequest.create().setPriority(104);

		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(request);
		builder.setAlwaysShow(true);

		LocationServices.getSettingsClient(getContext()).checkLocationSettings(builder.build()).addOnFailureListener(getActivity(), (e) -> handleResolutionError(e));
	}


	private void handleResolutionError(Exception e)
	{
		// Only a ResolvableApiException opens the system resolution dialog, under request code 10.
		// It is started on the activity, so its result goes to the activity's onActivityResult.
		// Other failures, and a failed launch, are ignored.
		if (e instanceof ResolvableApiException)
		{
			try
			{
				((ResolvableApiException) e).startResolutionForResult(getActivity(), 10);
			}
			catch (IntentSender.SendIntentException sendEx)
			{
				// the resolution dialog could not be shown; nothing else to do
			}
		}
	}


	@Override
	public void onStart()
	{
		super.onStart();
		
		// Runs on each start, after onViewCreated has called controller.start. The matching
		// stopRouting in onStop runs before onDestroyView calls controller.stop.
		controller.stopHotspot();
	}


	@Override
	public void onStop()
	{
		super.onStop();
		
		controller.stopRouting();
	}


	@Override
	public void onReady()
	{
		// Request code 17: on return, onActivityResult calls releaseHotspot only if fine location
		// is now granted.
		openAppSettingsForResult(17);
	}


	@Override
	public void requestMissingPermissions()
	{
		Context context = getContext();
		List<String> missingPermissions = new ArrayList<>();

		if (context == null)
			return;

		// A permission is added only if it is not granted and no rationale is due, so any
		// permission needing a rationale is left out. NEARBY_WIFI_DEVICES and POST_NOTIFICATIONS
		// are asked for only on API 33 and above. Example: on API 31 with location and microphone
		// both never asked, the request holds ACCESS_FINE_LOCATION and RECORD_AUDIO under code 4.
		if ((androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)))
			missingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		
		if ((androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.NEARBY_WIFI_DEVICES) != PackageManager.PERMISSION_GRANTED) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) && (!shouldShowRequestPermissionRationale(Manifest.permission.NEARBY_WIFI_DEVICES)))
			missingPermissions.add(Manifest.permission.NEARBY_WIFI_DEVICES);
		
		if ((androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) && (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)))
			missingPermissions.add(Manifest.permission.RECORD_AUDIO);
		
		if ((androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) && (!shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)))
			missingPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
		
		// Nothing is requested when the list is empty, so onRequestPermissionsResult sees code 4
		// only after a real request.
		if (missingPermissions.size() > 0)
			requestPermissions(missingPermissions.toArray(new String[0]), 4);
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(LayoutRes.networkListMenu, menu);

		AudioRouting.AudioRoute audioState = currentState;

		MenuItem defaultItem = menu.findItem(ViewIds.audioRouteItem);

		// In the Default route the audio item's icon follows the input device. Speakerphone and
		// BluetoothHeadset have fixed icons, and any other route keeps the icon from the menu
		// resource.
		if (audioState == AudioRouting.AudioRoute.Default)
		{
			WifiDirectController.InputDevice type = deviceType;

			if (type == WifiDirectController.InputDevice.Phone)
				defaultItem.setIcon(ColorRes.routePhoneIcon);
			else if (type == WifiDirectController.InputDevice.WiredHeadsetWithMic)
				defaultItem.setIcon(ColorRes.routeWiredHeadsetIcon);
			else
				defaultItem.setIcon(ColorRes.routeDefaultIcon);
		}
		else if (audioState == AudioRouting.AudioRoute.Speakerphone)
		{
			defaultItem.setIcon(ColorRes.routeSpeakerIcon);
		}
		else if (audioState == AudioRouting.AudioRoute.BluetoothHeadset)
		{
			defaultItem.setIcon(ColorRes.routeBluetoothIcon);
		}

		// The headset route item is hidden unless the controller reported hideOptionEnabled as
		// true.
		if (!hideOptionEnabled)
		{
			MenuItem hideItem = menu.findItem(ViewIds.headsetRouteItem);
			hideItem.setVisible(false);
		}

		// defaultRouteItem shows the microphone icon for the input device whatever the route.
		// Example: the Default route with WiredHeadsetWithMic gives routeWiredHeadsetIcon on the
		// audio item and micWiredHeadsetIcon here.
		MenuItem deviceItem = menu.findItem(ViewIds.defaultRouteItem);

		WifiDirectController.InputDevice type = deviceType;

		if (type == WifiDirectController.InputDevice.Phone)
			deviceItem.setIcon(ColorRes.micPhoneIcon);
		else if (type == WifiDirectController.InputDevice.WiredHeadsetWithMic)
			deviceItem.setIcon(ColorRes.micWiredHeadsetIcon);
		else
			deviceItem.setIcon(ColorRes.micDefaultIcon);

		// Recording what the menu was built from lets notifyAudio skip invalidation when nothing
		// has changed.
		lastState = audioState;
		lastHideOption = hideOptionEnabled;
		lastDeviceType = deviceType;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == ViewIds.defaultRouteItem)
		{
			controller.useDefaultRoute();
			return (true);
		}
		else if (item.getItemId() == ViewIds.speakerRouteItem)
		{
			controller.useSpeakerRoute();
			return (true);
		}
		else if (item.getItemId() == ViewIds.headsetRouteItem)
		{
			controller.useHeadsetRoute();
			return (true);
		}

		// Unhandled items return false so that other handlers can consume them.
		return (false);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		controller.start();
		// Without setHasOptionsMenu the options menu callbacks above are not called.
		setHasOptionsMenu(true);
	}


	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Paired with controller.start in onViewCreated.
		controller.stop();
	}


	@Override
	public void requestLocationPermissions()
	{
		// Code 1 means a rationale was due for either permission, and code 0 that none was;
		// onRequestPermissionsResult treats a denial differently for each. Fine location is always
		// requested, and NEARBY_WIFI_DEVICES only on API 33 and above.
		boolean shouldProvideExplanation = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) || shouldShowRequestPermissionRationale(Manifest.permission.NEARBY_WIFI_DEVICES);
		int resultCode = shouldProvideExplanation ? 1 : 0;

		List<String> permissionList = new ArrayList<>();
		permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			permissionList.add(Manifest.permission.NEARBY_WIFI_DEVICES);

		requestPermissions(permissionList.toArray(new String[0]), resultCode);
	}


	@Override
	public void requestRecordAudioPermission()
	{
		boolean shouldProvideExplanation = shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
		// Code 3 is used when a rationale is due, otherwise code 2. Only a denial under code 2
		// with no rationale due afterwards reaches onHotspotReady.
		int resultCode = shouldProvideExplanation ? 3 : 2;
		requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, resultCode);
	}


	public void openAppSettingsForResult(int resultCode)
	{
		Intent panelIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// Opens this app's details page in system settings. getContext() is not null-checked, so
		// the fragment must be attached.
		panelIntent.setData(Uri.fromParts("package", getContext().getPackageName(), null));

		startActivityForResult(panelIntent, resultCode);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// resultCode is ignored because the permission itself is read again. A permission that is
		// still denied leads to no controller call.
		if (requestCode == 17)
		{
			if (androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				controller.releaseHotspot();
		}
		
		if (requestCode == 18)
		{
			if (androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
				controller.onRefreshRequested();
		}
	}


	// request codes: 0/1 location, 2/3 microphone, 4 all missing permissions
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results)
	{
		// Only results[0], which is fine location, decides the outcome, and an empty result array
		// counts as a denial. A denial with no rationale now due calls onConnecting; otherwise
		// onIdle is called.
		if (requestCode == 0)
		{
			if ((results.length > 0) && (results[0] == PackageManager.PERMISSION_GRANTED))
				controller.releaseHotspot();
			else if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
				controller.onConnecting();
			else
				controller.onIdle();
		}
		else if (requestCode == 1)
		{
			// Under code 1 any denial calls onIdle, without checking the rationale.
			boolean permissionGranted;

			if (results.length > 0)
			{
				permissionGranted = results[0] == PackageManager.PERMISSION_GRANTED;
			}
			else
			{
				permissionGranted = false;
			}

			if (permissionGranted)
			{
				controller.releaseHotspot();
			}
			else
			{
				controller.onIdle();
			}
		}
		else if ((requestCode == 2) || (requestCode == 3))
		{
			if ((results.length > 0) && (results[0] == PackageManager.PERMISSION_GRANTED))
			{
				controller.onRefreshRequested();
			}
			else
			{
				// Example: a denial under code 2 with no rationale now due calls onHotspotReady. A
				// code 2 denial with a rationale due, or any denial under code 3, calls onNoop.
				if ((requestCode == 2) && (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)))
					controller.onHotspotReady();
				else
					controller.onNoop();
			}
		}
		else if (requestCode == 4)
		{
			// Code 4 ignores the grant results and calls both controller methods.
			controller.releaseHotspot();
			controller.onRefreshRequested();
		}
	}
	
	
	private void attachMoreNetworksListener(ActionSheetFragment fragment)
	{
		// Maps sheet actions to controller calls. Combined with the sheet's crossed button wiring,
		// the first button ends in onDiscoveryStart, the second in stopP2p and the third in
		// onStopped.
		fragment.setListener(new ActionSheetFragment.ActionListener()
		{
			@Override
			public void onFirstAction()
			{
				controller.onStopped();
			}
			
			
			@Override
			public void onSecondAction()
			{
				controller.stopP2p();
			}
			
			
			@Override
			public void onThirdAction()
			{
				controller.onDiscoveryStart();
			}
		});
	}
}
