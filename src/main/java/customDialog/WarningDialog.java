/*
 * Shows a notice with an optional title and up to three message lines. It stays up until its back
 * view is tapped or, when displaytime is non-zero, closes itself after that many milliseconds with
 * the back view hidden. Each createDialog call builds a new Dialog on the context it is given,
 * which replaces the one stored by the constructor.
 */
package customDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybenia.R;

public class WarningDialog {

    private Context context;
    private Dialog mAlertDialog;
    public WarningDialog(Context context) {
        this.context = context;
    }
    private TextView dialogTitleTv;
    private TextView contentTv;
    private ImageView contentIv;
    private Button sureButton;
    private Button cancelButton;
    private TextView TitleTextView;
    private TextView ContentTextView0;
    private TextView ContentTextView1;
    private TextView ContentTextView2;
    private LinearLayout OneButtonLayout;
    private LinearLayout DoubleButtonLayout;
    private Button SureButtom;
    private TextView BackTextView;
    private MyDialogClickListener myDialogClickListener;
    private Handler TimeHandler;
    private Runnable TimeRunnable;
    public void createDialog(Context context, String Title, String Content0,String Content1,String Content2,int displaytime) {
        this.context = context;
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate( R.layout.dialog_warning,null);
        mAlertDialog = new Dialog(context, R.style.TranslucentUnfullwidthWinStyle);
        mAlertDialog.setContentView(view);

        TitleTextView = (TextView) view.findViewById(R.id.TitleTextView);
        ContentTextView0 = (TextView) view.findViewById(R.id.ContentTextView0);
        ContentTextView1 = (TextView) view.findViewById(R.id.ContentTextView1);
        ContentTextView2 = (TextView) view.findViewById(R.id.ContentTextView2);

        BackTextView = (TextView) view.findViewById(R.id.BackTextView);
        // Any non-zero value starts a timer. For example, 1500 closes the dialog 1.5 s later on
        // the Handler of the calling thread, and the back view is hidden so the timer is the way
        // it closes.
        if(displaytime != 0) {
            TimeHandler = new Handler();
            TimeRunnable = new Runnable() {
                @Override
                public void run() {
                    mAlertDialog.dismiss();
                }
            };
            // The delay is counted from here, just before show() is called, rather than from when
            // the dialog appears.
            TimeHandler.postDelayed(TimeRunnable,displaytime);
            BackTextView.setVisibility(View.GONE);
        }

        // Each null or empty part is hidden. A call with only Content0, like the one in
        // StaSettingActivity, shows a single line.
        if(!TextUtils.isEmpty(Title)) {
        	TitleTextView.setText(Title);
        } else {
        	TitleTextView.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(Content0)) {
        	ContentTextView0.setText(Content0);
        } else {
            ContentTextView0.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(Content1)) {
            ContentTextView1.setText(Content1);
        } else {
            ContentTextView1.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(Content2)) {
            ContentTextView2.setText(Content2);
        } else {
            ContentTextView2.setVisibility(View.GONE);
        }

        // Touches outside the window are ignored, so only the back view or the timer closes the
        // dialog.
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
        BackTextView.setOnClickListener(new ButtonListener());
    }

    class ButtonListener implements View.OnClickListener{
        public void onClick(View v) {
            switch (v.getId()) {
                // Only the back view gets this listener, so this is the only case that fires.
                case R.id.BackTextView:
                    mAlertDialog.dismiss();
                    break;
            }
        }
    }

    public interface MyDialogClickListener
    {
    	public  void onclick(int which);
    }

    public static final int SURE_BUTTON = 1;
    public static final int CANCEL_BUTTON = 0;
}
