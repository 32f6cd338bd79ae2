/*
 * Lets the user pick a device and connect to it through a shared SDK client. A repeating
 * main-thread timer posts a scan message every LOCALSCANDEVICE_TIME ms, and the handler rebuilds
 * the local device list from the LAN scanner. A second list is rebuilt from devices saved in the
 * app configuration. Tapping a scanned device asks for a password, while tapping a saved one uses
 * its stored password; both paths call connectDevice, which connects on a worker thread and posts
 * the return code back to the same handler. A non-negative code saves the address, password and
 * connected state and closes the screen, and a negative code shows a warning dialog.
 */
package com.valsaVel;

import ChirdSdk.CHD_Client;
import ChirdSdk.CHD_LocalScan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.daltaTix.App;
import com.sybenia.R;

import customDialog.InputDialog;
import customDialog.WarningDialog;

import java.util.ArrayList;
import java.util.List;

import utils.DialogUtil;

/**
 * The fields are shared between the click listeners, the worker thread and mSignalHandler, so the
 * list and adapter objects are created once in GetViewById and then only mutated.
 */
public class LoginActivity extends Activity {

    /**
     * These are the two message codes understood by mSignalHandler; for
     * SIGNAL_CONNECT_RETURN_VALUE, arg1 carries the SDK return code.
     */
    private static final int SIGNAL_LOCALSCAN = 0;
    private static final int SIGNAL_CONNECT_RETURN_VALUE = 1;

    private TextView BackTextView;
    private TextView AddDevTextView;
    private TextView ConfigureTextView, LocalScanTextView, NetworkTextView;

    private ListView LocalDevListView;
    private SwipeMenuListView NetworkSwipeMenuLv;

    private List<devicebean> LocalList;
    private devicelistadapter LocalDevAdapter;

    private List<devicebean> NetworkList;
    private devicelistadapter NetworkAdapter;

    private WarningDialog mWarmDialog;
    private Button SmartConfigNextButton;
    private InputDialog PasswdInputDialog;
    /**
     * mAddress and mPasswd hold the pending connection target; the connect-result handler reads
     * them back and saves them on success.
     */
    private String mAddress, mPasswd, mAlias;
    private boolean isShowLoading = false;
    /**
     * Starts as a blank dialog from onCreate; showLoading replaces the reference, so hideLoading
     * dismisses only the most recently created dialog.
     */
    private Dialog LoadingDialog = null;

    //============= 局域网扫描  ==============//
    public static final int LOCALSCANDEVICE_TIME = 2000;//定时扫描
    private CHD_Client mClient;                         //连接
    private CHD_LocalScan mScan;                        //局域网扫描器
    private Handler DevScanTimeHandler;                 //SDK定时扫描句柄
    private Runnable DevScanTimeRunnable;

    /**
     * Created on the main thread in SignalListener, so messages sent from the connect worker are
     * handled on the main thread, where touching views is allowed.
     */
    private Handler mSignalHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 对局部设置屏幕长亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_login_main);
        // The client comes from the application singleton, so a connection made here outlives this
        // activity.
        mClient = App.getInstance().mClient;
        mWarmDialog = new WarningDialog(getBaseContext());
        LoadingDialog = new AlertDialog.Builder(this).create();
        LoadingDialog.setCanceledOnTouchOutside(false);
        // The order matters: GetViewById creates the lists and adapters that the later calls fill
        // and attach listeners to, and LocalScanListener creates DevScanTimeHandler, which
        // onResume uses.
        GetViewById();
        TitleButtonListener();
        getSaveDeviceRefreshNetworkListView();      // 刷新位于 Tab 的 已保存设备
        SignalListener();
        LocalScanListener();
        NetworkListViewListener();
        TitleButtonSelect(SELECT_TITLE_LOCALSCAN);   // 默认显示局域网扫描
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scanner is recreated on every resume and destroyed in onStop, so scanning runs only
        // while the screen is visible.
        mScan = new CHD_LocalScan();
        // The first tick comes after 100 ms; after that the runnable reschedules itself every 2000
        // ms.
        DevScanTimeHandler.postDelayed(DevScanTimeRunnable, 100);//延迟100ms
    }

    @Override
    protected void onStop() {
        super.onStop();
        mScan.Destory();
        // Removing the runnable breaks its self-rescheduling loop; onResume starts it again.
        DevScanTimeHandler.removeCallbacks(DevScanTimeRunnable);
        // Dismisses the loading dialog if the screen is left while a connection attempt is
        // pending.
        hideLoading();
    }

    private void SignalListener() {
        mSignalHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SIGNAL_LOCALSCAN:
                        //同一局域网下的局域网扫描设备列表up
                        int count = mScan.getLocalScanNum();
                        // The list is rebuilt whenever the local tab is visible, or when it is
                        // hidden but the scan found devices. For example, with the tab hidden and
                        // count 0, the old entries are kept.
                        if (LocalDevListView.getVisibility() == View.VISIBLE || count > 0) {
                            // The same list instance that was handed to LocalDevAdapter is cleared
                            // and refilled rather than replaced, so notifyDataSetChanged reflects
                            // the new entries.
                            LocalList.clear();
                            for (int i = 0; i < count; i++) {
                                devicebean dev = new devicebean();
                                dev.setAlias(mScan.getLocalDevAlias(i));
                                dev.setAddress(mScan.getLocalDevIpAddress(i));
                                LocalList.add(dev);
                            }
                            LocalDevAdapter.notifyDataSetChanged();
                        }
                        break;

                    // 连接信号返回值
                    case SIGNAL_CONNECT_RETURN_VALUE:

                        int ret = msg.arg1;
                        // On success, the address and password set by connectDevice are stored as
                        // the current connection, and the activity finishes; onStop then hides the
                        // loading dialog.
                        if (ret >= 0) {
                            App.getInstance().mConf.setConnectAddress(mAddress);
                            App.getInstance().mConf.setConnectPasswd(mPasswd);
                            App.getInstance().mConf.setConnectStatue(true);
                            finish();
                        } else {
                            // 密码错误
                            if (ret == -13) {
                                hideLoading();
                                mWarmDialog.createDialog(LoginActivity.this, "密码错误", "请输入正确的连接密码", null, null, 0);
                            }
                            //设备已掉线
                            else if (ret == -6) {
                                hideLoading();
                                mWarmDialog.createDialog(LoginActivity.this, "设备已掉线", "请检查设备是否正常启动", null, null, 0);
                            }
                            //设备不在线
                            else if (ret == -12 || ret == -6) {
                                hideLoading();
                                mWarmDialog.createDialog(LoginActivity.this, "设备不在线[" + ret + "]", "请确保手机与设备的网络通畅后重新连接", null, null, 0);
                            }
                            //连接失败
                            else {
                                hideLoading();
                                mWarmDialog.createDialog(LoginActivity.this, "连接失败[" + ret + "]", "网络异常，请重新连接。", null, null, 0);
                            }
                        }
                        break;

                }
            }
        };
    }

    /*Function:获取控件对象Id
    */
    private void GetViewById() {
        SmartConfigNextButton = findViewById(R.id.SmartConfigNextButton);

        this.LocalScanTextView = findViewById(R.id.LocalScanTextView);
        NetworkTextView = findViewById(R.id.NetworkTextView);
        ConfigureTextView = findViewById(R.id.ConfigureTextView);
        BackTextView = findViewById(R.id.BackTextView);
        AddDevTextView = findViewById(R.id.AddDevTextView);

        LocalDevListView = findViewById(R.id.DevListView);

        NetworkSwipeMenuLv = findViewById(R.id.NetworkSwipeMenuLv);
        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Items are added in the order edit, then delete, so the menu indexes are 0 for edit
            // and 1 for delete; onMenuItemClick depends on this order.
            @Override
            public void create(SwipeMenu menu) {
                // create "edition" item
                SwipeMenuItem editionItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                editionItem.setBackground(new ColorDrawable(Color.rgb(0x00, 0xBB,
                        0x9C)));
                // set item width
                editionItem.setWidth(dp2px(80));
                // set a icon
                editionItem.setIcon(R.drawable.modify_icon);
                // set a title
                editionItem.setTitle("编辑");
                editionItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(editionItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.RED));
                // set item width
                deleteItem.setWidth(dp2px(75));
                // set a icon
                deleteItem.setIcon(R.drawable.delect_icon);
                // set a title
                deleteItem.setTitle("删除");
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        NetworkSwipeMenuLv.setMenuCreator(creator);

        LocalList = new ArrayList<>();
        LocalDevAdapter = new devicelistadapter(LoginActivity.this, LocalList);
        LocalDevListView.setAdapter(LocalDevAdapter);

        NetworkList = new ArrayList<>();
        NetworkAdapter = new devicelistadapter(LoginActivity.this, NetworkList);
        // Both lists use the same adapter type over devicebean lists; the saved-device list is
        // filled later by getSaveDeviceRefreshNetworkListView.
        NetworkSwipeMenuLv.setAdapter(NetworkAdapter);
    }


    /*Function:  连接设备，SDK连接设备时返回-6表示掉线
     *Param:     address:    设备ip
     *           passwd:     设备连接密码
     */
    private void connectDevice(final String address, final String passwd) {
        // The fields are set before the worker starts, because the result handler reads them
        // rather than the parameters.
        this.mPasswd = passwd;
        this.mAddress = address;
        showLoading();

        // The blocking SDK connect runs off the main thread; its result comes back only through
        // sendMessage.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any existing connection on the shared client is dropped first, so the client
                // connects only to the newly chosen address.
                if (mClient.isConnect()) mClient.disconnectDevice();
                int ret = mClient.connectDevice(mAddress, mPasswd);
                sendMessage(SIGNAL_CONNECT_RETURN_VALUE, ret, 0);
            }
        }).start();
    }

    private void LocalScanListener() {
        //启动局域网扫描
        DevScanTimeHandler = new Handler();
        // The runnable does not touch the list itself; it posts SIGNAL_LOCALSCAN so that all list
        // updates go through mSignalHandler.
        DevScanTimeRunnable = new Runnable() {
            @Override
            public void run() {
                //**********利用发送信号，在主线程刷新列表**//
                sendMessage(SIGNAL_LOCALSCAN, 0, 0);
                // Reposting itself creates the periodic loop, which stops only when onStop removes
                // the callbacks.
                DevScanTimeHandler.postDelayed(this, LOCALSCANDEVICE_TIME);
            }
        };

        //*****输入密码对话框****//
        PasswdInputDialog = new InputDialog(getBaseContext(), new InputDialog.CallBack() {
            @Override
            public void ConfirmOnClick(String Text) {
                // An empty entry falls back to a fixed default password instead of attempting a
                // connection with an empty one.
                if (Text.equals("") || Text.length() <= 0) {
                    mPasswd = "chird";
                } else {
                    mPasswd = Text;
                }
                // mAddress was already set by the local-list item click that opened this dialog.
                connectDevice(mAddress, mPasswd);
            }

            @Override
            public void CancelOnClick() {

            }
        });

        LocalDevListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the address is stored here; the password arrives later through
                // ConfirmOnClick.
                mAddress = LocalList.get(position).getAddress();
                PasswdInputDialog.createDialog(LoginActivity.this, "请输入密码", "密码:", "", 30);
            }
        });
    }

    /*Function: 获取已保存设备
     */
    private void getSaveDeviceRefreshNetworkListView() {
        // The list is rebuilt from configuration on each call; this happens in onCreate and after
        // every return from another screen.
        NetworkList.clear();
        int count = App.getInstance().mConf.getSaveDeviceNumber();
        for (int i = 0; i < count; i++) {
            devicebean dev = new devicebean();
            // Each saved entry is a comma-separated string holding address, alias and password in
            // that order. Entries with fewer than three parts are skipped, and parts after the
            // third are ignored.
            String[] strs = App.getInstance().mConf.getSaveDeviceInfoByNumber(i).split(",");
            if (strs.length >= 3) {
                // Empty fields are replaced with fixed defaults, so every listed device has an
                // address, an alias and a password.
                if (TextUtils.isEmpty(strs[0]))
                    dev.setAddress("192.168.100.254");
                else
                    dev.setAddress(strs[0]);

                if (TextUtils.isEmpty(strs[1]))
                    dev.setAlias("chd_device");
                else
                    dev.setAlias(strs[1]);

                if (TextUtils.isEmpty(strs[2]))
                    dev.setPasswd("chird");
                else
                    dev.setPasswd(strs[2]);

                NetworkList.add(dev);
            }
        }
        NetworkAdapter.notifyDataSetChanged();
    }

    /*Function:已保存列表 SwipeMenuListView监听器
     */
    private void NetworkListViewListener() {
        NetworkSwipeMenuLv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The stored password is used directly, so saved devices connect without showing
                // the password dialog.
                mAddress = NetworkList.get(position).getAddress();
                mPasswd = NetworkList.get(position).getPasswd();

                connectDevice(mAddress, mPasswd);//连接设备
            }
        });

        NetworkSwipeMenuLv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The values are read before any removal, because the delete branch removes this
                // position.
                String addr = NetworkList.get(position).getAddress();
                String alias = NetworkList.get(position).getAlias();
                String passwd = NetworkList.get(position).getPasswd();

                // Index 0 matches the edit item, which is added first by the menu creator; any
                // other index is treated as delete.
                if (index == 0) {//edition
                    GotoAddDevActivity(addr, alias, passwd);
                } else {         //delete
                    // The entry is removed from configuration and from the in-memory list at the
                    // same position, so the display stays aligned without reloading from
                    // configuration.
                    App.getInstance().mConf.deleteSaveDeviceInfo(addr, alias, passwd);
                    NetworkList.remove(position);
                    NetworkAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /*Function:左右Tab按钮选择*/
    public static final int SELECT_TITLE_LOCALSCAN = 0;
    /**
     * These tab identifiers are passed to TitleButtonSelect.
     */
    public static final int SELECT_TITLE_NETWORK = 1;
    public static final int SELECT_TITLE_CONFIGURE = 2;

    /**
     * The selected tab gets the accent text colour and its "select" background, and the other two
     * get white text and "normal" backgrounds. Any value other than 0 or 1 falls into the
     * configure branch.
     */
    private void TitleButtonSelect(int tab) {
        if (tab == SELECT_TITLE_LOCALSCAN) {
            //背景
            LocalScanTextView.setTextColor(Color.rgb(0x00, 0xBB, 0x9C));
            LocalScanTextView.setBackgroundResource(R.drawable.shape_radius_left_select);

            NetworkTextView.setTextColor(Color.rgb(255, 255, 255));
            NetworkTextView.setBackgroundResource(R.drawable.shape_radius_center_normal);

            ConfigureTextView.setTextColor(Color.rgb(255, 255, 255));
            ConfigureTextView.setBackgroundResource(R.drawable.shape_radius_right_normal);

            // The local list's visibility also controls whether the scan handler refreshes that
            // list when the scan count is zero.
            LocalDevListView.setVisibility(View.VISIBLE);
            NetworkSwipeMenuLv.setVisibility(View.GONE);
            AddDevTextView.setVisibility(View.GONE);
        } else if (tab == SELECT_TITLE_NETWORK) {
            //背景
            LocalScanTextView.setTextColor(Color.rgb(255, 255, 255));
            LocalScanTextView.setBackgroundResource(R.drawable.shape_radius_left_normal);

            NetworkTextView.setTextColor(Color.rgb(0x00, 0xBB, 0x9C));
            NetworkTextView.setBackgroundResource(R.drawable.shape_radius_center_select);

            ConfigureTextView.setTextColor(Color.rgb(255, 255, 255));
            ConfigureTextView.setBackgroundResource(R.drawable.shape_radius_right_normal);

            LocalDevListView.setVisibility(View.GONE);
            NetworkSwipeMenuLv.setVisibility(View.VISIBLE);
            // The add-device button appears only on the saved-devices tab.
            AddDevTextView.setVisibility(View.VISIBLE);
        } else {
            //背景
            LocalScanTextView.setTextColor(Color.rgb(255, 255, 255));
            LocalScanTextView.setBackgroundResource(R.drawable.shape_radius_left_normal);

            NetworkTextView.setTextColor(Color.rgb(255, 255, 255));
            NetworkTextView.setBackgroundResource(R.drawable.shape_radius_center_normal);

            ConfigureTextView.setTextColor(Color.rgb(0x00, 0xBB, 0x9C));
            ConfigureTextView.setBackgroundResource(R.drawable.shape_radius_right_select);
            LocalDevListView.setVisibility(View.GONE);
            NetworkSwipeMenuLv.setVisibility(View.GONE);
            // The configure tab hides both lists and the add button.
            AddDevTextView.setVisibility(View.GONE);
        }
    }


    /*Function: 标题监听器
     */
    private void TitleButtonListener() {
        BackTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LocalScanTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TitleButtonSelect(SELECT_TITLE_LOCALSCAN);
            }
        });

        NetworkTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TitleButtonSelect(SELECT_TITLE_NETWORK);
            }
        });

        ConfigureTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TitleButtonSelect(SELECT_TITLE_CONFIGURE);
            }
        });

        AddDevTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nulls are passed for all three extras because there is no existing entry to
                // edit.
                GotoAddDevActivity(null, null, null);
            }
        });

        SmartConfigNextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoSmartConfigActivity();
            }
        });
    }


    //*************页面跳转*****************//
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This runs for every returned result, including cancelled ones, so the saved list always
        // reflects the current configuration.
        getSaveDeviceRefreshNetworkListView();      // 刷新位于 Tab 的 已保存设备

        // Request code 12 comes from GotoAddDevActivity and returns the user to the saved-devices
        // tab; 13, from smart config, or any other code shows the scan tab.
        if (requestCode == 12) TitleButtonSelect(SELECT_TITLE_NETWORK);
        else TitleButtonSelect(SELECT_TITLE_LOCALSCAN);
    }

    private void GotoSmartConfigActivity() {
        Intent intent = new Intent(this, smartConfigActivity.class);  //智能配网界面
        // Request code 13 makes onActivityResult show the local-scan tab afterwards.
        startActivityForResult(intent, 13);
    }

    private void GotoAddDevActivity(String address, String alias, String passwd) {
        Intent intent = new Intent(this, addDeviceActivity.class);   //编辑界面
        // The extras hold the entry being edited, or nulls when adding a new device.
        intent.putExtra("UserAddress", address);
        intent.putExtra("UserAlias", alias);
        intent.putExtra("UserPasswd", passwd);
        startActivityForResult(intent, 12);
    }

    public void showLoading() {
        // Each call stores a new dialog reference, so only the latest dialog is reachable by
        // hideLoading.
        LoadingDialog = DialogUtil.createLoadingDialog(LoginActivity.this, null);
    }

    public void hideLoading() {
        // The null check guards against the reference being cleared.
        if (LoadingDialog != null) {
            LoadingDialog.dismiss();
        }
    }

    private void sendMessage(int signal, int arg1, int arg2) {
        Message message = new Message();
        message.what = signal;
        message.arg1 = arg1;
        message.arg2 = arg2;
        // This is called from both the connect worker thread and the main-thread timer; the
        // handler created on the main thread delivers every message there.
        mSignalHandler.sendMessage(message);
    }

    protected int dp2px(int dp) {
        // The dp value is scaled by the display density and then truncated by the cast; for
        // example, 75 dp at a density of 1.5 gives 112.5, which becomes 112 px.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                        .getDisplayMetrics());
    }
}
