/*
 * Drives the screen for finding and joining a dashcam's Wi-Fi network and then opening its live
 * stream. Clicks and messages on a main-thread Handler start Wi-Fi scans and a delayed reconnect
 * through WifiConnector, which reports back to onConnected or onConnectError. A first connect
 * error triggers one more attempt, and a second schedules the scan dialog. After a connection,
 * requestProductInfo asks the camera for product info through DvrApi, saves parts of the reply in
 * PrefsStore, builds an RTSP URL from the gateway, sets a bitrate and starts DeviceActivity. The
 * ssid, password, gateway and deviceIp fields carry state between these steps, and onStop cancels
 * every pending message and detaches the connector listener.
 */
package com.drabeVan.dvr.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeVan.dvr.BaseFragment;
import com.drabeVan.dvr.R;
import com.drabeVan.dvr.adapter.DeviceAdapter;
import com.drabeVan.dvr.app.DvrApp;
import com.drabeVan.dvr.events.WifiStateEvent;
import com.drabeVan.dvr.ui.device.DeviceActivity;
import com.drabeVan.dvr.ui.device.UdpService;
import com.drabeVan.dvr.ui.widget.ConfirmDialog;
import com.drabeVan.dvr.ui.widget.DeviceListPopup;
import com.drabeVan.dvr.utils.DeviceUtils;
import com.drabeVan.dvr.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.bean.Device;
import dvr.oneed.com.ait_wifi_lib.api.DvrApi;
import dvr.oneed.com.ait_wifi_lib.core.WifiStateTracker;
import dvr.oneed.com.ait_wifi_lib.i.AppLogger;
import dvr.oneed.com.ait_wifi_lib.i.PrefsStore;
import dvr.oneed.com.ait_wifi_lib.i.WifiUtils;
import dvr.oneed.com.ait_wifi_lib.net.WifiConnector;

import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * As a WifiConnector.Listener it gets onConnected and onConnectError, but only while
 * connector.listener points at it; each entry point sets the listener if it is null, and onStop
 * clears it.
 */
public class DeviceFragment extends BaseFragment implements View.OnClickListener, WifiConnector.Listener{
	private static final String TAG = "DeviceFragment";
	private FragmentInteractionListener listener;
	private TextView myDeviceText,addDeviceText;
	private ImageView connectStateIcon,helpButton;
	/**
	 * Handler message codes. MSG_SCAN_LOOP reposts itself, and MSG_RECONNECT removes it before
	 * connecting.
	 */
	private static final int MSG_SCAN_LOOP = 1;
	private static final int MSG_RECONNECT = 2;
	private static final int MSG_DISMISS_DEVICE_LIST = 3;
	private static final int MSG_SHOW_CONNECT_DIALOG = 4;
	private static final int MSG_REQUEST_PRODUCT_INFO = 5;
	/**
	 * Rebuilt in each onCreateView and bound to this fragment's handler.
	 */
	WifiConnector connector;
	ConfirmDialog connectDialog, helpDialog, scanDialog,bluetoothDialog;
	DeviceListPopup deviceListPopup;
	DeviceAdapter deviceAdapter;
	ArrayList<Device> devices = new ArrayList<>();
	/**
	 * Starts from the saved "wifi_ssid" (empty by default) and is replaced by a list pick, the
	 * connect dialog, reconnectWifi and onConnected.
	 */
	String ssid = null;
	String password = null;
	WifiManager wifiManager;
	WifiStateTracker cameraClient;
	/**
	 * Comes from the "isReconnect" argument or setReconnect. onResume starts the scan and
	 * reconnect only when it is true, and onStop resets it, so it takes effect on one resume.
	 */
	private boolean isReconnect = false;
	/**
	 * False during the first attempt from reconnectWifi and true during the second from
	 * reconnectWifiAgain; onConnectError uses it to choose between retrying and scheduling the
	 * scan dialog.
	 */
	private boolean reconnectAgain =false;
	/**
	 * Gates the delayed scan dialog in onConnectError; onSelect sets it to true.
	 */
	boolean autoReconnect = true;
	BluetoothAdapter bluetoothAdapter;
	private String gateway=null;
	private String deviceIp=null;
	/**
	 * Drops the connector's registration, then offers the connect dialog with its reset-password
	 * flag set.
	 */
	Runnable reconnectRunnable = new Runnable() {
		
		@Override
		public void run() {
			connector.unregister();
			if (connectDialog != null && !connectDialog.isShowing()) {
				showConnectDialog(ssid,true);
			}
		}
	};
	/**
	 * Counts product-info failures so that exactly one delayed retry happens; it is reset to 0
	 * after success or after the final failure.
	 */
	private int retryCount = 0;
	/**
	 * Created on the main thread, so every message below runs there and may touch views and
	 * dialogs.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SCAN_LOOP:
				// startScan only requests a scan. Reposting after 50 ms keeps scans coming until
				// MSG_RECONNECT or onStop removes the message.
				wifiManager.startScan();
				handler.sendEmptyMessageDelayed(MSG_SCAN_LOOP, 50);
				break;
			case MSG_RECONNECT:
				// The scan loop is stopped before connecting, so scans do not continue during the
				// attempt.
				handler.removeMessages(MSG_SCAN_LOOP);
				reconnectWifi();
				break;
			case MSG_DISMISS_DEVICE_LIST:
				// Releases, dismisses and nulls the popup so the next showDeviceList builds a
				// fresh one.
				if (deviceListPopup != null && deviceListPopup.isShowing()) {
					deviceListPopup.release();
					deviceListPopup.dismiss();
					deviceListPopup = null;
				}
				break;
			case MSG_SHOW_CONNECT_DIALOG:
				// Unregisters the connector before offering the scan dialog, whose confirm button
				// starts a new scan-and-reconnect cycle.
				connector.unregister();
				if (scanDialog != null && !scanDialog.isShowing()) {
					scanDialog.show();
				}
				break;
			case MSG_REQUEST_PRODUCT_INFO:
				requestProductInfo();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement FragmentInteractionListener. Any other activity
			// fails here with a message naming it.
			listener = (FragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// newInstance puts only "param1" and "param2", and Bundle.getBoolean returns false for a
		// missing key, so this is true only if the caller added "isReconnect".
		isReconnect = getArguments().getBoolean("isReconnect");
		View contentView = null;
		// onCreateView can run again while the fragment stays registered (unregistering happens
		// only in onDestroy), and EventBus throws when a subscriber registers twice.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		// The connector posts to this fragment's handler. Replacing it here drops any listener set
		// on the previous one.
		connector = new WifiConnector(getActivity(), handler);
		devices = new ArrayList<>();
		deviceAdapter = new DeviceAdapter(devices, getActivity());
		// The saved password is kept only as the initial value. The connect dialog, reconnectWifi
		// and reconnectWifiAgain connect with a fixed literal instead.
		ssid = PrefsStore.getString(getActivity(), "wifi_ssid", "");
		password = PrefsStore.getString(getActivity(), "wifi_pwd", "1234567890");
		// Picking a network in this dialog re-enables the delayed scan dialog on failure, stores
		// the chosen SSID and connects at once.
		connectDialog = new ConfirmDialog(getActivity(), null, true, new ConfirmDialog.SelectListener() {

			@Override
			public void onSelect(String ssid, String pwd) {
				Log.i(TAG, "onSelectClick: 124");
				autoReconnect = true;				
				DeviceFragment.this.ssid = ssid;
				DeviceFragment.this.password = "1234567890";
				connector.connect(DeviceFragment.this.getActivity(), DeviceFragment.this.ssid, DeviceFragment.this.password);
				
			}

			@Override
			public void onCancel() {
			}
		
		});
		contentView = inflater.inflate(R.layout.fragment_device, container, false);
		initViews(contentView);
		return contentView;
	}

	@SuppressLint("WifiManagerLeak")
	@Override
	public void onResume() {
		super.onResume();
		// wifiManager is assigned only here. onClick, the scan dialog and resolveSsid depend on
		// it, so they need onResume to have run.
		wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);	
		// onStop drops the activity listener, so it is attached again on every return.
		listener = (FragmentInteractionListener) getActivity();
		String title = TextUtils.isEmpty(ssid)?getResources().getString(R.string.device_dvr):ssid;
		titleText.setText(title);
		
		// Example: with isReconnect true, scans start now, and 300 ms later MSG_RECONNECT stops
		// them and calls reconnectWifi.
		if (isReconnect) {
			if (connector.listener == null) {
				connector.setListener(this);
			}
			handler.sendEmptyMessage(MSG_SCAN_LOOP);
			handler.sendEmptyMessageDelayed(MSG_RECONNECT, 300);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(connector!=null){
			connector.unregister();
		}
		// This reads connector without the null check used just above.
		if(connector.listener != null){
			connector.setListener(null);
		}
		// All five message kinds are removed so that no scan, reconnect, dialog or product-info
		// retry fires while the screen is stopped.
		handler.removeMessages(MSG_REQUEST_PRODUCT_INFO);
		handler.removeMessages(MSG_SHOW_CONNECT_DIALOG);
		handler.removeMessages(MSG_RECONNECT);
		handler.removeMessages(MSG_DISMISS_DEVICE_LIST);
		handler.removeMessages(MSG_SCAN_LOOP);
		// The reset means a later resume does not reconnect automatically unless
		// setReconnect(true) is called first.
		isReconnect = false;
		listener = null;
		if (connectDialog != null && connectDialog.isShowing()) {
			connectDialog.dismiss();
		}
		if(deviceListPopup!=null && deviceListPopup.isShowing()){
			deviceListPopup.dismiss();
		}
		if (connector != null) {
			connector.hideDialog();
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the guarded register in onCreateView.
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * The two strings are stored under "param1" and "param2", which the shown code does not read.
	 */
	public static DeviceFragment newInstance(String param1, String param2) {
		DeviceFragment fragment = new DeviceFragment();
		Bundle args = new Bundle();
		args.putString("param1", param1);
		args.putString("param2", param2);
		fragment.setArguments(args);
		return fragment;
	}
	
	private void initViews(View view){
		// getDefaultAdapter returns null on devices without Bluetooth. The Bluetooth dialog's
		// confirm button calls disable on this field without a null check.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		myDeviceText = (TextView) view.findViewById(R.id.get_into_my_device);
		myDeviceText.setOnClickListener(this);
		addDeviceText = (TextView) view.findViewById(R.id.add_new_device_tv);
		addDeviceText.setOnClickListener(this);
		connectStateIcon = (ImageView)view.findViewById(R.id.imgConnectState);
		initTitleBar(view);
		
		setBackVisible(false);
		setRightButton(getResources().getString(R.string.device_new_add),false,this);
		String title = TextUtils.isEmpty(ssid)?getResources().getString(R.string.device_dvr):ssid;
		setTitle(title);
		
		// The confirm button repeats the "my device" check: scan, and if the saved SSID is nearby,
		// attach the listener, start the scan loop and reconnect after 300 ms; otherwise show a
		// toast.
		scanDialog = new ConfirmDialog(getActivity(), null, null,ConfirmDialog.TYPE_SCAN, new ConfirmDialog.ConfirmDialogListener() {
			
			@Override
			public void onConfirm() {
				if (scanDialog != null && scanDialog.isShowing()) {
					scanDialog.dismiss();
				}
				wifiManager.startScan();
				boolean isSsidInScanResults = WifiUtils.isSsidInScanResults(ssid,
						wifiManager);
				if (!isSsidInScanResults) {
					ToastUtils.show(DeviceFragment.this.getActivity(),
							getString(R.string.dvr_not_near),Toast.LENGTH_LONG);
				} else {
					if (connector.listener == null) {
						connector.setListener(DeviceFragment.this);
					}
					handler.sendEmptyMessage(MSG_SCAN_LOOP);
					handler.sendEmptyMessageDelayed(MSG_RECONNECT, 300);
				}
				
			}
			
			@Override
			public void onCancel() {
				
			}
		});
		helpDialog = new ConfirmDialog(getActivity(), null, null,
				ConfirmDialog.TYPE_HELP, new ConfirmDialog.ConfirmDialogListener() {
					
					@Override
					public void onConfirm() {
						helpDialog.dismiss();
					}
					
					@Override
					public void onCancel() {
						helpDialog.dismiss();
					}
				});
		helpButton = (ImageView) view.findViewById(R.id.add_new_device_help);
		helpButton.setOnClickListener(this);
		// Both buttons end in a connect with the current ssid and password. Confirm first turns
		// Bluetooth off.
		bluetoothDialog = new ConfirmDialog(getActivity(), null,getString(R.string.is_bt_close_msg),12, new ConfirmDialog.ConfirmDialogListener() {
			
			@Override
			public void onConfirm() {
				bluetoothAdapter.disable();
				connector.connect(getActivity(), ssid, DeviceFragment.this.password);
			}
			
			@Override
			public void onCancel() {
				connector.connect(getActivity(), ssid, DeviceFragment.this.password);
			}
		});
	}
	
	/**
	 * Reuses the popup when it exists, clears the adapter, rewires its listeners, fills it only
	 * when devices is non-empty, and shows it at the top centre of the screen.
	 */
	private void showDeviceList(ArrayList<Device> devices, boolean needScan) {
		if (deviceListPopup == null) {
			deviceListPopup = new DeviceListPopup(getActivity(), deviceAdapter,this);
		}
		deviceAdapter.clear();
		// A touch outside the popup dismisses it and consumes the event.
		deviceListPopup.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					deviceListPopup.dismiss();
					return true;
				}
				return false;
			}
		});
		deviceAdapter.setOnItemClickListener(new DeviceAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position, Device device) {
				if(deviceListPopup!=null &&deviceListPopup.isShowing()){
					deviceListPopup.dismiss();
				}
				// With a non-empty password, the chosen SSID is stored, and the connection goes
				// either through the Bluetooth dialog (if Bluetooth is on) or straight to the
				// connector. With an empty password, the connect dialog asks for one.
				if (!TextUtils.isEmpty(DeviceFragment.this.password)) {
					ssid = device.getSsid();
					if(checkBluetoothEnabled()){
						if(bluetoothDialog!=null&&!bluetoothDialog.isShowing()){
							bluetoothDialog.show();
						}
						
					}else{
						
						connector.connect(getActivity(), device.getSsid(),
								DeviceFragment.this.password);
					}
					handler.sendEmptyMessage(MSG_DISMISS_DEVICE_LIST);
					
				} else {
					if (connectDialog != null && !connectDialog.isShowing()) {
						showConnectDialog(device.getSsid(),false);
					}

				}
			}
		});
		if (devices != null && devices.size() > 0) {
			deviceAdapter.setData(devices);
		}
		deviceListPopup.prepare();
		// Every dismissal, including the outside-touch one, releases the popup.
		deviceListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				deviceListPopup.release();
			}

		});
		deviceListPopup.setOutsideTouchable(true);
		// Needs the fragment's view, so it must run between onCreateView and view destruction.
		deviceListPopup.showAtLocation((View) getView().findViewById(R.id.get_into_my_device), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,0);
		deviceListPopup.update();

	}

	public void onUriSelected(Uri uri) {
		if (listener != null) {
			listener.onFragmentInteraction(uri);
		}
	}
	
	/**
	 * Delivered on the main thread, so the status icon can be changed directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onConnectStateChanged(WifiStateEvent event){
		if(event.isConnected()){
			connectStateIcon.setImageResource(R.mipmap.piture_connet);
		}else{
			connectStateIcon.setImageResource(R.mipmap.piture_unconnet);
		}
	}
	
	
	public void setReconnect(boolean isReconnect) {
		this.isReconnect = isReconnect;
	}
	
	/**
	 * Clears reconnectAgain to mark a first attempt. It reloads the saved SSID and connects to it,
	 * or, when none is saved, scans and shows the device list instead.
	 */
	public void reconnectWifi(){
		reconnectAgain = false;
		this.ssid = PrefsStore.getString(DeviceFragment.this.getActivity(),
				"wifi_ssid", "");
		if (!TextUtils.isEmpty(this.ssid) ){
			AppLogger.debug(this.ssid + "--------reConnectWifi" + this.password);
			connector.connect(DeviceFragment.this.getActivity(), this.ssid, "1234567890");
		} else {
			ArrayList<Device> devices = WifiUtils
					.scanDevices(getActivity());
			showDeviceList(devices, false);
		}
	}
	
	/**
	 * Sets reconnectAgain so that a further error takes onConnectError's dialog branch. With an
	 * empty ssid it does nothing, and no dialog follows.
	 */
	public void reconnectWifiAgain(){
		if (!TextUtils.isEmpty(this.ssid) ) {
			reconnectAgain = true;
			AppLogger.debug(this.ssid + "--------reConnectWifiAgain----"+ this.password);
			connector.connect(DeviceFragment.this.getActivity(), this.ssid, "1234567890");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_into_my_device:
			// startScan returns before the scan finishes, and the check that follows looks for the
			// current ssid.
			wifiManager.startScan();
			boolean isSsidInScanResults = WifiUtils.isSsidInScanResults(ssid,
					wifiManager);
			if (!isSsidInScanResults) {
				Log.i(TAG, "onClick: 405");
				ToastUtils.show(DeviceFragment.this.getActivity(),
						getString(R.string.dvr_not_near),Toast.LENGTH_LONG);
				return;
			} else {
				if (connector.listener == null) {
					connector.setListener(DeviceFragment.this);
				}
				handler.sendEmptyMessage(MSG_SCAN_LOOP);
				
				// When Bluetooth is on, the dialog's buttons connect directly and MSG_RECONNECT is
				// not sent.
				if(checkBluetoothEnabled()){
					if(bluetoothDialog!=null && !bluetoothDialog.isShowing()){
						bluetoothDialog.show();
					}
				}else{
					handler.sendEmptyMessageDelayed(MSG_RECONNECT, 300);
				}
			}
			Log.i(TAG, "onClick: 417");
			break;
		case R.id.add_new_device_tv:
			if (connector.listener == null) {
				connector.setListener(DeviceFragment.this);
			}
			// Attaches the listener before listing, so a connection started from the list reports
			// back here.
			showDeviceList(WifiUtils.scanDevices(getActivity()), true);
			break;
		case R.id.add_new_device_help:
			showHelpDialog();
			break;
		// The close control lives in the popup, which was given this fragment as its click
		// listener.
		case R.id.close_popu:
			 handler.sendEmptyMessage(MSG_DISMISS_DEVICE_LIST);
			 break;
		case R.id.tv_right:
		default:
			break;
		}
	}

	private void showHelpDialog() {
		if (helpDialog != null && !helpDialog.isShowing()) {
			helpDialog.show();

		}

	}
	
	/**
	 * Re-reads the default adapter on each call and saves the result under "bt_status" before
	 * returning it.
	 */
	public boolean checkBluetoothEnabled(){
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		boolean isEnabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
		PrefsStore.put(getActivity(), "bt_status", isEnabled);
		return isEnabled;
	}

	@Override
	public void onConnected(String gateway, String deviceIp, String ssid, String pwd) {
		// A callback with an empty gateway is ignored. Otherwise it cancels the pending scan
		// dialog, closes the device list, stores the connection details that openRtspStream later
		// passes on, and requests product info.
		if (TextUtils.isEmpty(gateway)) {
			return;
		}
		handler.removeMessages(MSG_SHOW_CONNECT_DIALOG);
		handler.sendEmptyMessage(MSG_DISMISS_DEVICE_LIST);
		AppLogger.info("the connect ip is ------" + gateway);
		cameraClient = new WifiStateTracker(getActivity());
		cameraClient.setHost(gateway);
		this.ssid = ssid;
		this.password = pwd;
		this.gateway = gateway;
		this.deviceIp = deviceIp;
		requestProductInfo();
	}

	@Override
	public void onConnectError(int reason, String ssid) {
		// Trace: reconnectWifi sets the flag to false, so the first error calls
		// reconnectWifiAgain, which sets it to true. A second error then schedules the scan dialog
		// after 2000 ms, and onConnected cancels that message if a connection arrives first.
		if (!reconnectAgain) {
			AppLogger.debug("this is reconncetAgain----");
			handler.removeMessages(MSG_SHOW_CONNECT_DIALOG);
			reconnectWifiAgain();
		} else {
			AppLogger.debug("this is -----" + ssid);
			if(autoReconnect){
				handler.sendEmptyMessageDelayed(MSG_SHOW_CONNECT_DIALOG,2000);
			}
			
		}
	}

	public void reset() {

	}
	
	public void requestProductInfo() {
		DvrApi.getInstance().getProductInfo(DvrApp.getInstance().getApplicationContext(),new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				Log.i(TAG, "onError: 506---"+e.getMessage());
				// retry once before giving up
				if (retryCount < 1) {
					retryCount++;
					handler.removeMessages(MSG_REQUEST_PRODUCT_INFO);
					handler.sendEmptyMessageDelayed(MSG_REQUEST_PRODUCT_INFO, 1500);
				} else {
					// The retry may end after the user left and the fragment was detached.
					if (getActivity() != null) {
						ToastUtils.show(
								getActivity(),getActivity().getString(R.string.rem_dvr_get_product_info_timeout),Toast.LENGTH_SHORT);
					}
					retryCount = 0;
					connector.hideDialog();
					// This runs even when the activity is gone, and it uses the view field.
					connectStateIcon.setImageResource(R.mipmap.piture_unconnet);
				}
			}
			@Override
            public void onResponse(String response) {
				handleProductInfo(response);
            }
			
			public void handleProductInfo(String resp) {
				Log.i(TAG, "onResponse: 520---"+resp);
				// Like a failure, the answer may come after the fragment was detached.
				if (getActivity() == null) {
					return;
				}
				// A reply containing PRODUCT_MARKER counts as success. A reply containing "503
				// Service Unavailable" shows a busy toast. Any other reply changes nothing.
				if (resp.contains(WifiStateTracker.PRODUCT_MARKER)) {
					connector.hideDialog();
					connectStateIcon.setImageResource(R.mipmap.piture_connet);
					retryCount = 0;
					AppLogger.debug(resp.toString() + "-------getProductInfo");
					PrefsStore.put(getActivity(), "c_model", "m_preview");
					 Intent intent = new Intent(getActivity(),UdpService.class);
					 getActivity().startService(intent);
					// Takes the text after the DeviceID key and removes each literal backslash-n
					// pair. It is kept only with exactly five colon-separated fields, for example
					// "a:b:c:d:e" stores "d" as product_id.
					String[] responseParts = resp.split("Camera.Menu.DeviceID=");
					if(responseParts!=null&&responseParts.length>1){
						String productInfo = responseParts[1].replace("\\n","");
						if (productInfo.split(":").length == 5) {
							PrefsStore.put(getActivity(), "product_info",productInfo);
							PrefsStore.put(getActivity(), "product_id",productInfo.split(":")[3]);
						}
					}
					DeviceUtils.startDiscovery(getActivity());
					// The gateway is read from a new WifiStateTracker on the application context,
					// not from the gateway field.
					WifiStateTracker cameraClient = new WifiStateTracker(DvrApp.getInstance().getApplicationContext());
					String gateWay = cameraClient.getHost();
					// stream type is fixed to 5 here
					int streamType = 5;
					// The HTTP MJPEG address applies only for a stream type outside 1 to 5. With
					// the fixed value 5, the switch always picks /liveRTSP/v3.
					String URI = "http://" + gateWay + "/cgi-bin/liveMJPEG";
	                try {
	                    switch (streamType) {
	                        case 1:
	                            URI = "rtsp://" + gateWay + "/liveRTSP/av1";
	                            break;
	                        case 2:
	                            URI = "rtsp://" + gateWay + "/liveRTSP/v1";
	                            break;
	                        case 3:
	                            URI = "rtsp://" + gateWay + "/liveRTSP/av2";
	                            break;
	                        case 4:
	                            URI = "rtsp://" + gateWay + "/liveRTSP/av4";
	                            break;
	                        case 5:
	                            URI = "rtsp://" + gateWay + "/liveRTSP/v3";
	                            break;
	                    }

	                } catch (Exception ex) {

	                }
					AppLogger.debug(URI + "@@@@@@@");
					openRtspStream(URI);
					
				} else if(resp.contains("503 Service Unavailable")){
					connectStateIcon.setImageResource(R.mipmap.piture_unconnet);
					ToastUtils.show(DeviceFragment.this.getActivity(),
							getString(R.string.dvr_more_connect),Toast.LENGTH_SHORT);
				}
			}

		});
	}
	
	/**
	 * The bitrate is 1750000 when Bluetooth is on and 2500000 otherwise.
	 */
	private void openRtspStream(final String url){
		String rate = "2500000";
		if(bluetoothAdapter!=null &&bluetoothAdapter.isEnabled()){
			rate = "1750000";
		}
		DvrApi.getInstance().setBitrate(getContext(), rate, new StringCallback() {
			
			@Override
			public void onError(Call call, Exception e) {
			}
			
			@Override
			public void onResponse(String response) {
				handleResponse(response);
				
			}
			public void handleResponse(String resp){
				
			}
			
			@Override
			public void onAfter() {
				super.onAfter();
				if(getActivity()==null){
					return;
				}
				Intent intent = new Intent(getActivity(),DeviceActivity.class);
				// These extras come from the fields stored in onConnected.
				intent.putExtra("gateway", gateway);
				intent.putExtra("wifi_ssid", ssid);
				intent.putExtra("ip", deviceIp);
				intent.putExtra("rtspUrl", url);
				getActivity().startActivity(intent);
				
				
			}
		});
	}
	
	/**
	 * Works like requestProductInfo but takes the stream type from the camera. For example,
	 * "Camera.Preview.RTSP.av=2" followed by a line break gives 2 and the /liveRTSP/v1 address.
	 */
	public void requestRtspUrl() {
		DvrApi.getInstance().getRtspUrl(DvrApp.getInstance().getApplicationContext(),new StringCallback() {
			
			@Override
			public void onError(Call call, Exception e) {
				AppLogger.debug(e.toString() + "-----%%%%%%");
			}
			@Override
            public void onResponse(String response) {
				handleRtspInfo(response);
            }
			
			public void handleRtspInfo(String resp) {
				AppLogger.debug(resp.toString() + "------#####getCameraRtspUrl");
				if (resp.contains(WifiStateTracker.PRODUCT_MARKER)) {
					PrefsStore.put(getActivity(), "c_model", "m_preview");
					Intent intent = new Intent(getActivity(),UdpService.class);
					getActivity().startService(intent);
					// A reply without this key makes index [1] throw, and a non-numeric value
					// makes Integer.valueOf throw. Both happen before the try block.
					String rtspAv = resp.split("Camera.Preview.RTSP.av=")[1];
					int streamType = Integer.valueOf(rtspAv.split(System.getProperty("line.separator"))[0]);
					WifiStateTracker cameraClient = new WifiStateTracker(DvrApp.getInstance().getApplicationContext());
					String gateWay = cameraClient.getHost();
					String URI = "http://" + gateWay + "/cgi-bin/liveMJPEG";
	                try {
	                    switch (streamType) {
	                        case 1:
	                            URI = "rtsp://" + gateWay + "/liveRTSP/av1";
	                            break;
	                        case 2:
	                            URI = "rtsp://" + gateWay + "/liveRTSP/v1";
	                            break;
	                        case 3:
	                            URI = "rtsp://" + gateWay + "/liveRTSP/av2";
	                            break;
	                        case 4:
	                            URI = "rtsp://" + gateWay + "/liveRTSP/av4";
	                            break;
	                        case 5:
	                            URI = "rtsp://" + gateWay + "/liveRTSP/v3";
	                            break;
	                    }

	                } catch (Exception ex) {

	                }
					AppLogger.debug(URI + "@@@@@@@");
					openRtspStream(URI);
					
				} else if(resp.contains("503 Service Unavailable")){
					ToastUtils.show(DeviceFragment.this.getActivity(),
							getString(R.string.dvr_more_connect),Toast.LENGTH_SHORT);
				}
			}

		});
	}
	
	/**
	 * The target and reset-password flag are applied only when the dialog is not already showing.
	 */
	public void showConnectDialog(String targetSsid,boolean isResetPwd){
		if (!connectDialog.isShowing()) {
			connectDialog.setTarget(targetSsid,isResetPwd);
			connectDialog.show();
		}
	}
	
	/**
	 * Turns Wi-Fi on if needed and scans. It returns the current ssid if that network is seen and
	 * non-empty; otherwise it returns the fixed name when any device was scanned, or null.
	 */
	public String  resolveSsid(){
		if(!wifiManager.isWifiEnabled()){
			wifiManager.setWifiEnabled(true);
		}
		wifiManager.startScan();
		boolean isSsidInScanResults = WifiUtils.isSsidInScanResults(ssid, wifiManager);
		if (!isSsidInScanResults) {
			ArrayList<Device> devices = WifiUtils.scanDevices(DeviceFragment.this.getActivity());
			if(devices.size()>0){
				return "dvrcam_001";
			}
			return null;
		}else{
			if(!TextUtils.isEmpty(ssid)){
				return ssid;
			}
			return null;
		}
		
	}

}
