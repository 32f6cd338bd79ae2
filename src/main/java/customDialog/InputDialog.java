/*
 * Shows a dialog with one editable field and passes the entered text back through a callback.
 * createDialog inflates a new layout and hides the title when it is empty. It sets the label and
 * the default text only when they are non-empty, and can cap the input length. Confirm hands the
 * current text to ConfirmOnClick and Cancel calls CancelOnClick; each then dismisses the dialog.
 */
package customDialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybenia.R;

import utils.ClearEditText;

public class InputDialog {

    private Context context;
    private Dialog mAlertDialog;
    private CallBack myCallBack = null;// 回调函数
    public InputDialog(Context context, CallBack myDialogClickListener) {
        this.context = context;
        this.myCallBack = myDialogClickListener;
    }
    private TextView TitleTextView;

    private ClearEditText ContentEditText;
    private TextView ContentTextView;
    private TextView CancelTextView,ConfirmTextView;

    public void createDialog(Context context, String Title, String ContentTitle,String DefaultContent,int len) {
        this.context = context;
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate( R.layout.dialog_input,null);
        mAlertDialog = new Dialog(context, R.style.TranslucentUnfullwidthWinStyle);
        mAlertDialog.setContentView(view);

        TitleTextView = (TextView) view.findViewById(R.id.TitleTextView);
        ContentTextView = (TextView) view.findViewById(R.id.ContentTextView);
        ContentEditText = (ClearEditText) view.findViewById(R.id.ContentEditText);
        
        CancelTextView = (TextView) view.findViewById(R.id.CancelTextView);
        ConfirmTextView = (TextView) view.findViewById(R.id.ConfirmTextView);

        if(!TextUtils.isEmpty(Title)) {
        	TitleTextView.setText(Title);
        } else {
            TitleTextView.setVisibility(View.GONE);
        }
        // Unlike the title, an empty label is not hidden; the view keeps whatever text the layout
        // gives it.
        if(!TextUtils.isEmpty(ContentTitle)) {
        	ContentTextView.setText(ContentTitle);
        }
        if(!TextUtils.isEmpty(DefaultContent))
        {
        	ContentEditText.setText(DefaultContent);
        }
        // A len of zero or less leaves the field without a limit. For example, len 8 stops typing
        // past 8 characters.
        if(len >0)
        {
            ContentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len) });
        }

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
                    	// The text is passed exactly as typed, untrimmed and possibly empty, so
                    	// the callback has to do its own checks.
                    	myCallBack.ConfirmOnClick(ContentEditText.getText().toString());
                    }
                    // Each button dismisses the dialog after its callback; taps on any other view
                    // would leave it open.
                    mAlertDialog.dismiss();
                    break;
                case R.id.CancelTextView:
                    if(myCallBack != null) {
                    	myCallBack.CancelOnClick();
                    }
                    mAlertDialog.dismiss();
                    break;
            }
        }
    }

    public interface CallBack
    {
    	public  void ConfirmOnClick(String value);
    	public  void CancelOnClick();
    }
}
