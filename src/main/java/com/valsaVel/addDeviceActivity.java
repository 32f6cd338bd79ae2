/*
 * Lets the user enter a device's address, alias and password by typing, by scanning a QR code or
 * by accepting a device found on the local network, then save it or show it as a QR code. When
 * both address and password arrive as intent extras, the screen runs in modify mode and never
 * scans. Otherwise onResume creates a CHD_LocalScan and starts a Handler poll that offers each new
 * unsaved device in a dialog, and onStop destroys the scanner and stops the poll. Device data
 * moves between fields and QR codes as address;alias;password; and saving a known address turns
 * into an overwrite prompt.
 */
package com.valsaVel;

import ChirdSdk.CHD_LocalScan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.daltaTix.App;
import com.sybenia.R;

import customDialog.ConfirmDialog;
import customDialog.WarningDialog;

import java.util.Hashtable;

import utils.ClearEditText;

public class addDeviceActivity extends Activity {

    private TextView BackTextView;
    private TextView QrCodeTextView;
    private Button   QrCodeButton;
    private Button   AddDeviceButton;
    private ImageView    qr_view;
    private ImageView qrcodeImageView;
    private ClearEditText AddressEditText;
    private ClearEditText AliasEditText;
    private ClearEditText PasswdEditText;

    private String mAddress;
    private String mAlias;
    private String mPasswd;

    private WarningDialog WarmDialog;

    private Boolean isModifyDevice = false;//是否是修改已保存的设备信息

    /**
     * Request code given to startActivityForResult in GotoQrCodeCaptureActivity; onActivityResult
     * acts only on results carrying this code.
     */
    private static final int SCANNIN_GREQUEST_CODE = 112;

    private ConfirmDialog mConfirmDialog;

    /**
     * The matrix is encoded directly at this size, so the image needs no later scaling; the pixel
     * buffer then holds 400 × 400 = 160000 ints.
     */
    private final int QR_WIDTH  = 400;
    private final int QR_HEIGHT = 400;

    /**
     * Exists only between onResume and onStop of a non-modify session; the poll runnable reads it,
     * so the runnable may run only after it has been created.
     */
    private CHD_LocalScan mScan;

    /**
     * Address and password of the device last offered in mScanDialog; the address also keeps that
     * same device from being offered again on later polls.
     */
    private String mScanAddress;
    private String mScanPasswd;
    private ConfirmDialog mScanDialog;

    private Handler DevScanTimeHandler;
    private Runnable DevScanTimeRunnable;
    /**
     * True while mScanDialog is showing; both dialog buttons clear it, and the poll offers no
     * further device while it is set.
     */
    private Boolean isScanDialoging = false;


    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_login_adddev);
        //应用运行时，保持屏幕高亮，不锁屏


        WarmDialog = new WarningDialog(getBaseContext());

        // Views must be looked up before listeners, filters and intent data are applied to them.
        GetViewById();
        TextViewViewListener();

        // Runs before onResume, so isModifyDevice is already decided when onResume chooses whether
        // to start a scan.
        fillDeviceInfoToInterface();

        // Only builds the dialog, Handler and poll runnable; the scanner itself is created and the
        // first poll is posted in onResume.
        LocalDeviceScan();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("test","------onResume------");

        if (isModifyDevice) //修改操作，不需要搜索
        {

        }
        else
        {
            // A new scanner is made on a resume after onStop destroyed the last one, so each
            // return to the screen starts a fresh scan. The first poll runs 100 ms later.
            if (mScan == null) {
                mScan = new CHD_LocalScan();//开启局域网搜索

                DevScanTimeHandler.postDelayed(DevScanTimeRunnable, 100);
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.v("test","------onStop------");

        if (isModifyDevice) //修改操作，不需要搜索
        {

        } else {
            // Clearing the reference makes the next onResume build a new scanner, and removing the
            // pending runnable keeps the poll from reading the cleared field.
            mScan.Destory();//关闭局域网搜索
            mScan = null;

            DevScanTimeHandler.removeCallbacks(DevScanTimeRunnable);
        }
    }

    private void LocalDeviceScan()
    {
        // Confirming copies the offered device's address and password into the fields and leaves
        // the alias as it is.
        mScanDialog = new ConfirmDialog(getBaseContext(), new ConfirmDialog.CallBack() {

            @Override
            public void confirmOnClick() {
                AddressEditText.setText(mScanAddress);
                PasswdEditText.setText(mScanPasswd);
                isScanDialoging = false;
            }

            @Override
            public void canceOnClick() {
                isScanDialoging = false;
            }
        });

        DevScanTimeHandler = new Handler();
        DevScanTimeRunnable = new Runnable() {
            public void run() {

                // Each run asks the scanner how many devices it has found and walks them by index.
                int Num = mScan.getLocalScanNum();

                if (Num > 0) {
                    for (int i = 0; i < Num; i++) {
                        String Address = mScan.getLocalDevDid(i);
                        String editaddr = AddressEditText.getText().toString().trim();

                        Log.v("test","did:" + Address + " editaddr:" + editaddr);

                        //未保存、未填写、未提示过的新设备，且当前没有正在显示的提示
                        if (!App.getInstance().mConf.isExistDeviceAddress(Address) && !Address.equals(editaddr) && !Address.equals(mScanAddress) && !isScanDialoging) {
                            // Only the first device that passes all four checks is remembered and
                            // shown; returning right after the 5 s repost skips the remaining
                            // devices and the 3 s repost below.
                            mScanAddress = mScan.getLocalDevDid(i);
                            mScanPasswd = mScan.getLocalDevPasswd(i);

                            isScanDialoging = true;
                            mScanDialog.createDialog(addDeviceActivity.this, mScanAddress, "发现新设备，是否获取设备信息");

                            DevScanTimeHandler.postDelayed(this, 5000);//5S之后才可以继续弹出
                            return;
                        }
                    }
                    // Reached when devices were found but none passed the checks, for example when
                    // every found address is already saved.
                    DevScanTimeHandler.postDelayed(this, 3000);//3S轮询一次
                }
                else
                {
                    DevScanTimeHandler.postDelayed(this, 1000);//1S轮询一次
                }
            }
        };

    }

    private void fillDeviceInfoToInterface()
    {
        // Each field is filled only when its extra is present, as when an existing device is
        // opened for editing.
        Intent intent = getIntent();
        mAddress     = intent.getStringExtra("UserAddress");
        if (mAddress != null)
        {
            AddressEditText.setText(mAddress);
        }
        mAlias     = intent.getStringExtra("UserAlias");
        if (mAlias != null)
        {
            AliasEditText.setText(mAlias);
        }
        else
        {
            // With no alias extra the field and the QR code get the same default that the
            // buttons use for an empty alias.
            mAlias = "chird_device";
            AliasEditText.setText(mAlias);
        }
        mPasswd  = intent.getStringExtra("UserPasswd");
        if (mPasswd != null)
        {
            PasswdEditText.setText(mPasswd);
        }

        // With both address and password supplied, the QR code is shown at once in the same
        // address;alias;password; layout the QR button uses, e.g. dev1;cam;pw1;.
        if (mAddress != null && mPasswd != null)
        {
            String url = mAddress + ";" + mAlias + ";" + mPasswd + ";";
            qrcodeImageView.setImageBitmap(createQrCodeImage(url));
            isModifyDevice = true;
        }
    }

    private void GetViewById()
    {
        BackTextView    = (TextView)findViewById(R.id.BackTextView);
        QrCodeTextView  = (TextView) findViewById(R.id.QrCodeTextView);
        AddDeviceButton = (Button) findViewById(R.id.AddDeviceButton);
        QrCodeButton    = (Button) findViewById(R.id.QrCodeButton);
        qrcodeImageView = (ImageView) findViewById(R.id.DeviceImageView);

        AddressEditText = (ClearEditText) findViewById(R.id.AddressEditText);
        AliasEditText = (ClearEditText) findViewById(R.id.AliasEditText);
        PasswdEditText  = (ClearEditText) findViewById(R.id.PasswdEditText);

        //过滤分隔符，否则生成的二维码内容解析会出错
        InputFilter filter = new InputFilter() {
            // Returning null keeps the inserted text unchanged, and returning a string puts it in
            // place of the insertion, so pasting a;b,c inserts abc.
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // Any ';' or ',' in the inserted text, typed or pasted, is dropped.
                String text = source.subSequence(start, end).toString();
                if (text.contains(";") || text.contains(","))
                    return text.replace(";", "").replace(",", "");

                return null;
            }
        };

        // setFilters replaces any filters the field already had, so each field ends up with only
        // this one shared filter.
        AddressEditText.setFilters(new InputFilter[]{filter});
        AliasEditText.setFilters(new InputFilter[]{filter});
        PasswdEditText.setFilters(new InputFilter[]{filter});

    }

    private void TextViewViewListener()
    {
        BackTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        QrCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GotoQrCodeCaptureActivity();

            }
        });

        QrCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String warn = "";


                String address = AddressEditText.getText().toString().trim();
                String alias = AliasEditText.getText().toString().trim();
                String passwd = PasswdEditText.getText().toString().trim();

                // An empty address only raises the warning dialog, and no QR code is made.
                if (TextUtils.isEmpty(address)) {
                    warn = warn + "设备地址\u05b7不能为空";

                    WarmDialog.createDialog(addDeviceActivity.this, "警告", warn, null, null, 1000);
                } else {
                    // An empty password becomes chird and an empty alias chird_device, the same
                    // defaults the add button and the confirm dialog use.
                    if (TextUtils.isEmpty(passwd) || passwd.equals("") || passwd.length() == 0) {
                        passwd = "chird";
                    }

                    if (TextUtils.isEmpty(alias) || alias.equals("") || alias.length() == 0) {
                        alias = "chird_device";
                    }

                    // The fields are joined with a trailing ';': address dev1 with empty alias and
                    // password gives dev1;chird_device;chird;, which onActivityResult splits back
                    // into three parts.
                    String url = address + ";" + alias + ";" + passwd + ";";
                    qrcodeImageView.setImageBitmap(createQrCodeImage(url));
                }
            }
        });

        AddDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String warn = "";


                String address = AddressEditText.getText().toString().trim();
                String alias = AliasEditText.getText().toString().trim();
                String passwd = PasswdEditText.getText().toString().trim();

                if (TextUtils.isEmpty(address)) {
                    warn = warn + "设备地址\u05b7不能为空";

                    WarmDialog.createDialog(addDeviceActivity.this, "警告", warn, null, null, 1000);
                } else {
                    if (TextUtils.isEmpty(passwd) || passwd.equals("") || passwd.length() == 0) {
                        passwd = "chird";
                    }

                    if (TextUtils.isEmpty(alias) || alias.equals("") || alias.length() == 0) {
                        alias = "chird_device";
                    }


                    // A false result leads to the overwrite prompt and the screen stays open; a
                    // true result closes the screen.
                    boolean ret = App.getInstance().mConf.addSaveDeviceInfo(address, alias, passwd);
                    if (!ret) {
                        mConfirmDialog.createDialog(addDeviceActivity.this, "提示", "设备已存在，是否进行修改?");
                    } else {
                        finish();
                    }
                }
            }
        });


        // When the user confirms, the saved entry with this address takes the current field
        // values, with the add button's defaults for an empty alias or password.
        mConfirmDialog = new ConfirmDialog(getBaseContext(),new ConfirmDialog.CallBack() {

            @Override
            public void confirmOnClick() {

                String address = AddressEditText.getText().toString().trim();
                String alias = AliasEditText.getText().toString().trim();
                String passwd = PasswdEditText.getText().toString().trim();
                if (TextUtils.isEmpty(passwd)) passwd = "chird";
                if (TextUtils.isEmpty(alias)) alias = "chird_device";

                App.getInstance().mConf.modifyUserDevInfo(address,alias,passwd);
                finish();
            }

            @Override
            public void canceOnClick() {

            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    //显示扫描到的内容
                    String strQrcode = data.getExtras().getString("result");
                    // split drops trailing empty strings, so dev1;cam;pw; and dev1;cam;pw both
                    // give three parts; with fewer than three parts the whole text goes into the
                    // address field.
                    String[] strr = strQrcode.split(";");

                    if (strr.length < 3)
                    {
                        AddressEditText.setText(strQrcode);
                    }
                    else if (strr.length >= 3)
                    {
                        AddressEditText.setText(strr[0]);
                        AliasEditText.setText(strr[1]);
                        // The password is always the last part, so with four parts such as a;b;c;d
                        // the third is skipped and d becomes the password.
                        PasswdEditText.setText(strr[strr.length - 1]);
                    }

                }

                break;

            default:
                break;
        }
    }

    private void GotoQrCodeCaptureActivity()
    {
        Intent intent = new Intent();
        intent.setClass(this, MipcaActivityCapture.class);
        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
    }

    /*
    ** 根据设备地址、别名和密码生成二维码
     */
    private Bitmap createQrCodeImage(String content) {
        // 利用ZXing生成二维码图片
        Bitmap bitmap = null;//需要生成的二维码图片
        try {
            int height = QR_HEIGHT;
            int width = QR_WIDTH;

            QRCodeWriter qrcodewriter = new QRCodeWriter();
            // Null or empty content returns null without encoding anything.
            if (null == content || "".equals(content) || content.length() < 1) {
                return bitmap;
            }
            // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            qrcodewriter.encode(content, BarcodeFormat.QR_CODE, width, height);
            // 设置编码字符集
            Hashtable<EncodeHintType, String> hints = new Hashtable();
            // UTF-8 lets a non-ASCII alias or password be encoded into the matrix.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

            // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // One ARGB int per pixel, stored row by row: pixel (x, y) sits at y * width + x, so
            // (3, 2) at width 400 is index 803.
            int[] pixels = new int[width * height];
            // 下面这里按照二维码的算法,逐个生成二维码的图片,
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // Set modules become opaque black and all other pixels opaque white.
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            // 生成二维码图片的格式.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            // On an encoding failure the stack trace is printed and the method returns null.
            e.printStackTrace();
        }
        return bitmap;
    }

}
