/*
 * Shows the outcome of a tip with a free text box and a vertical list of suggested texts. The flag
 * picks the success or the failure panel, and the list feeds an inner adapter whose rows, when
 * tapped, copy their text into the text box. The caller reads the final text through getContent.
 * The keyboard starts hidden, the window resizes when it appears, and dismiss closes it before the
 * dialog goes away.
 */
package com.obmevia.photo.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.widget.FlowLayout;
import com.obmevia.photo.widget.dialog.BaseDialog;

import java.util.List;

public class AwardResultDialog extends BaseDialog implements BaseDialog.OnBaseDialogItemClickListener {

    private EditText content;
    private FlowLayout flowlayout;
    private RecyclerView rv;
    private int flag;
    private List<String> list;
    /**
     * The list must not be null, because its size is read here before anything else uses it.
     */
    public AwardResultDialog(Context context,int flag,List<String> list) {
        super(context, R.layout.dialog_award_result, new int[]{
                R.id.award_dialog_ok
        });
        this.flag=flag;
        this.list=list;
        Log.e("size------", "AwardResultDialog: ---"+list.size() );

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOnBaseDialogItemClickListener(this);
        setwidth();

        LinearLayout successLL = (LinearLayout) findViewById(R.id.award_dialog_success);
        FrameLayout faildLL = (FrameLayout) findViewById(R.id.award_dialog_faild);

        content = (EditText) findViewById(R.id.award_dialog_result_et);
        flowlayout = (FlowLayout) findViewById(R.id.award_dialog_result_flowlayout);
        rv = (RecyclerView) findViewById(R.id.award_dialog_result_rv);
        // A vertical linear manager makes the suggestions render as a simple top-to-bottom list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(linearLayoutManager);


        // Only flag 1 shows the success panel; every other value, including 0 or negative numbers,
        // shows the failure panel.
        if(flag==1){
            successLL.setVisibility(View.VISIBLE);
            faildLL.setVisibility(View.GONE);

        }else {
            successLL.setVisibility(View.GONE);
            faildLL.setVisibility(View.VISIBLE);
        }

        ImageButton closeBtn = (ImageButton) findViewById(R.id.award_dialog_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        // The adapter keeps the same list reference, so the rows reflect the list's contents when
        // binding happens.
        MyAdapter myAdapter = new MyAdapter(list);
        rv.setAdapter(myAdapter);

    }
    @Override
    public void OnItemClick(BaseDialog dialog, View view) {

    }

    //软键盘默认隐藏，弹出时调整布局大小
    @Override
    public void show(){
        super.show();
        // Both flags are cleared so the text box can take focus and receive soft keyboard input
        // inside the dialog.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    @Override
    public void dismiss(){
        // Hiding the keyboard first uses the focused view's token while the window is still
        // attached.
        View view = getCurrentFocus();
        if (view instanceof TextView) {
            InputMethodManager mInputMethodManager=(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
        super.dismiss();
    }

    /**
     * Holds either the user's typing or the last suggestion tapped, whichever was set most
     * recently.
     */
    public String getContent(){

        return content.getText().toString();
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.Myholder>{

        List<String> mylist;

        public MyAdapter(List<String> mylist) {
            this.mylist = mylist;
            Log.e("size1----", "MyAdapter: "+mylist.size() );
        }

        @Override
        public Myholder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but without attaching lets the row take its layout params
            // from the RecyclerView.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_award_ry, parent, false);
            return new Myholder(view);
        }

        @Override
        public void onBindViewHolder(Myholder holder, int position) {
            holder.tv.setText(mylist.get(position));
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replaces the whole text box content with the row's text instead of
                    // appending, so tapping "A" and then "B" leaves only "B".
                    content.setText(((TextView)v).getText().toString());

                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows as an empty list and does not throw.
            return mylist==null?0:mylist.size();
        }

        class Myholder extends RecyclerView.ViewHolder{
            public TextView tv;
            public Myholder(View itemView) {
                super(itemView);
                tv = (TextView) itemView.findViewById(R.id.item_award_ry_tv);

            }
        }
    }
}
