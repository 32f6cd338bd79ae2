/*
 * Shows up to thirteen tappable choices parsed from a comma-separated string and reports which one
 * was picked. createDialog splits Content on commas, fills the text views in order and hides the
 * unused ones. It then attaches one listener to every option and to the back view. ButtonListener
 * maps the tapped view's id to its index and reads that option's text. It calls OnClick(index,
 * text) only when the text is non-empty, while Back calls canceOnClick. Every tap then dismisses
 * the dialog.
 */
package customDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybenia.R;

public class OptionDialog {

    private Context context;
    private Dialog mAlertDialog;
    private CallBack myCallBack = null;// 回调函数
    public OptionDialog(Context context, CallBack myDialogClickListener) {
        this.context = context;
        this.myCallBack = myDialogClickListener;
    }
    private TextView TitleTextView;
    /**
     * There are thirteen slots, one for each ContentTextView0 to ContentTextView12 id in the
     * layout, and each array index equals the number in its id.
     */
    private TextView[] ContentTextView = new TextView[13];
    private LinearLayout OneButtonLayout;
    private LinearLayout DoubleButtonLayout;

    private TextView BackTextView;

    private Handler TimeHandler;
    private Runnable TimeRunnable;
    public void createDialog(Context context, String Title, String Content) {
        this.context = context;
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate( R.layout.dialog_option,null);
        mAlertDialog = new Dialog(context, R.style.TranslucentUnfullwidthWinStyle);
        mAlertDialog.setContentView(view);

        TitleTextView = (TextView) view.findViewById(R.id.TitleTextView);
        ContentTextView[0] = (TextView) view.findViewById(R.id.ContentTextView0);
        ContentTextView[1] = (TextView) view.findViewById(R.id.ContentTextView1);
        ContentTextView[2] = (TextView) view.findViewById(R.id.ContentTextView2);
        ContentTextView[3] = (TextView) view.findViewById(R.id.ContentTextView3);
        ContentTextView[4] = (TextView) view.findViewById(R.id.ContentTextView4);
        ContentTextView[5] = (TextView) view.findViewById(R.id.ContentTextView5);
        ContentTextView[6] = (TextView) view.findViewById(R.id.ContentTextView6);
        ContentTextView[7] = (TextView) view.findViewById(R.id.ContentTextView7);
        ContentTextView[8] = (TextView) view.findViewById(R.id.ContentTextView8);
        ContentTextView[9] = (TextView) view.findViewById(R.id.ContentTextView9);
        ContentTextView[10] = (TextView) view.findViewById(R.id.ContentTextView10);
        ContentTextView[11] = (TextView) view.findViewById(R.id.ContentTextView11);
        ContentTextView[12] = (TextView) view.findViewById(R.id.ContentTextView12);

        BackTextView = (TextView) view.findViewById(R.id.BackTextView);

        if(!TextUtils.isEmpty(Title)) {
        	TitleTextView.setText(Title);
        } else {
            TitleTextView.setVisibility(View.GONE);
        }
        int Cnt = 0;
        // String.split drops trailing empty pieces. "A,B," gives 2 options, while "A,,B" gives 3
        // options with an empty middle one, and "" gives one empty option.
        String[] options = Content.split(",");
        for (String s : options) {
            ContentTextView[Cnt++].setText(s);
        }
        // Hides the slots from 12 down to Cnt. With "A,B", Cnt is 2, so slots 2 through 12 are
        // hidden and slots 0 and 1 stay visible.
        for(int i = 12; i >= Cnt;i--)
        {
	        ContentTextView[i].setVisibility(View.GONE);
        }

        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
        BackTextView.setOnClickListener(new ButtonListener());
        // Listeners go on all thirteen views, but the hidden ones cannot receive taps.
        for(int i = 0;i < 13;i++)
        {
            ContentTextView[i].setOnClickListener(new ButtonListener());
        }
    }

    class ButtonListener implements View.OnClickListener{
        public void onClick(View v) {
        	// These values mean no option was matched, as happens for the back view, so OnClick is
        	// skipped below.
        	int cnt = -1;
        	String value = null;
            switch (v.getId()) {
                case R.id.ContentTextView0:
                	cnt = 0;
                	value = ContentTextView[cnt].getText().toString();
                    break;
                case R.id.ContentTextView1:
                	cnt = 1;
                	value = ContentTextView[cnt].getText().toString();
                    break;
                case R.id.ContentTextView2:
                	cnt = 2;
                	value = ContentTextView[cnt].getText().toString();
                    break;
                case R.id.ContentTextView3:
                	cnt = 3;
                	value = ContentTextView[cnt].getText().toString();
                    break;
                case R.id.ContentTextView4:
                	cnt = 4;
                	value = ContentTextView[cnt].getText().toString();
                    break;
                case R.id.ContentTextView5:
                	cnt = 5;
                	value = ContentTextView[cnt].getText().toString();
                    break;
                case R.id.ContentTextView6:
                	cnt = 6;
                	value = ContentTextView[cnt].getText().toString();

                    break;
                case R.id.ContentTextView7:
                	cnt = 7;
                	value = ContentTextView[cnt].getText().toString();

                    break;
                case R.id.ContentTextView8:
                	cnt = 8;
                	value = ContentTextView[cnt].getText().toString();

                    break;
                case R.id.ContentTextView9:
                	cnt = 9;
                	value = ContentTextView[cnt].getText().toString();

                    break;
                case R.id.ContentTextView10:
                	cnt = 10;
                	value = ContentTextView[cnt].getText().toString();

                    break;
                case R.id.ContentTextView11:
                	cnt = 11;
                	value = ContentTextView[cnt].getText().toString();
                    break;
                case R.id.ContentTextView12:
                	cnt = 12;
                	value = ContentTextView[cnt].getText().toString();
                    break;
                case R.id.BackTextView:
                    if(myCallBack != null){
                        myCallBack.canceOnClick();
                    }
                    break;
            }
            // An option with empty text, like the middle one in "A,,B", is not reported, although
            // the dialog still closes.
            if (!TextUtils.isEmpty(value) && cnt >= 0) {
                if(myCallBack != null) {
                    myCallBack.OnClick(cnt, value);
                }
            }
            // Every tap closes the dialog, whether or not a callback fired.
            mAlertDialog.dismiss();
        }
    }

    public interface CallBack
    {
    	public  void canceOnClick();
    	/**
    	 * The index is the option's position in the comma-separated list, counting from 0.
    	 */
    	public  void OnClick(int index,String value);
    }
}
