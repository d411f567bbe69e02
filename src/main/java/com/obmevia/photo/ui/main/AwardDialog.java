/*
 * Shows a tipping dialog for one person, with a picture, a name, an amount field and live balance
 * labels. The balance passed in as tip is the upper limit for the plus button, and every change to
 * the amount redraws the "after tip" label as tip minus the amount. The minus and plus buttons
 * step the amount by one and write it back as two-decimal text, and the text watcher catches both
 * these writes and typed input. show forces the soft keyboard up and dismiss hides it first; the
 * entered text is read back through getAwardNum.
 */
package com.obmevia.photo.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.model.RecXSBean;
import com.obmevia.photo.utils.FloatCalculator;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.dialog.BaseDialog;
import com.obmevia.photo.widget.imageloader.QZImageLoader;

import java.text.DecimalFormat;

public class AwardDialog extends BaseDialog implements BaseDialog.OnBaseDialogItemClickListener {
    private static final String TAG = "AwardDialog";

    private ImageView head;
    private TextView name;
    private EditText numEt;
    private TextView remain;
    private TextView remain_money;
    private FrameLayout minusBtn;
    private FrameLayout plusBtn;

    private String face = "";
    private String nick = "";
    /**
     * The account balance. It feeds the balance label, is the ceiling for the plus button and is
     * the base every remaining amount is subtracted from.
     */
    private float tip ;

    private RecXSBean bean;

    public AwardDialog(Context context, RecXSBean bean,float tip) {
        super(context, R.layout.dialog_award, new int[]{
                R.id.award_dialog_ok,R.id.award_dialog_pay
        });
        this.bean = bean;
        this.tip = tip;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOnBaseDialogItemClickListener(this);
        setwidth();

        head = (ImageView) findViewById(R.id.award_dialog_head);
        name = (TextView) findViewById(R.id.award_dialog_name);
        minusBtn = (FrameLayout) findViewById(R.id.award_dialog_minus);
        plusBtn = (FrameLayout) findViewById(R.id.award_dialog_plus);
        numEt = (EditText) findViewById(R.id.award_dialog_et);
        remain = (TextView) findViewById(R.id.award_dialog_remain);
        remain_money = (TextView) findViewById(R.id.award_dialog_remain_money);

        // A face set through setFace before the dialog is created wins over the bean's face; the
        // empty default picks the bean, and nick is chosen the same way.
        QZImageLoader.displayCircle(context, face.equals("")
                ? "http://pic.example/photos/" + bean.face
                : "http://pic.example/photos/" + face, head);
        name.setText(nick.equals("") ? bean.nick : nick);
        // Subtracting zero formats the balance through the same helper used for the remaining
        // amount, so both labels show numbers the same way.
        remain_money.setText("账户余额: " + FloatCalculator.subtract(tip, 0.0f));
        minusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numStr = numEt.getText().toString();
                // An empty field counts as zero, so the first minus press yields "0.00" instead of
                // a parse error.
                if (StringUtils.isEmpty(numStr)) {
                    numStr = "0";
                }
                float num = Float.parseFloat(numStr);
                num--;
                // Clamps at zero: "0.50" becomes -0.5 after the decrement and is shown as "0.00",
                // with the remaining amount equal to the full balance.
                if (num < 0) {
                    num = 0;
                }
                //保留两位小数
                DecimalFormat decimalFormat=new DecimalFormat("0.00");
                numStr=decimalFormat.format(num);
                numEt.setText(numStr);
                remain.setText("赏后余额: " + FloatCalculator.subtract(tip, num));
            }
        });
        plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numStr = numEt.getText().toString();
                if (StringUtils.isEmpty(numStr)) {
                    numStr = "0";
                }
                float num = Float.parseFloat(numStr);
                num++;
                // Clamps at the balance: with tip 3.2 and "2.50" in the field, 3.5 is cut to 3.2
                // and shown as "3.20".
                if (num > tip) {
                    num = tip;
                }
                DecimalFormat decimalFormat=new DecimalFormat("0.00");
                numStr=decimalFormat.format(num);
                numEt.setText(numStr);
                remain.setText("赏后余额: " + FloatCalculator.subtract(tip, num));
            }
        });

        ImageButton closeBtn = (ImageButton) findViewById(R.id.award_dialog_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        TextWatcher myWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher is detached while it handles the text and reattached at the end, so
                // it stays registered exactly once after every edit.
                numEt.removeTextChangedListener(this);
                if (!TextUtils.isEmpty(editable.toString())) {
                    String money=editable.toString();
                    //只输入"."时补零，变为"0."
                    if(money.equals(".")){
                        money="0"+money;
                    }
                    float num = Float.parseFloat(money);
                    remain.setText("赏后余额: " + FloatCalculator.subtract(tip, num));
                }
                numEt.addTextChangedListener(this);
            }
        };

        numEt.addTextChangedListener(myWatcher);
    }
    @Override
    public void show(){
        super.show();
        // Clearing this flag lets the amount field take input from the soft keyboard, and the
        // input mode then asks for the keyboard to be shown at once.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void dismiss(){
        // The keyboard is hidden through the focused view's window token before the window goes
        // away.
        View view = getCurrentFocus();
        if (view instanceof TextView) {
            InputMethodManager mInputMethodManager=(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
        super.dismiss();
    }

    @Override
    public void OnItemClick(BaseDialog dialog, View view) {

    }

    /**
     * Returns the field text as it stands: possibly empty, typed by hand, or in the "0.00" form
     * written by the buttons.
     */
    public String getAwardNum() {
        return numEt.getText().toString();
    }

}
