/*
 * Shows one picture, named by the "fileName" extra, in a zoomable view with buttons to act on it.
 * Confirm writes the view's current bitmap back over the same file as a JPEG and returns result 1.
 * Delete removes the file and also returns 1, so the caller reloads its lists. Cancel returns 0.
 * Collect copies the file into the system image store, share hands it to a chooser, and refresh
 * resets the zoom. The decoded bitmap is held for the screen's lifetime and recycled in onDestroy.
 */
package com.brisaRa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sybenia.R;

import customDialog.WarningDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import utils.FileUtils;

public class PhotoAlbum extends Activity
{
    private ZoomImageView zoomImageView;
    private TextView confirmButton;
    private TextView collectButton;
    private TextView refreshButton;
    private TextView shareButton;
    private TextView delectButton;
    private TextView cancelButton;

    private String fileName=null;
    private Bitmap mBitmap=null;
    private FileUtils mFileUtils = new FileUtils();

    private WarningDialog WarmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_file_photoalbum);
        fileName=getIntent().getStringExtra("fileName");
        // decodeFile returns null for a missing or undecodable file, and the null is passed on to
        // the zoom view.
        mBitmap  = BitmapFactory.decodeFile(fileName);
        WarmDialog = new WarningDialog(getBaseContext());
        getViewId();
        ButtonOnClickListener();
    }
    private String newFileName=null;

    private void getViewId()
    {
        confirmButton=(TextView)findViewById(R.id.confirmButton);
        collectButton=(TextView)findViewById(R.id.collectButton);
        refreshButton=(TextView)findViewById(R.id.refreshButton);
        delectButton=(TextView)findViewById(R.id.delectButton);
        cancelButton=(TextView)findViewById(R.id.cancelButton);
        shareButton=(TextView)findViewById(R.id.shareButton);

        zoomImageView=(ZoomImageView)findViewById(R.id.zoom_image_view);
        zoomImageView.setImageBitmap(mBitmap);
    }

    private void ButtonOnClickListener()
    {
        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Saves whatever bitmap the zoom view returns. The result is set to 1 even when
                // there is none or the save fails.
                Bitmap bitmap = zoomImageView.getBitmap();
                if(bitmap!=null)
                {
                    SaveBitmap(fileName,bitmap);
                }
                setResult(1,new Intent());
                finish();
            }
        });
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImageToSystemAlbum(getBaseContext(),fileName);
                WarmDialog.createDialog(PhotoAlbum.this,null,"Save photos to the system successful",null,null,2000);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage(fileName);
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only resets the view; the file is left unchanged.
                zoomImageView.resetImage();
            }
        });
        delectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFileUtils.deleteFile(fileName);
                setResult(1,new Intent());
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(0,new Intent());
                finish();
            }
        });

    }

    public void shareImage(String fileName)
    {
        if(!TextUtils.isEmpty(fileName)) {
            File file = new File(fileName);
            Uri uri;
            // From API 24 a content URI comes from the FileProvider registered under the app_name
            // string. Below that a plain file URI is used.
            if (Build.VERSION.SDK_INT > 23) {
                uri=FileProvider.getUriForFile(this, getString(R.string.app_name), file);
            } else {
                uri = Uri.fromFile(file);
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/*");
            // Uses request code 15; no result handler is defined in this class.
            startActivityForResult(Intent.createChooser(shareIntent, "share to"), 15);
        }
    }

    public static void saveImageToSystemAlbum(Context context, String fileName)
    {
        try {
            // insertImage copies the file into the media store. A missing file is only logged, and
            // the broadcast below is still sent.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),fileName, null, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://*")));
    }

    public int SaveBitmap( String filename,Bitmap bitmap)
    {
        File file=new File(filename);
        try {
            // createNewFile returns false without throwing when the file exists. The output stream
            // then truncates it, so the old picture is overwritten.
            file.createNewFile();
        } catch (IOException e) {
            return -1;
        }
        FileOutputStream fOut=null;
        try {
            fOut = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
        // Always encodes JPEG at quality 100, whatever the file's extension.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        // Returns 0 on success and -1 on any I/O failure at any step; the return value is not read
        // by the confirm handler.
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the bitmap decoded in onCreate, which the zoom view was given at start.
        if(mBitmap!=null)mBitmap.recycle();
    }


}
