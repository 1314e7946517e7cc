/*
 * Hosts the app's three-tab home screen: the device, album and about fragments share one
 * container, and a tab is switched by hiding all of them and showing one, while parallel icon and
 * text lists fade that tab's label in. Clicks on tab icons, labels or item rows, and intents
 * delivered through onNewIntent, all go through selectTab. A full-screen popup offers photo or
 * video sharing by opening MediaSelectActivity when local files exist. The activity also requests
 * storage and location permissions in onCreate, turns Wi-Fi broadcasts into EventBus events, and
 * ties an app-indexing client to onStart and onStop.
 */
package com.drabeVan.dvr;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.gyf.immersionbar.ImmersionBar;
import com.unistrong.yang.zb_permission.c;
import com.drabeVan.dvr.app.DvrApp;
import com.drabeVan.dvr.events.ReconnectEvent;
import com.drabeVan.dvr.events.TabEvent;
import com.drabeVan.dvr.events.WifiStateEvent;
import com.drabeVan.dvr.constant.Constant;
import com.drabeVan.dvr.ui.activity.MediaSelectActivity;
import com.drabeVan.dvr.ui.fragment.AboutFragment;
import com.drabeVan.dvr.ui.fragment.AlbumFragment;
import com.drabeVan.dvr.ui.fragment.DeviceFragment;
import com.drabeVan.dvr.ui.fragment.FragmentInteractionListener;
import com.drabeVan.dvr.ui.widget.GradientIconView;
import com.drabeVan.dvr.ui.widget.GradientTextView;
import com.drabeVan.dvr.utils.AppManager;
import com.drabeVan.dvr.utils.FileUtils;
import com.drabeVan.dvr.utils.ToastUtils;
import com.drabeVan.dvr.utils.ViewUtils;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.config.AppConfig;
import dvr.oneed.com.ait_wifi_lib.manager.LocalFileManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 主界面
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, FragmentInteractionListener {
    private static final String TAG = "MainActivity";

    /**
     * Icons and labels of the three tabs; initViews adds them to iconViews and textViews in this
     * order.
     */
    private GradientIconView friendIcon, discoverIcon, meIcon;
    private GradientTextView contactsText, discoverText, aboutMeText;
    /**
     * Clickable rows for each tab plus the share entry point; shareAddItem is also the popup's
     * anchor and the view that rotates while the popup is open.
     */
    private View dvrItem, albumItem, meItem, shareAddItem, shareAddButton;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives for the whole activity.
     */
    private WifiBroadcastReceiver wifiReceiver;
    private DeviceFragment deviceFragment;
    private AlbumFragment albumFragment;
    private AboutFragment aboutFragment;

    /**
     * Connected in onStart and disconnected in onStop around the app-indexing view action.
     */
    private GoogleApiClient googleApiClient;

    public static final int PERMISSION_REQUEST_CODE = 0x08;
    // 申请权限的requestCode
    private final int PERMISSION_REQUEST_ID = 100;

    /**
     * Index order is fixed across fragments, fragmentTags, iconViews and textViews: 0 device, 1
     * album, 2 about. A tab index from onClick, selectTab or onNewIntent addresses all four lists
     * alike.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Fragments are added under these tags, so after recreation initViews can find the ones the
     * FragmentManager restored and reuse them instead of adding copies.
     */
    private String[] fragmentTags = {"device", "album", "me"};
    private List<GradientIconView> iconViews = new ArrayList<>();
    private List<GradientTextView> textViews = new ArrayList<>();

    /**
     * Set only by onNewIntent from the isReconnect extra. selectTab reads it when tab 1 is chosen,
     * and it stays true until a later intent clears it.
     */
    private boolean isReconnect = false;

    private volatile boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; the framework rejects them once
        // content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        ImmersionBar.with(this).titleBar(R.id.title_view).statusBarColor(R.color.white).statusBarDarkFont(true).init();
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_main);
        initViews();
        // Runs after the views are built; folder creation happens later, in the permission
        // callback.
        requestPermissions();
        //注册一些需要监听的广播
        IntentFilter filter = new IntentFilter();
        // Of these actions, WifiBroadcastReceiver reacts only to the Wi-Fi state change and the
        // Wi-Fi network state change.
        filter.addAction("android.net.ethernet.STATE_CHANGE");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiReceiver = new WifiBroadcastReceiver();
        registerReceiver(wifiReceiver, filter);
        // Built here but connected only in onStart.
        googleApiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. Unregistering a receiver that is not registered
        // throws, so both calls must stay in matching lifecycle callbacks.
        unregisterReceiver(wifiReceiver);
    }

    /**
     * Binds every tab control to this activity's onClick and fills iconViews and textViews in tab
     * order. It then looks up fragments by tag so that instances restored by the FragmentManager
     * are reused.
     */
    private void initViews() {
        friendIcon = findViewById(R.id.id_iconfont_friend);
        friendIcon.setOnClickListener(this);
        iconViews.add(friendIcon);

        discoverIcon = findViewById(R.id.id_iconfont_faxian);
        discoverIcon.setOnClickListener(this);
        iconViews.add(discoverIcon);

        meIcon = findViewById(R.id.id_iconfont_me);
        meIcon.setOnClickListener(this);
        iconViews.add(meIcon);

        contactsText = findViewById(R.id.id_contacts_tv);
        contactsText.setOnClickListener(this);
        textViews.add(contactsText);

        discoverText = findViewById(R.id.id_discover_tv);
        discoverText.setOnClickListener(this);
        textViews.add(discoverText);

        aboutMeText = findViewById(R.id.id_about_me_tv);
        aboutMeText.setOnClickListener(this);
        textViews.add(aboutMeText);

        dvrItem = findViewById(R.id.item_dvr);
        dvrItem.setOnClickListener(this);

        albumItem = findViewById(R.id.item_album);
        albumItem.setOnClickListener(this);

        meItem = findViewById(R.id.item_me);
        meItem.setOnClickListener(this);

        shareAddItem = findViewById(R.id.item_share_add);
        shareAddItem.setOnClickListener(this);

        shareAddButton = findViewById(R.id.ib_share_add);
        shareAddButton.setOnClickListener(this);

        FragmentManager fm = getSupportFragmentManager();
        // The casts hold only while each tag is used for its own fragment type.
        deviceFragment = (DeviceFragment) fm.findFragmentByTag(fragmentTags[0]);
        albumFragment = (AlbumFragment) fm.findFragmentByTag(fragmentTags[1]);
        aboutFragment = (AboutFragment) fm.findFragmentByTag(fragmentTags[2]);
        setupFragments();
    }

    /**
     * Builds the fragments list in tab order and creates a fragment only where none was restored.
     * Only fragments the FragmentManager does not already hold under their tag are added, so
     * recreation never stacks duplicates in the container.
     */
    private void setupFragments() {
        // Clearing first keeps the list at exactly three entries, aligned with the tag and view
        // lists, even if this runs again.
        fragments.clear();

        if (deviceFragment == null) {
            deviceFragment = DeviceFragment.newInstance("", "");
        }
        fragments.add(deviceFragment);

        if (albumFragment == null) {
            albumFragment = AlbumFragment.newInstance("", "");
        }
        fragments.add(albumFragment);

        if (aboutFragment == null) {
            aboutFragment = AboutFragment.newInstance("", "");
        }
        fragments.add(aboutFragment);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fm.findFragmentByTag(fragmentTags[i]) == null) {
                transaction.add(R.id.id_tab_content, fragment, fragmentTags[i]);
            }
        }
        // Allows the commit even after state has been saved; the cost is that the change can be
        // lost if the activity is later restored from that state.
        transaction.commitAllowingStateLoss();

        //初始化第一个fragment
        selectTab(0);
    }

    /**
     * 选择之前全部隐藏
     */
    private void resetTabs() {
        resetIcons();
        resetTexts();
    }

    /**
     * 初始化全部icon
     */
    private void resetIcons() {
        // Alpha 0 fades every icon out; the caller or selectTab then fades the chosen tab's icon
        // back to 1.
        for (int i = 0; i < iconViews.size(); i++) {
            iconViews.get(i).setIconAlpha(0.0f);
        }
    }

    /**
     * 初始全部文本颜色
     */
    private void resetTexts() {
        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).setTextViewAlpha(0.0f);
        }
    }

    /**
     * Maps each clickable view to a tab. Icons, labels and item rows of the same tab share a case;
     * each case fades all tabs out, fades its own icon and text in, and calls selectTab. For
     * example, tapping item_album resets all three tabs, sets index 1 to alpha 1 and shows
     * albumFragment. The share views open the popup instead and leave the tabs untouched.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Like the friend, contacts and dvr group below, these ids lead to tab 0.
            case R.id.id_iconfont_chat:
            case R.id.id_chats_tv:
            case R.id.item_discover: {
                resetTabs();
                iconViews.get(0).setIconAlpha(1.0f);
                textViews.get(0).setTextViewAlpha(1.0f);
                selectTab(0);
            }
            break;
            case R.id.id_iconfont_friend:
            case R.id.id_contacts_tv:
            case R.id.item_dvr: {
                resetTabs();
                iconViews.get(0).setIconAlpha(1.0f);
                textViews.get(0).setTextViewAlpha(1.0f);
                selectTab(0);
            }
            break;
            case R.id.item_share_add:
            case R.id.ib_share_add: {
                showSharePopup();
            }
            break;
            case R.id.id_iconfont_faxian:
            case R.id.id_discover_tv:
            case R.id.item_album: {
                resetTabs();
                iconViews.get(1).setIconAlpha(1.0f);
                textViews.get(1).setTextViewAlpha(1.0f);
                selectTab(1);
            }
            break;
            case R.id.id_iconfont_me:
            case R.id.id_about_me_tv:
            case R.id.item_me: {
                resetTabs();
                iconViews.get(2).setIconAlpha(1.0f);
                textViews.get(2).setTextViewAlpha(1.0f);
                selectTab(2);
            }
            break;
            default:
                break;
        }
    }

    /**
     * 选择对应的Item
     */
    private void selectTab(int tabIndex) {
        // Hides every fragment and shows the chosen one in a single transaction, so only one tab's
        // content is visible afterwards. tabIndex must be 0 to 2, or the list lookups throw.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        hideAllFragments(transaction);

        // When tab 1 is chosen after an intent has set isReconnect, the device fragment is told to
        // reconnect before the switch is committed.
        if (tabIndex == 1 && isReconnect) {
            deviceFragment.setReconnect(true);
        }

        // Fading the chosen tab in here as well means the first call from setupFragments, which
        // skips resetTabs, still highlights tab 0.
        GradientIconView iconView = iconViews.get(tabIndex);
        iconView.setIconAlpha(1.0f);

        GradientTextView textView = textViews.get(tabIndex);
        textView.setTextViewAlpha(1.0f);

        transaction.show(fragments.get(tabIndex));
        transaction.commitAllowingStateLoss();
    }

    /**
     * 隐藏所有的Fragment
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        // The hide operations are only queued on the caller's transaction; nothing changes on
        // screen until selectTab commits it.
        for (Fragment fragment : fragments) {
            transaction.hide(fragment);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The extras pick the tab to show and set the reconnect flag.
        super.onNewIntent(intent);
        resetTabs();
        // fragment_num defaults to 0 when absent; any value outside 0 to 2 makes iconViews.get
        // throw.
        int tabIndex = intent.getIntExtra("fragment_num", 0);
        // A missing extra resets the flag to false, so the flag reflects only the latest intent.
        isReconnect = intent.getBooleanExtra("isReconnect", false);
        iconViews.get(tabIndex).setIconAlpha(1.0f);
        textViews.get(tabIndex).setTextViewAlpha(1.0f);
        selectTab(tabIndex);
        // Calling equals on the literal tolerates a missing from extra. Only the value dvr posts
        // TabEvent(1) and ReconnectEvent(true).
        if ("dvr".equals(intent.getStringExtra("from"))) {
            EventBus.getDefault().post(new TabEvent(1));
            EventBus.getDefault().post(new ReconnectEvent(true));
        }
    }

    /**
     * 显示菜单
     */
    private void showSharePopup() {
        // Inflated without a parent, so the full-screen size comes from the PopupWindow's
        // MATCH_PARENT arguments.
        View popView = getLayoutInflater().inflate(
                R.layout.popup_custome_view, null);
        final PopupWindow popupWindow = new PopupWindow(popView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

        // The background drawable together with outside-touchable lets PopupWindow dismiss on
        // touches outside it and on back presses.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The status bar turns transparent 200 ms after opening, and only on Lollipop or later,
        // since setStatusBarColor needs API 21. onDismiss restores colorPrimaryDark.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(Color.TRANSPARENT);
                }
            }
        }, 200);

        final View closeBtn = popView.findViewById(R.id.btn_close);
        // The close button turns from 0 to 45 degrees around its centre over 100 ms, and fillAfter
        // keeps it at 45. When that ends, the share item gets the same turn, so the two animations
        // run one after the other.
        RotateAnimation rotate = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(100);
        rotate.setFillAfter(true);

        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RotateAnimation itemRotate = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                itemRotate.setDuration(100);
                itemRotate.setFillAfter(true);
                shareAddItem.startAnimation(itemRotate);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        closeBtn.startAnimation(rotate);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                resetShareButton();
            }
        });

        // Every way of closing the popup ends here, so the status bar and share button are
        // restored however it was dismissed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
                }
                resetShareButton();
            }
        });

        // Any touch on the popup root dismisses it and consumes the event.
        RelativeLayout layout = popView.findViewById(R.id.pop_root_view);

        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });

        RelativeLayout sharePhotoLayout = popView.findViewById(R.id.rl_share_photo);
        sharePhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                resetShareButton();
                // The selector opens only when PHOTO_DIR holds at least one image; a null or empty
                // list shows a toast instead.
                ArrayList<FileBrowser> wifiImages = LocalFileManager.getInstance().getImageFiles(AppConfig.PHOTO_DIR);
                if (wifiImages != null && !wifiImages.isEmpty()) {
                    Intent intent = new Intent(MainActivity.this, MediaSelectActivity.class);
                    intent.putExtra("share_type", Constant.SHARE_TYPE_IMAGE); //照片为2
                    startActivity(intent);
                } else {
                    ToastUtils.show(MainActivity.this, getString(R.string.ren_no_photo_to_share), Toast.LENGTH_SHORT);
                }
            }
        });
        ViewUtils.apply(popView, sharePhotoLayout);

        RelativeLayout shareVideoLayout = popView.findViewById(R.id.rl_share_video);
        shareVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                resetShareButton();
                // Same check as for photos, but against VIDEO_DIR and with SHARE_TYPE_VIDEO as the
                // share type.
                ArrayList<FileBrowser> wifiVideos = LocalFileManager.getInstance().getVideoFiles(AppConfig.VIDEO_DIR);
                if (wifiVideos != null && !wifiVideos.isEmpty()) {
                    Intent intent = new Intent(MainActivity.this, MediaSelectActivity.class);
                    intent.putExtra("share_type", Constant.SHARE_TYPE_VIDEO);
                    startActivity(intent);
                } else {
                    ToastUtils.show(MainActivity.this, getString(R.string.ren_no_video_to_share), Toast.LENGTH_SHORT);
                }
            }
        });
        ViewUtils.apply(popView, shareVideoLayout);

        RelativeLayout shareReportLayout = popView.findViewById(R.id.rl_share_report);
        // The report row only closes the popup and resets the button.
        shareReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                resetShareButton();
            }
        });
        ViewUtils.apply(popView, shareReportLayout);

        // Anchored to shareAddItem with bottom gravity and no offset; update applies the focus and
        // touch settings made above.
        popupWindow.showAtLocation(shareAddItem, Gravity.BOTTOM, 0, 0);
        popupWindow.update();
    }

    /**
     * 将分享按钮恢复到初始状态
     */
    private void resetShareButton() {
        // Reverses the opening turn, from 45 back to 0 degrees over 100 ms, leaving the share item
        // at its original angle.
        RotateAnimation rotate = new RotateAnimation(45, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(100);
        rotate.setFillAfter(true);
        shareAddItem.startAnimation(rotate);
    }

    //申请存储和定位权限
    private void requestPermissions() {
        // Asks for write and read external storage and coarse location under request id 100. The
        // callback's a method creates the app and library media folders and then runs
        // FileUtils.initDirs; b only logs.
        c.a(this).a(PERMISSION_REQUEST_ID)
                .a(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION)
                .a(new c.a() {
                    @Override
                    public void a(int requestCode) {
                        Log.i(TAG, "permissionSuccess: 成功授予SD权限");
                        FileUtils.createDir(Constant.VIDEO_THUMBNAILS_DIR, true);
                        FileUtils.createDir(Constant.BASE_DIR);
                        FileUtils.createDir(Constant.VIDEO_THUMBNAILS_DIR);
                        FileUtils.createDir(AppConfig.MEDIA_DIR);
                        FileUtils.createDir(AppConfig.LIB_BASE_DIR);
                        FileUtils.createDir(AppConfig.PHOTO_DIR);
                        FileUtils.createDir(AppConfig.VIDEO_DIR);
                        FileUtils.createDir(AppConfig.CACHE_DIR);
                        FileUtils.initDirs();
                    }

                    @Override
                    public void b(int requestCode) {
                        Log.i(TAG, "permissionSuccess: 失败授予SD权限");
                    }
                });
        // Set to 2 as soon as the request is issued, without waiting for either callback.
        DvrApp.getInstance().state = 2;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        c.a(MainActivity.this, requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    int result = grantResults[0];
                }
                break;
        }
    }

    /**
     * Required by FragmentInteractionListener; fragment interactions trigger nothing here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Describes this screen as a completed view action on a page named Main Page. A new action is
     * built for each start and end call.
     */
    public Action getAppIndexAction() {
        Thing page = new Thing.Builder().setName("Main Page").setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
        return new Action.Builder(Action.TYPE_VIEW).setObject(page).setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // connect is asynchronous; start is issued right after it with the same action that onStop
        // later ends.
        googleApiClient.connect();
        AppIndex.AppIndexApi.start(googleApiClient, getAppIndexAction());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the view before disconnecting, the reverse of onStart's order.
        AppIndex.AppIndexApi.end(googleApiClient, getAppIndexAction());
        googleApiClient.disconnect();
    }

    /**
     * Inner class that holds this activity. It posts WifiStateEvent(false) on the default EventBus
     * when Wi-Fi is disabled, in an unknown state or disconnected, and only logs in every other
     * case; it never posts true.
     */
    public class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // A missing EXTRA_WIFI_STATE reads as 0, which equals WIFI_STATE_DISABLING, so
                // that case only logs.
                switch (intent.getIntExtra(
                        WifiManager.EXTRA_WIFI_STATE, 0)) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        Log.i(TAG, "已经关闭");
                        EventBus.getDefault().post(new WifiStateEvent(false));
                        break;
                    case WifiManager.WIFI_STATE_DISABLING:
                        Log.i(TAG, "正在关闭");
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        Log.i(TAG, "正在打开");
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        Log.i(TAG, "已经打开");
                        break;
                    case WifiManager.WIFI_STATE_UNKNOWN:
                        Log.i(TAG, "未知状态");
                        EventBus.getDefault().post(new WifiStateEvent(false));
                        break;
                    default:
                        break;
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // Only DISCONNECTED posts an event; CONNECTED and CONNECTING just log.
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                Log.i(TAG, "--NetworkInfo--" + info.toString());
                if (NetworkInfo.State.DISCONNECTED == info.getState()) {//wifi没连接上
                    Log.i(TAG, "wifi没连接上");
                    EventBus.getDefault().post(new WifiStateEvent(false));
                } else if (NetworkInfo.State.CONNECTED == info.getState()) {//wifi连接上了
                    Log.i(TAG, "wifi连接上了");
                } else if (NetworkInfo.State.CONNECTING == info.getState()) {//wifi正在连接
                    Log.i(TAG, "wifi正在连接");
                }
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                Log.i(TAG, "网络列表变化了");
            }
        }
    }

}
