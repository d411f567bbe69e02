/*
 * Lets the user pick who can see a post: everyone, or friends chosen in ChooseFriendActivity. It
 * starts from the perm and users passed in and keeps perm and follows as the working choice. Done
 * returns both with RESULT_OK, while the return button finishes with no result. A picker result
 * sets perm by count: none gives 1, one friend gives 4, more than one gives 3.
 */
package com.obmevia.photo.ui.pub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.model.Follow;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;

import java.util.ArrayList;

public class VisibleSetActivity extends BaseActivity {

    private TopBar topBar;
    private RelativeLayout visibleSetAllBtn, visibleSetFriendsBtn;
    private ImageView visibleSetAllSelectIv;

    /**
     * Defaults to 1, the everyone choice.
     */
    private int perm=1;

    private ArrayList<Follow> follows;
    private TextView friendTv;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visible_set);
        mContext=this;

        // follows is null when the caller passed no users; perm 3 or 4 here expects a nonempty
        // list.
        perm=getIntent().getIntExtra("perm",1);
        follows=getIntent().getParcelableArrayListExtra("users");

        topBar=(TopBar)this.findViewById(R.id.top_bar);
        topBar.setTbListener(new SimpleTBListener(){
            @Override
            public void onRetBtnClick() {
                VisibleSetActivity.this.finish();
            }

            @Override
            public void onDoneBtnClick() {
                Intent i=new Intent();
                i.putExtra("perm",perm);
                // users is left out when the list is null or empty, so the caller then reads null.
                if(follows!=null)
                    if(follows.size()>0)
                        i.putParcelableArrayListExtra("users",follows);
                VisibleSetActivity.this.setResult(RESULT_OK,i);
                VisibleSetActivity.this.finish();
            }
        });
        visibleSetAllBtn=(RelativeLayout)this.findViewById(R.id.visible_set_all);
        visibleSetAllSelectIv=(ImageView)this.findViewById(R.id.visible_set_all_select_btn);
        visibleSetAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing everyone resets only perm and the icon; follows and the friend label
                // stay, and done still returns the list.
                if (perm!=1){
                    perm=1;
                    visibleSetAllSelectIv.setImageResource(R.drawable.select_circle_s);
                }
            }
        });
        visibleSetFriendsBtn=(RelativeLayout)this.findViewById(R.id.visible_set_friends);
        visibleSetFriendsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,ChooseFriendActivity.class);
                // Hands the current friends to the picker only when there are any.
                if (follows!=null&&follows.size()>0){
                    intent.putParcelableArrayListExtra("users", follows);
                }
                startActivityForResult(intent,1);
            }
        });
        friendTv=(TextView)this.findViewById(R.id.item_right_txt);
        // One icon marks perm 1 and the other marks perms 3 and 4; 3 and 4 also fill the friend
        // label from follows.
        if (perm==1){
            visibleSetAllSelectIv.setImageResource(R.drawable.select_circle_s);
        }else if (perm==4){
            visibleSetAllSelectIv.setImageResource(R.drawable.select_circle_n);
            friendTv.setText(follows.get(0).nick);
        }else if (perm==3){
            visibleSetAllSelectIv.setImageResource(R.drawable.select_circle_n);
            friendTv.setText(follows.get(0).nick+"等"+follows.size()+"个好友");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode==RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data!=null){
                         // The picker answers under the key list, not the users key used between
                         // the other screens.
                         follows=data.getParcelableArrayListExtra("list");
                        // For example, one friend gives perm 4 with that nick, and five friends
                        // give perm 3 with the first nick and 5.
                        if (follows!=null&&follows.size()!=0){
                            if (follows.size()==1){
                                perm=4;
                                friendTv.setText(follows.get(0).nick);
                                visibleSetAllSelectIv.setImageResource(R.drawable.select_circle_n);
                            }else{
                                perm=3;
                                friendTv.setText(follows.get(0).nick+"等"+follows.size()+"个好友");
                                visibleSetAllSelectIv.setImageResource(R.drawable.select_circle_n);
                            }
                        }else{
                            // An empty or missing pick falls back to everyone; follows keeps that
                            // empty or null value, which done then leaves out.
                            perm=1;
                            visibleSetAllSelectIv.setImageResource(R.drawable.select_circle_s);
                        }
                    }
                    break;
            }
        }
    }
}
