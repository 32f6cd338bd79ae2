/*
 * Shows a two-button confirmation dialog and reports the user's choice to a callback supplied at
 * construction. createDialog inflates a fresh layout on each call and hides the title or message
 * when it is empty. It then shows the dialog and attaches a listener to both buttons.
 * ButtonListener calls confirmOnClick or canceOnClick according to the tapped view, then dismisses
 * the dialog.
 */
package customDialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybenia.R;

public class ConfirmDialog {

    private Context context;
    private Dialog mAlertDialog;
    private CallBack myCallBack = null;// 回调函数
    /**
     * The callback may be null; in that case taps only dismiss the dialog.
     */
    public ConfirmDialog(Context context, CallBack myDialogClickListener) {
        this.context = context;
        this.myCallBack = myDialogClickListener;
    }
    private TextView TitleTextView;
    private TextView ContentTextView0;

    private TextView CancelTextView,ConfirmTextView;

    /**
     * The context passed here replaces the one from the constructor. Each call builds a new Dialog
     * and overwrites mAlertDialog, so a later dismiss reaches only the newest dialog.
     */
    public void createDialog(Context context, String Title, String Content) {
        this.context = context;
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate( R.layout.dialog_confirm,null);
        mAlertDialog = new Dialog(context, R.style.TranslucentUnfullwidthWinStyle);
        mAlertDialog.setContentView(view);

        TitleTextView = (TextView) view.findViewById(R.id.TitleTextView);
        ContentTextView0 = (TextView) view.findViewById(R.id.ContentTextView0);

        CancelTextView = (TextView) view.findViewById(R.id.CancelTextView);
        ConfirmTextView = (TextView) view.findViewById(R.id.ConfirmTextView);

        if(!TextUtils.isEmpty(Title)) {
        	TitleTextView.setText(Title);
        } else {
            TitleTextView.setVisibility(View.GONE);
        }
        
        if(!TextUtils.isEmpty(Content)) {
        	ContentTextView0.setText(Content);
        } else {
        	ContentTextView0.setVisibility(View.GONE);
        }

        // Touches outside the window do not close the dialog, so the user has to tap a button.
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
        CancelTextView.setOnClickListener(new ButtonListener());
        ConfirmTextView.setOnClickListener(new ButtonListener());
    }

    class ButtonListener implements View.OnClickListener{
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ConfirmTextView:
                    if (myCallBack != null){
                    	myCallBack.confirmOnClick();
                    }
                    break;
                case R.id.CancelTextView:
                    if(myCallBack != null) {
                    	myCallBack.canceOnClick();
                    }
                    break;
            }
            // Dismissal comes after the callback for either button, so the callback runs while the
            // dialog is still showing.
            mAlertDialog.dismiss();
        }
    }
    public interface CallBack
    {
    	public  void confirmOnClick();
    	public void canceOnClick();
    }
}
