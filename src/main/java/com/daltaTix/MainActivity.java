/*
 * Runs the live-view screen around a streaming client shared through the application object. A
 * worker thread connects the client, and the result comes back through mHandler, so the UI thread
 * can update the address bar, dialogs and pages. A ViewPager shows the main page plus optional
 * video-setting, serial and GPIO pages chosen from configuration, and dot buttons mark how many
 * pages there are and which one is current. onResume rebuilds the handlers and client callbacks
 * and starts a 4-second keep-alive loop that reopens video or reconnects; onPause, the Home-key
 * receiver and exit stop that loop. Back must be pressed twice within 2 seconds to disconnect and
 * end the process.
 */
package com.daltaTix;

import ChirdSdk.Apis.st_DateInfo;
import ChirdSdk.CHD_Client;
import ChirdSdk.ClientCallBack;
import ChirdSdk.StreamView;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brisaRa.FileActivity;
import com.fentaNia.VideoActivity;
import com.sybenia.R;

import customDialog.WarningDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import utils.ConfUtils;
import utils.DialogUtil;

public class MainActivity extends FragmentActivity {

    protected long lastDown = -1;
    // 直播界面
    private ViewPager mViewPager;

    // 视频码流显示层
    private FrameLayout mVideoLayout;
    /**
     * Built in code and added to mVideoLayout rather than inflated; it stays GONE until
     * selectMiddleAddressBarStatue sees a connection.
     */
    private StreamView mStreamView;

    // 静态变量
    private static final int DOTS_MAX = 5;
    // 点击返回键的时间间隔
    public static final long DOUBLE_TIME = 500;
    // 页码数组
    private Button mDots[] = new Button[DOTS_MAX];

    //  控件
    private TextView VideoBallFpsTextView, VideoBallBpsTextView, FullScreenTextView, FileTextView, AudioTextView, SnapTextView, RecordTextView, ConnectStateTextView, RecordTimeTextView, DoubleTouchTextView, mRecordTextView;
    /**
     * Shows the latest snapshot or recording-stop frame; thumbnailRunnable hides it again when
     * mTimeNum counts down to zero.
     */
    private ImageView ThumbnailImageView;

    private int videoBallCount = 0;
    // 监听Home键的相关参数
    private boolean isHomeKeyTouch = false;

    //加载中提示框
    private Dialog LoadingDialog = null;

    /**
     * Address-bar states passed to selectMiddleAddressBarStatue; any value other than CONNECT is
     * treated as disconnected.
     */
    private static final int ADDRESSBAR_STATUE_CONNECT = 0;
    private static final int ADDRESSBAR_STATUE_DISCONNECT = 1;
    /**
     * Message codes handled by mHandler; for SIGNAL_CONNECT_RETURN_VALUE, arg1 carries the
     * client's connect return value.
     */
    private static final int SIGNAL_CONNECT_RETURN_VALUE = 1;
    private static final int SIGNAL_DEVICE_NOT_CONNECT = 2;
    private static final int SIGNAL_AUDIO_OPEN_FAIL = 3;
    private static final int SIGNAL_RECORD_STORAGE_LOW = 4;
    /**
     * Free-space floor in MB, compared with getAvailableMemorySize before a recording starts and
     * on every recording-time tick.
     */
    private static final int RECORD_STORAGE_SPACE_MIN = 50;

    // Fragment 页面索引
    private final int FRAGMENT_PAGE_MAIN = 0;
    /**
     * These are fixed indexes for sendMessgeToFragment, not pager positions; a fragment's position
     * shifts when an earlier optional page is turned off.
     */
    private final int FRAGMENT_PAGE_VIDEOSETTING = 1;
    private final int FRAGMENT_PAGE_SERIAL = 2;
    private final int FRAGMENT_PAGE_GPIO = 3;

    /**
     * Constructed with the base context, but every createDialog call passes the activity itself.
     */
    private WarningDialog WarmDialog;

    /**
     * Countdown in 100 ms ticks for the thumbnail; it is reset to 10 on each snapshot or recording
     * stop, so the thumbnail stays about one second after the latest one.
     */
    private int mTimeNum = 0;

    /**
     * mAddress and mPasswd are read again from configuration on every connect attempt, so edits
     * made on other screens take effect.
     */
    private String mAddress;
    private String mAlias;
    private String mPasswd;

    /**
     * Shared through the application object, so the connection outlives this activity; onDestroy
     * disconnects it unless isSystemPageBack is set.
     */
    private CHD_Client mClient;
    private RelativeLayout VideoBallLayout;

    //设备连接过程
    private Handler mHandler;

    //缩略图
    private Handler thumbnailHandler;
    private Runnable thumbnailRunnable;

    private boolean isFirstRun = true;
    //录像时间
    private Handler mTimeHandler;
    private Runnable mTimeRunnable;

    /**
     * Keep-alive loop built in deviceOnlineProcess; it is removed in onPause, on Home or
     * recent-apps, and on exit.
     */
    private Handler mDeviceOnlineHandler;
    private Runnable mDeviceOnlineRunnable;

    private MainPageFragment mMainPageFrag;
    private VideoSettingFragment mVideoSetFrag;
    private SerialFragment mSerialFrag;
    private GpioFragFragment mGpioFrag;
    private boolean isShowVideoSetFrag, isShowSerialFrag, isShowGpioFrag;
    /**
     * Backing list for the pager adapter; page order is insertion order, and its size decides
     * which dot buttons are visible.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();

    private FragAdapter mViewPageAdapter;

    /**
     * Stops a second connect thread from starting while one is running; it is set on the UI thread
     * and cleared by the worker when it finishes.
     */
    private boolean inConnect = false;
    /**
     * True only while a connect started by tapping the address bar is pending; it decides whether
     * a failure shows a dialog, so automatic reconnects stay silent.
     */
    private boolean inTouchAddressBarConnect = false;

    /**
     * 初始化界面、页面与功能条，注册Home键监听并检查文件操作权限
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, otherwise the window raises
        // an error.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Keeps the display awake for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);

        WarmDialog = new WarningDialog(getBaseContext());
        // The client and connection settings come from the application singleton, which other
        // screens share.
        mClient = App.getInstance().mClient;
        mAddress = App.getInstance().mConf.getConnectAddress();
        mPasswd = App.getInstance().mConf.getConnectPasswd();

        // The close-system-dialogs broadcast is how Home and recent-apps presses are detected; the
        // receiver is unregistered in onDestroy.
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // Order matters: views must exist before listeners attach, and the dot buttons must be
        // found before ViewPageListener adds pages and makes dots visible.
        GetViewId();

        pageDotButtonInit();
        ViewPageListener();
        FuntionBarListener();

        // Asks for storage permission at start; onRequestPermissionsResult sets the client's
        // storage path once it is granted.
        checkFileOperationPermission();
    }

    /**
     * 连接设备
     */
    private int connectDevice() {
        // A call made while a connect is still running does nothing; the method returns 0 in every
        // case, and the real result arrives later as a message.
        if (!inConnect) {
            inConnect = true;
            showLoading();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Locks the Runnable instance created for this attempt.
                    synchronized (this) {
                        mAddress = App.getInstance().mConf.getConnectAddress();
                        mPasswd = App.getInstance().mConf.getConnectPasswd();
                        if (!mClient.isConnect() && mAddress != null) {
                            // A blocking connect on the worker thread; its return value goes to
                            // mHandler so that dialogs and view updates run on the UI thread.
                            int ret = mClient.connectDevice(mAddress, mPasswd);
                            sendMessage(SIGNAL_CONNECT_RETURN_VALUE, ret, 0);
                        } else {
                            hideLoading();
                        }
                        // Cleared only after the result is posted, so a tap that arrives during
                        // the attempt is ignored instead of starting another one.
                        inConnect = false;
                    }
                }
            }).start();
        }
        return 0;
    }

    private void selectMiddleAddressBarStatue(int statue) {
        // Connected shows the stream and colours the address text green; any other state hides the
        // stream and colours it red.
        if (statue == ADDRESSBAR_STATUE_CONNECT) {
            mStreamView.setVisibility(View.VISIBLE);
            ConnectStateTextView.setTextColor(Color.rgb(0, 187, 156));     //绿色
        } else {
            mStreamView.setVisibility(View.GONE);
            ConnectStateTextView.setTextColor(Color.rgb(255, 0, 0));     //红色
        }
    }


    /**
     * 添加消息监听器，负责更新UI & 控件
     */
    public void messageListener() {
        // 初始化弹出警告
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 网络连接处理完毕
                    case SIGNAL_CONNECT_RETURN_VALUE: {
                        // A non-negative value means success; a negative value is an error code
                        // that picks the dialog below.
                        int ret = msg.arg1;
                        hideLoading();
                        if (ret >= 0) {
                            // Records that a connection is wanted; the keep-alive loop and
                            // disconnectCallBack read this through getConnectSatue to decide
                            // whether to reconnect.
                            App.getInstance().mConf.setConnectStatue(true);
                            mClient.openVideoStream();
                            // Refreshes the address bar, buttons and every page so they show the
                            // new connection.
                            getDeviceInfoRefreshInterface();
                        } else {
                            // 仅在点击地址栏连接时提示错误
                            if (inTouchAddressBarConnect) {
                                // Worked cases: -13 shows the password dialog, -6 the
                                // device-offline dialog, -12 the not-online dialog with its code,
                                // and any other negative value, such as -3, the generic failure
                                // dialog showing that code.
                                if (ret == -13) {
                                    WarmDialog.createDialog(MainActivity.this, "密码错误", "请输入正确的连接密码", null, null, 0);
                                } else if (ret == -6) {
                                    WarmDialog.createDialog(MainActivity.this, "设备已掉线", "请检查设备是否正常启动", null, null, 1000);
                                } else if ((ret == -12) || (ret == -6)) {
                                    WarmDialog.createDialog(MainActivity.this, "设备不在线[" + ret + "]", "请确保手机与设备的网络通畅后重新连接", null, null, 1000);
                                } else {
                                    WarmDialog.createDialog(MainActivity.this, "连接失败[" + ret + "]", "网络异常，请重新连接。", null, null, 500);
                                }
                            }
                        }
                        // Reset after every result, success or failure, so the next automatic
                        // reconnect does not show dialogs.
                        inTouchAddressBarConnect = false;
                        break;
                    }
                    case SIGNAL_DEVICE_NOT_CONNECT:
                        WarmDialog.createDialog(MainActivity.this, "设备未连接，请先连接设备", null, null, null, 1000);
                        break;
                    case SIGNAL_AUDIO_OPEN_FAIL:
                        //打开音频失败
                        WarmDialog.createDialog(MainActivity.this, "打开音频失败", "请检查设备是否支持音频采集", null, null, 0);
                        break;
                    case SIGNAL_RECORD_STORAGE_LOW:
                        WarmDialog.createDialog(MainActivity.this, "无法录像", "存储空间不足", null, null, 0);
                        break;
                    default:
                        break;
                }
            }
        };
        //缩略图动画
        thumbnailHandler = new Handler();
        // Each tick lowers mTimeNum by one and hides the thumbnail at zero; from 10 that takes 10
        // ticks of 100 ms, about one second.
        thumbnailRunnable = new Runnable() {
            @Override
            public void run() {
                if (mTimeNum > 0) {
                    mTimeNum--;
                }
                if (mTimeNum == 0) {
                    ThumbnailImageView.setVisibility(View.GONE);
                } else {
                    // Reposts itself only while the count is above zero, so one chain of ticks is
                    // running at most.
                    thumbnailHandler.postDelayed(thumbnailRunnable, 100);
                }
            }
        };
    }

    /**
     * fragment 增加
     */
    private void AddPageFromMainActivity(Fragment viewpage) {
        // The new page's dot index is the list size minus one: the main page lights dot 0, and
        // with all four pages dots 0 to 3 are visible. Adding before the adapter exists needs no
        // notifyDataSetChanged.
        mFragments.add(viewpage);
        mDots[mFragments.size() - 1].setVisibility(View.VISIBLE);
    }

    /**
     * fragment 移除
     */
    private void RemovePageFromMainActivity(Fragment viewpage) {
        // After removal the size equals the index of the last visible dot; for example 4 pages
        // become 3 and dot 3 is hidden. notifyDataSetChanged makes the pager drop the page.
        mFragments.remove(viewpage);
        mDots[mFragments.size()].setVisibility(View.GONE);
        mViewPageAdapter.notifyDataSetChanged();
    }

    /**
     * 生成ViewPager
     */
    private void ViewPageListener() {
        // All four fragments are created even when their pages are hidden, so sendMessgeToFragment
        // can always reach one; a fragment that is not shown may return a null handler, which is
        // skipped there.
        mMainPageFrag = new MainPageFragment();
        mVideoSetFrag = new VideoSettingFragment();
        mSerialFrag = new SerialFragment();
        mGpioFrag = new GpioFragFragment();

        // The main page is always added first and so always sits at pager position 0.
        AddPageFromMainActivity(mMainPageFrag);

        // 根据配置文件选项，动态显示其他页面

        // 视频参数设置
        if (App.getInstance().mConf.getVideoParamSetPageShow()) {
            AddPageFromMainActivity(mVideoSetFrag);
            isShowVideoSetFrag = true;
        } else {
            isShowVideoSetFrag = false;
        }

        // 串口透传
        if (App.getInstance().mConf.getSerialPageShow()) {
            AddPageFromMainActivity(mSerialFrag);
            isShowSerialFrag = true;
        } else {
            isShowSerialFrag = false;
        }

        // GPIO
        if (App.getInstance().mConf.getGpioPageShow()) {
            AddPageFromMainActivity(mGpioFrag);
            isShowGpioFrag = true;
        } else {
            isShowGpioFrag = false;
        }

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter shares the mFragments list, so later edits to that list need
        // notifyDataSetChanged.
        mViewPageAdapter = new FragAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mViewPageAdapter);
        // Only page selection matters here; it moves the highlighted dot to the new position.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // 点亮可视页面对应的圆点
                selectPageDotButtonShow(position);
            }
        });
    }

    /**
     * 获取控件ID
     */
    private void GetViewId() {
        mVideoLayout = (FrameLayout) findViewById(R.id.VideoLayout);
        // The view has no attribute set; it is placed inside the VideoLayout container, starts
        // hidden, and fills the area with touch zoom turned off.
        mStreamView = new StreamView(this, null);
        mVideoLayout.addView(mStreamView);
        mStreamView.setVisibility(View.GONE);
        mStreamView.setShowMode(ConfUtils.SHOW_MODE_FULLSCREEN);
        mStreamView.setSupportTouchZoom(false);
        VideoBallLayout = (RelativeLayout) findViewById(R.id.VideoBallLayout);
        VideoBallFpsTextView = (TextView) findViewById(R.id.VideoBallFpsTextView);
        VideoBallBpsTextView = (TextView) findViewById(R.id.VideoBallBpsTextView);
        // The fps/bps ball appears only when configuration asks for it; videoStreamBitmapCallBack
        // updates it only while it is visible.
        if (App.getInstance().mConf.getVideoBallShow()) {
            VideoBallLayout.setVisibility(View.VISIBLE);
        } else {
            VideoBallLayout.setVisibility(View.GONE);
        }
        FileTextView = (TextView) findViewById(R.id.FileTextView);
        AudioTextView = (TextView) findViewById(R.id.AudioTextView);
        SnapTextView = (TextView) findViewById(R.id.SnapTextView);
        RecordTextView = (TextView) findViewById(R.id.RecordTextView);
        FullScreenTextView = (TextView) findViewById(R.id.FullScreenTextView);
        ThumbnailImageView = (ImageView) findViewById(R.id.ThumbnailImageView);
        // The thumbnail and the recording timer both start hidden and appear only after a snapshot
        // or a recording starts.
        ThumbnailImageView.setVisibility(View.GONE);
        RecordTimeTextView = (TextView) findViewById(R.id.RecordTimeTextView);
        RecordTimeTextView.setVisibility(View.GONE);
        ConnectStateTextView = (TextView) findViewById(R.id.ConnectStateTextView);
    }

    /**
     * 页码初始化
     */
    private void pageDotButtonInit() {
        // Five buttons, matching DOTS_MAX; all must be assigned before any page is added.
        mDots[0] = (Button) findViewById(R.id.DotButton0);
        mDots[1] = (Button) findViewById(R.id.DotButton1);
        mDots[2] = (Button) findViewById(R.id.DotButton2);
        mDots[3] = (Button) findViewById(R.id.DotButton3);
        mDots[4] = (Button) findViewById(R.id.DotButton4);
    }

    /**
     * 隐藏页码
     */
    private void hidePageDotButton() {
        // Hides all DOTS_MAX dots, whatever the current page count.
        for (int i = 0; i < DOTS_MAX; ++i) {
            mDots[i].setVisibility(View.GONE);
        }
    }

    /**
     * 高亮页码， 揭露网页数量与当前页码
     *
     * @param position 当前页码
     */
    private void selectPageDotButtonShow(int position) {
        // Resets every dot to the normal shape, then marks the given position; for example,
        // position 2 marks dot 2 and leaves dots 0, 1, 3 and 4 normal.
        if (position <= DOTS_MAX) {
            for (int i = 0; i < DOTS_MAX; ++i) {
                mDots[i].setBackgroundResource(R.drawable.shape_dot_normal);
            }
            mDots[position].setBackgroundResource(R.drawable.shape_dot_select);
        }
    }

    /**
     * 功能条点击监听，包含文件 音频 截图 录像 全屏 以及地址栏连接
     */
    private void FuntionBarListener() {
        // Leaving for the file screen stops video, audio and talk first, in GotoFileActivity.
        FileTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //界面跳转
                GotoFileActivity();
            }
        });
        // Toggles audio from the client's current state; if opening fails, a warning is posted and
        // the button keeps its normal background.
        AudioTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //开关音频
                if (!mClient.isConnect()) {
                    sendMessage(SIGNAL_DEVICE_NOT_CONNECT, 0, 0);
                } else {
                    if (!mClient.isOpenAudio()) {
                        if (mClient.openAudioStream() < 0) {
                            sendMessage(SIGNAL_AUDIO_OPEN_FAIL, 0, 0);
                        } else {
                            AudioTextView.setBackgroundResource(R.drawable.audio_pressed);
                        }
                    } else {
                        mClient.closeAudioStream();
                        AudioTextView.setBackgroundResource(R.drawable.audio_normal);
                    }
                }
            }
        });
        // Needs both a connection and write permission; without permission this tap only triggers
        // the request and does nothing else. The thumbnail appears later through
        // snapBitmapCallBack.
        SnapTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //截图保存
                if (!mClient.isConnect()) {
                    sendMessage(SIGNAL_DEVICE_NOT_CONNECT, 0, 0);
                } else {
                    if (checkFileOperationPermission()) {
                        int ret = mClient.snapShot(App.getInstance().mDir.getPictureSaveFileName());
                        // A failed snapshot is reported with the same not-connected dialog.
                        if (ret < 0) {
                            sendMessage(SIGNAL_DEVICE_NOT_CONNECT, 0, 0);
                        } else {
                            if (App.getInstance().mConf.getOpenSnapMusic()) {
                                playSnapMusic();
                            }
                        }
                    }
                }
            }
        });
        // A tap starts recording when idle and stops it otherwise; the button and timer are reset
        // after a stop by recordStopBitmapCallBack, not here.
        RecordTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //录像开始/停止
                if (!mClient.isConnect()) {
                    sendMessage(SIGNAL_DEVICE_NOT_CONNECT, 0, 0);
                } else {
                    if (checkFileOperationPermission()) {
                        if (!mClient.isRecord()) {
                            // For example, with 49 MB free the storage-low dialog is posted and
                            // recording does not start; 50 MB or more proceeds.
                            if (getAvailableMemorySize() < RECORD_STORAGE_SPACE_MIN) {
                                sendMessage(SIGNAL_RECORD_STORAGE_LOW, 0, 0);
                            } else {
                                int ret = mClient.startRecord(App.getInstance().mDir.getRecordSaveFileName());
                                if (ret >= 0) {
                                    RecordTimeTextView.setVisibility(View.VISIBLE);
                                    RecordTextView.setBackgroundResource(R.drawable.record_pressed);
                                }
                            }
                        } else {
                            mClient.stopRecord();
                        }
                    }
                }
            }
        });

        // The full-screen video screen opens only while connected; the request code is 11.
        FullScreenTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mClient.isConnect()) {
                    sendMessage(SIGNAL_DEVICE_NOT_CONNECT, 0, 0);
                } else {
                    GotoVideoPageActivity();
                }
            }
        });
        // Tapping the address bar connects only when disconnected, and sets the flag so that
        // failures show dialogs.
        ConnectStateTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mClient.isConnect()) {
                    inTouchAddressBarConnect = true;
                    connectDevice();
                }
            }
        });
    }

    /**
     * 添加状态监听
     */
    private void clientCallbackListener() {
        // Registered again on every onResume, so the client's callbacks point back to this
        // activity whenever it returns to the front.
        mClient.setClientCallBack(new ClientCallBack() {
            @Override
            public void videoStreamDataCallBack(int format, int width, int height, int datalen, byte[] data) {
            }

            @Override
            public void videoStreamBitmapCallBack(Bitmap bitmap) {
                // Every decoded frame is drawn; the ball update is throttled to once per 300 ms
                // inside selectVideoBallBackground.
                mStreamView.showBitmap(bitmap);
                if (VideoBallLayout.getVisibility() == View.VISIBLE) {
                    selectVideoBallBackground();
                }
            }

            @Override
            public void recordTimeCountCallBack(String times) {
                // Free space is checked on every timer tick; dropping below 50 MB stops recording
                // and posts the storage-low warning before the time text updates.
                if (getAvailableMemorySize() < RECORD_STORAGE_SPACE_MIN) {
                    //空间内存不足
                    mClient.stopRecord();
                    sendMessage(SIGNAL_RECORD_STORAGE_LOW, 0, 0);
                }
                RecordTimeTextView.setText(times);
            }

            // Both forms cover only the first datalen bytes; for example, bytes 0x48 0x69 become
            // "48 69" for the hex view and "Hi" for the text view, decoded with the platform
            // default charset.
            @Override
            public void serialDataCallBack(int datalen, byte[] data) {
                // 串口数据分别以十六进制和字符串形式发给串口页
                String hexData = byte2HexStr(data, datalen);
                mSerialFrag.SendDataMessage(SerialFragment.SIGNAL_SERIALDATA_HEX, hexData, datalen);
                String asciiData = new String(data, 0, datalen);
                mSerialFrag.SendDataMessage(SerialFragment.SIGNAL_SERIALDATA_ASCII, asciiData, datalen);
            }

            @Override
            public void disConnectCallBack() {
                // With auto-reconnect on and a connection still wanted, this reconnects silently
                // because inTouchAddressBarConnect is false; with auto-reconnect off, the wanted
                // status is cleared so the keep-alive loop will not reconnect.
                if (App.getInstance().mConf.getOpenReConnect()) {
                    if (App.getInstance().mConf.getConnectSatue()) {
                        connectDevice();
                    }
                } else {
                    App.getInstance().mConf.setConnectStatue(false);
                }
                // The UI is refreshed in both cases, so the address bar turns red and the stream
                // hides until a reconnect succeeds.
                getDeviceInfoRefreshInterface();
            }

            @Override
            public void audioDataCallBack(int datalen, byte[] data) {
            }

            @Override
            public void paramChangeCallBack(int changeType) {
                // 设备参数发生改变，通知对应页面刷新，或由设备触发截图/录像
                switch (changeType) {
                    case 0:
                    case 1:
                    case 2:
                    case 6:
                        sendMessgeToFragment(FRAGMENT_PAGE_VIDEOSETTING, VideoSettingFragment.SIGNAL_REFRESH_INTERFACE);
                        break;
                    case 4:
                        sendMessgeToFragment(FRAGMENT_PAGE_SERIAL, SerialFragment.SIGNAL_REFRESH_INTERFACE);
                        break;
                    case 5:
                        sendMessgeToFragment(FRAGMENT_PAGE_GPIO, GpioFragFragment.SIGNAL_REFRESH_INTERFACE);
                        break;
                    case 32:
                        // A device-triggered snapshot follows the button's path: permission first,
                        // then the shutter sound only on success and when enabled.
                        if (checkFileOperationPermission()) {
                            int ret = mClient.snapShot(App.getInstance().mDir.getPictureSaveFileName());
                            if (ret >= 0 && App.getInstance().mConf.getOpenSnapMusic()) {
                                playSnapMusic();
                            }
                        }
                        break;
                    case 33:
                        if (checkFileOperationPermission()) {
                            // Toggles recording like the button; on a successful start it shows
                            // the timer and the pressed record icon.
                            if (!mClient.isRecord()) {
                                int ret = mClient.startRecord(App.getInstance().mDir.getRecordSaveFileName());
                                if (ret >= 0) {
                                    RecordTimeTextView.setVisibility(View.VISIBLE);
                                    RecordTextView.setBackgroundResource(R.drawable.record_pressed);
                                }
                            } else {
                                mClient.stopRecord();
                            }
                        }
                        break;
                    default:
                        sendMessgeToFragment(FRAGMENT_PAGE_VIDEOSETTING, VideoSettingFragment.SIGNAL_REFRESH_INTERFACE);
                        break;
                }
            }

            @Override
            public void playbackStreamBitmapCallBack(st_DateInfo date, Bitmap bitmap) {
            }

            /**
             * 截图完成 - 显示缩略图
             */
            @Override
            public void snapBitmapCallBack(String url, Bitmap bitmap, int width, int height) {
                // The countdown chain is posted only when none is running, then the count is reset
                // to 10, so a snapshot taken during a running countdown extends it instead of
                // starting a second chain.
                ThumbnailImageView.setImageBitmap(bitmap);
                ThumbnailImageView.setVisibility(View.VISIBLE);
                if (mTimeNum <= 0) {
                    thumbnailHandler.postDelayed(thumbnailRunnable, 100);
                }
                mTimeNum = 10;
            }

            /**
             * 录像停止 - 显示缩略图并恢复录像按钮
             */
            @Override
            public void recordStopBitmapCallBack(String url, Bitmap bitmap) {
                // Besides showing the thumbnail, this hides the timer and restores the record
                // icon, which is how the UI leaves the recording state after any stop.
                ThumbnailImageView.setImageBitmap(bitmap);
                ThumbnailImageView.setVisibility(View.VISIBLE);
                RecordTimeTextView.setVisibility(View.GONE);
                if (mTimeNum <= 0) {
                    thumbnailHandler.postDelayed(thumbnailRunnable, 100);
                }
                mTimeNum = 10;
                RecordTextView.setBackgroundResource(R.drawable.record_normal);
            }
        });
    }

    /**
     * 跳转到文件页
     */
    private void GotoFileActivity() {
        // 停止视频、音频以及对讲
        if (mClient.isOpenVideoStream) {
            // Video, audio and talk are closed before leaving; onResume reopens video if the
            // client is still connected when the user returns.
            mClient.closeVideoStream();
        }
        if (mClient.isOpenAudio()) {
            mClient.closeAudioStream();
        }
        if (mClient.isAudioTalk()) {
            mClient.stopAudioTalk();
        }

        Intent intent = new Intent(this, FileActivity.class);
        // Request code 10 marks the file screen.
        startActivityForResult(intent, 10);
    }

    /**
     * 跳转到横屏视频页
     */
    private void GotoVideoPageActivity() {
        Intent intent = new Intent(this, VideoActivity.class);
        startActivityForResult(intent, 11);
    }

    //发送消息给fragment，根据传入的index指定fragment，根据signal下达相应指令信号
    private void sendMessgeToFragment(int index, int signal) {
        // The index names a fixed fragment, not a pager position; an unknown index falls back to
        // the main page.
        Handler handle;
        switch (index) {
            case FRAGMENT_PAGE_MAIN:
                handle = mMainPageFrag.getHandler();
                break;
            case FRAGMENT_PAGE_VIDEOSETTING:
                handle = mVideoSetFrag.getHandler();
                break;
            case FRAGMENT_PAGE_SERIAL:
                handle = mSerialFrag.getHandler();
                break;
            case FRAGMENT_PAGE_GPIO:
                handle = mGpioFrag.getHandler();
                break;
            default:
                handle = mMainPageFrag.getHandler();
                break;
        }
        // A fragment without a handler, for example one whose page is hidden, is skipped silently.
        if (handle != null) {
            handle.sendEmptyMessage(signal);        //界面更新
        }
    }

    /**
     * 信息刷新及界面刷新
     */
    void getDeviceInfoRefreshInterface() {
        // Makes the address bar, audio button and record button match the client's actual state,
        // then asks all four pages to refresh; it runs after connect results, after disconnects
        // and on resume.
        ConnectStateTextView.setText(App.getInstance().mConf.getConnectAddress());
        if (mClient.isConnect()) {
            selectMiddleAddressBarStatue(ADDRESSBAR_STATUE_CONNECT);
        } else {
            selectMiddleAddressBarStatue(ADDRESSBAR_STATUE_DISCONNECT);
        }
        if (mClient.isOpenAudio()) {
            AudioTextView.setBackgroundResource(R.drawable.audio_pressed);
        } else {
            AudioTextView.setBackgroundResource(R.drawable.audio_normal);
        }
        if (mClient.isRecord()) {
            RecordTimeTextView.setVisibility(View.VISIBLE);
            RecordTextView.setBackgroundResource(R.drawable.record_pressed);
        } else {
            RecordTimeTextView.setVisibility(View.GONE);
            RecordTextView.setBackgroundResource(R.drawable.record_normal);
        }
        sendMessgeToFragment(FRAGMENT_PAGE_MAIN, MainPageFragment.SIGNAL_REFRESH_INTERFACE);
        sendMessgeToFragment(FRAGMENT_PAGE_VIDEOSETTING, VideoSettingFragment.SIGNAL_REFRESH_INTERFACE);
        sendMessgeToFragment(FRAGMENT_PAGE_SERIAL, SerialFragment.SIGNAL_REFRESH_INTERFACE);
        sendMessgeToFragment(FRAGMENT_PAGE_GPIO, GpioFragFragment.SIGNAL_REFRESH_INTERFACE);
    }

    /**
     * 设备连接维护中
     */
    private void deviceOnlineProcess() {
        // A new Handler and Runnable are made on each call, and onPause removes the current one;
        // the first run comes after 100 ms.
        mDeviceOnlineHandler = new Handler();
        mDeviceOnlineRunnable = new Runnable() {
            @Override
            public void run() {
                // Connected with video closed reopens the stream; disconnected while a connection
                // is still wanted calls connectDevice, which stays silent because the address-bar
                // flag is false.
                if (mClient.isConnect()) {
                    if (!mClient.isOpenVideoStream()) {
                        mClient.openVideoStream();
                    }
                } else {
                    if (App.getInstance().mConf.getConnectSatue()) {
                        connectDevice();
                    }
                }
                // Reposts itself every 4 seconds, so the loop runs until removeCallbacks is
                // called.
                mDeviceOnlineHandler.postDelayed(this, 4 * 1000);
            }
        };
        mDeviceOnlineHandler.postDelayed(mDeviceOnlineRunnable, 100);
    }

    /**
     * 回到界面时重新设置监听，维护连接并刷新界面
     */
    @Override
    protected void onResume() {
        // Handlers and callbacks are rebuilt before the keep-alive loop starts, so connect results
        // and client events reach live objects.
        messageListener();
        clientCallbackListener();
        deviceOnlineProcess();

        getDeviceInfoRefreshInterface();
        if (mClient.isConnect()) {
            // Reopens video that GotoFileActivity or onPause may have closed.
            if (!mClient.isOpenVideoStream) {
                mClient.openVideoStream();
            }
        }
        isHomeKeyTouch = false;
        // Cleared on every resume; onDestroy reads it to decide whether to disconnect.
        App.getInstance().isSystemPageBack = false;
        // Creates exitHandler, which exit() needs to re-arm the double-press window.
        appExitListener();
        super.onResume();
    }

    /**
     * 关闭过程，处理连接
     */
    @Override
    protected void onPause() {
        // Only a Home or recent-apps press while connected changes the connection: configuration
        // chooses between closing video only or a full disconnect that also clears the wanted
        // status, so the keep-alive loop will not reconnect later.
        if (isHomeKeyTouch && mClient.isConnect()) {
            if (App.getInstance().mConf.getTouchHomeKeyProcess() == ConfUtils.TOUCH_HOMEKEY_PROCESS_CLOSEVIDEO) {
                mClient.closeVideoStream();
            } else {
                mClient.disconnectDevice();
                App.getInstance().mConf.setConnectStatue(false);
            }
            if (mClient.isOpenAudio()) {
                mClient.closeAudioStream();
            }
        }
        // Stops the keep-alive loop on every pause; onResume starts a new one.
        mDeviceOnlineHandler.removeCallbacks(mDeviceOnlineRunnable);
        isHomeKeyTouch = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Disconnects unless isSystemPageBack was set elsewhere, which keeps the connection for
        // another screen.
        if (!App.getInstance().isSystemPageBack && mClient.isConnect()) {
            mClient.disconnectDevice();
        }
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mHomeKeyEventReceiver);
        super.onDestroy();
    }

    private Handler exitHandler;

    private void appExitListener() {
        // A delayed message to this handler clears isExit and closes the double-press window.
        exitHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                isExit = false;
            }
        };
    }

    /**
     * Static, so its value is shared by every instance of this activity.
     */
    private static boolean isExit = false;

    /**
     * 点击返回键退出整个软件
     */
    private void exit() {
        // The first Back arms a 2-second window; a second press inside it exits. For example,
        // presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s only re-arm the window.
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // 利用handler延迟发送更改状态信息
            exitHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            //关闭连接
            mClient.disconnectDevice();
            // The keep-alive loop is removed before finishing so it cannot reconnect while the
            // activity closes.
            mDeviceOnlineHandler.removeCallbacks(mDeviceOnlineRunnable);
            finish();
            // Ends the whole process after finish, not just this activity.
            System.exit(0);
        }
    }

    /**
     * 监听back按钮,双击实现退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled only by exit(), and super is not called, so the default finish on Back
        // never runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 监听Home键
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        // Compared with TextUtils.equals, which also accepts a null reason extra.
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";// 短按Home键
        String SYSTEM_HOME_KEY_LONG = "recentapps";// 长按Home键

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // A short Home press and a long one are treated the same: the flag is set for
                // onPause and the keep-alive loop is stopped at once.
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    isHomeKeyTouch = true;
                    mDeviceOnlineHandler.removeCallbacks(mDeviceOnlineRunnable);
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    isHomeKeyTouch = true;
                    mDeviceOnlineHandler.removeCallbacks(mDeviceOnlineRunnable);
                }
            }
        }
    };

    /**
     * VideoBallNum counts ball updates to cycle through 5 images; LastTime holds the time of the
     * last update for the 300 ms throttle.
     */
    private long VideoBallNum = 0;
    private long LastTime = 0;

    private void selectVideoBallBackground() {
        // At most one update every 300 ms; with frames at 0, 100 and 350 ms, updates happen at 0
        // and 350, because LastTime starts at 0 and the first frame always passes.
        long NewTime = System.currentTimeMillis();
        if ((NewTime - LastTime) >= 300) {
            LastTime = NewTime;
            // The worker thread only posts to the UI thread, so all view changes below run on the
            // main thread.
            new Thread() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 按传输模式循环切换视频球背景
                            switch ((int) (VideoBallNum++ % 5)) {
                                case 0:
                                    if (mClient.getTransMode() == 1) {
                                        VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball0t);
                                    } else if (mClient.getTransMode() == 2) {
                                        VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball0p);
                                    } else if (mClient.getTransMode() == 3) {
                                        VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball0r);
                                    }
                                    break;
                                case 1:
                                    if (mClient.getTransMode() == 1) {
                                        VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball1t);
                                    } else if (mClient.getTransMode() == 2) {
                                        VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball1p);
                                    } else if (mClient.getTransMode() == 3) {
                                        VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball1r);
                                    }
                                    break;
                                case 2:
                                    if (mClient.getTransMode() == 1) {
                                        VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball2t);
                                    } else if (mClient.getTransMode() == 2) {
                                        VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball2p);
                                    } else if (mClient.getTransMode() == 3) {
                                        VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball2r);
                                    }
                                    break;
                                case 3:
                                    if (mClient.getTransMode() == 1) {
                                        VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball3t);
                                    } else if (mClient.getTransMode() == 2) {
                                        VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball3p);
                                    } else if (mClient.getTransMode() == 3) {
                                        VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball3r);
                                    }
                                    break;
                                case 4:
                                    if (mClient.getTransMode() == 1) {
                                        VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball4t);
                                    } else if (mClient.getTransMode() == 2) {
                                        VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball4p);
                                    } else if (mClient.getTransMode() == 3) {
                                        VideoBallFpsTextView.setBackgroundResource(R.drawable.videoball4r);
                                    }
                                    break;
                            }
                            VideoBallFpsTextView.setText(mClient.getVideoFrameFps());
                            VideoBallBpsTextView.setText(mClient.getVideoFrameBps());
                        }
                    });
                }
            }.start();
        }
    }

    //加载中函数
    public void showLoading() {
        // Each call creates a new dialog and overwrites the field, so hideLoading dismisses only
        // the most recent one.
        LoadingDialog = DialogUtil.createLoadingDialog(MainActivity.this, null);
    }

    //隐藏加载中函数
    public void hideLoading() {
        if (LoadingDialog != null)
            LoadingDialog.dismiss();
    }

    /**
     * Every warning and connect result goes through mHandler, which must already exist from
     * messageListener in onResume.
     */
    private void sendMessage(int signal, int arg1, int arg2) {
        Message message = new Message();
        message.what = signal;
        message.arg1 = arg1;
        message.arg2 = arg2;
        mHandler.sendMessage(message);
    }

    private void playSnapMusic() {
        // Each shutter sound builds a new MediaPlayer, released when the sound has played.
        MediaPlayer music = MediaPlayer.create(this, R.drawable.kaca);
        music.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        music.start();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    //空间大小（MB）
    private long getAvailableMemorySize() {
        // Measures the internal data partition, not external storage, and returns whole MB. For
        // example, 12800 free blocks of 4096 bytes give 52,428,800 bytes, which is 50 MB and just
        // meets RECORD_STORAGE_SPACE_MIN; integer division rounds down.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return (availableBlocks * blockSize) / 1024 / 1024;
    }

    /**
     * byte[] 转16进字符串
     *
     * @param b   数据
     * @param len 转换长度
     * @return 以空格分隔的大写十六进制字符串
     */
    public static String byte2HexStr(byte[] b, int len) {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < len; n++) {
            // Masking with 0xFF turns negative bytes into 0 to 255, and one-digit values get a
            // leading zero; for example, {0x0A, (byte) 0xF3} becomes "0a f3 ", then "0A F3" after
            // uppercasing and trimming. A len of 0 gives an empty string.
            stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
            sb.append(" ");
        }
        return sb.toString().toUpperCase().trim();
    }

    /**
     * 获取运行权限后的回调函数授予权 授权成功将进行文件保存路径的设定
     */
    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ignores the passed arrays and checks the write permission directly; when denied, a toast
        // appears only if the system allows showing a rationale, and when granted, the client's
        // storage path is set.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                Toast.makeText(this, "unauthorized, unable to take photos and videos", Toast.LENGTH_SHORT).show();
            }
        } else {
            /*拍照存储路径写入路径得到授权*/
            mClient.setStoragePath(App.getInstance().mDir.mRootPath);
        }
    }

    /**
     * Below API 23, permissions are granted at install time, so it returns true at once.
     */
    private boolean checkFileOperationPermission() {
        //分版本
        if (Build.VERSION.SDK_INT >= 23) {
            //判断是否有权限 PERMISSION_GRANTED表示有权限，PERMISSION_DENIED则表示没有权限
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Requests write and read access together with request code 124 and returns false,
                // so the caller skips this action; the user has to tap again after granting.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        124);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }
}
