/*
 * Shows a tipping dialog for one person that offers up to three preset amounts on buttons, plus a
 * free amount field. The constructor takes the balance as a double and the preset list; onCreate
 * writes the first three presets onto the buttons, makes the amount controls visible and starts
 * the "after tip" label at the full balance. A text watcher redraws that label as balance minus
 * the typed amount, and show and dismiss raise and hide the soft keyboard. Callers read the typed
 * amount through getAwardNum and a preset button's text through getMoney.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.model.RecXSBean;
import com.obmevia.photo.utils.FloatCalculator;
import com.obmevia.photo.widget.dialog.BaseDialog;
import com.obmevia.photo.widget.imageloader.QZImageLoader;

import java.util.List;

/**
 * 打赏对话框（备份）
 */
public class AwardDialog_BeiFen extends BaseDialog implements BaseDialog.OnBaseDialogItemClickListener {
    private static final String TAG = "AwardDialog";

    private ImageView head;
    private TextView name;
    private EditText othermoney;
    private TextView remain;
    private TextView remain_money;

    private TextView pay;
    private LinearLayout money_group;
    private TextView money1,money2,money3;


    private float tip = 0.0f;
    private String face = "";
    private String nick = "";
    /**
     * Always set to false in onCreate, and nothing in this class reads it.
     */
    boolean isVisitor=false;

    private RecXSBean bean;
    /**
     * Preset amounts; only the first three are shown, and a null or empty list leaves the buttons
     * with their layout text.
     */
    List<Double> ailist;
    public AwardDialog_BeiFen(Context context, RecXSBean bean, double tip, List<Double> ailist) {
        super(context, R.layout.dialog_award_beifen, new int[]{
                R.id.award_dialog_beifen_ok,R.id.award_dialog_pay,
                R.id.award_dialog_money1,R.id.award_dialog_money2,R.id.award_dialog_money3
        });
        this.bean = bean;
        // The balance is narrowed to float here, so every later subtraction works in float
        // precision.
        this.tip = (float) tip;
        this.ailist=ailist;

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
        remain = (TextView) findViewById(R.id.award_dialog_remain);
        othermoney = (EditText) findViewById(R.id.award_dialog_othermoney);
        remain_money = (TextView) findViewById(R.id.award_dialog_remain_money);

        pay= (TextView) findViewById(R.id.award_dialog_pay);
        money_group= (LinearLayout) findViewById(R.id.award_dialog_money_group);
        money2= (TextView) findViewById(R.id.award_dialog_money2);
        money3= (TextView) findViewById(R.id.award_dialog_money3);
        money1= (TextView) findViewById(R.id.award_dialog_money1);

        remain_money.setText("当前剩余赏金"+FloatCalculator.subtract(tip,0.0f));
        QZImageLoader.displayCircle(context, face.equals("")
                ? "http://pic.example/photos/" + bean.face
                : "http://pic.example/photos/" + face, head);
        name.setText(nick.equals("") ? bean.nick : nick);
        isVisitor=false;
        //有预设金额时显示在金额按钮上
        if(ailist!=null&&ailist.size()>0){
            // String.valueOf on a Double keeps a trailing ".0", so a preset of 5 is shown as
            // "赏5.0". A list of two fills only the first two buttons.
            money1.setText("赏"+String.valueOf(ailist.get(0)));
            if(ailist.size()>1){
                money2.setText("赏"+String.valueOf(ailist.get(1)));
            }
            if(ailist.size()>2){
                money3.setText("赏"+String.valueOf(ailist.get(2)));
            }

        }
        // The amount controls are made visible unconditionally on every create, whatever the
        // layout's default visibility is.
        money_group.setVisibility(View.VISIBLE);
        othermoney.setVisibility(View.VISIBLE);
        remain_money.setVisibility(View.VISIBLE);
        pay.setVisibility(View.VISIBLE);
        // Nothing is typed yet, so the remaining amount starts equal to the whole balance.
        remain.setText("赏后余额: " + FloatCalculator.subtract(tip, 0.0f));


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
                // The watcher is detached during its own handling and reattached afterwards,
                // keeping a single registration on the field.
                othermoney.removeTextChangedListener(this);
                if (!TextUtils.isEmpty(editable.toString())) {
                    String money=editable.toString();
                    // A lone "." is turned into "0." so Float.parseFloat gets a number; an empty
                    // field leaves the remaining label unchanged.
                    if(money.equals(".")){
                        money="0"+money;
                    }
                    float num = Float.parseFloat(money);
                    remain.setText("赏后余额: " + FloatCalculator.subtract(tip, num));
                }
                othermoney.addTextChangedListener(this);
            }
        };

        othermoney.addTextChangedListener(myWatcher);
    }
    @Override
    public void show(){
        super.show();
        // Clearing this flag lets the amount field receive soft keyboard input, and the input mode
        // shows the keyboard right away.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void dismiss(){
        // The keyboard is closed through the focused view's token while the window still exists.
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

    public String getAwardNum() {
        return othermoney.getText().toString();
    }

    /**
     * Returns the trimmed text of preset button 1, 2 or 3, including the "赏" prefix once a preset
     * was written to it; any other index returns "0".
     */
    public String getMoney( int i){
        String temp="0";
        switch (i) {
            case 1:
                temp=money1.getText().toString().trim();
                break;
            case 2:
                temp=money2.getText().toString().trim();
                break;
            case 3:
                temp=money3.getText().toString().trim();
                break;
        }
        return temp;
    }

}
