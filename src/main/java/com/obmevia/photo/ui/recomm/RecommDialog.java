/*
 * Shows 24 placeholder entries in a four-column grid of checkable cells and recolours its button
 * to match the selection. While at least one cell is ticked the button is green; once the last one
 * is cleared it turns gray. Pressing the button only shows a toast. The back key is logged and
 * kept from the default dialog handling.
 */
package com.obmevia.photo.ui.recomm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.obmevia.photo.R;

import java.util.ArrayList;

public class RecommDialog extends AlertDialog {
    private RecyclerView rv;
    private Button mbtn;
    public RecommDialog(Context context) {
        super(context);
    }

    protected RecommDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected RecommDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recomm);
        rv = (RecyclerView) findViewById(R.id.recomm_ry);
        // Placeholder content: "数据0" to "数据23". The adapter uses only the count to make the rows.
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            list.add("数据"+i);
        }
        RecommAdapter recommAdapter = new RecommAdapter(getContext(), list);
        rv.setAdapter(recommAdapter);
        rv.setLayoutManager(new GridLayoutManager(getContext(),4));
        // Adds a GridDivider decoration built with the value 15 and the head_white colour
        // resource.
        rv.addItemDecoration(new GridDivider(getContext(),15,getContext().getResources().getColor(R.color.head_white)));
        mbtn = (Button) findViewById(R.id.recomm_btn);
        mbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "点击我了", Toast.LENGTH_SHORT).show();
            }
        });
        // The adapter calls this on every cell click, so the button colour follows the current
        // selection count. For example, ticking one cell gives green, and unticking it again gives
        // gray.
        recommAdapter.setOnRecommListener(new RecommAdapter.OnRecommListener() {

            @Override
            public void onitemChangeListener(boolean isSeleted) {
                if(isSeleted){
                    mbtn.setBackgroundColor(getContext().getResources().getColor(R.color.btnGreen));
                }else{
                    mbtn.setBackgroundColor(getContext().getResources().getColor(R.color.normal_gray_pressed_white));
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode==KeyEvent.KEYCODE_BACK) {
            Log.e("recomm", "onKeyDown:  back");
            // Returning false without calling super skips the dialog's own back-key handling, so
            // back presses only produce the log line.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
