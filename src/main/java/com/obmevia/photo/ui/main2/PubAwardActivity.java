/*
 * Hosts a PubImgTxtFragment in R.id.content, built from the perm, uid, from and nick intent
 * extras, where perm and from default to 1 and uid defaults to 0.
 */
package com.obmevia.photo.ui.main2;

import android.os.Bundle;

import com.obmevia.photo.R;
import com.obmevia.photo.ui.base.BaseActivity;

public class PubAwardActivity extends BaseActivity {
    private PubImgTxtFragment pubImgTxtFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pub_award);

        int perm = getIntent().getIntExtra("perm",1);
        int uid = getIntent().getIntExtra("uid",0);
        int from = getIntent().getIntExtra("from",1);
        String nick = getIntent().getStringExtra("nick");
        // A new fragment is built on every onCreate, but it is added only on first creation; after
        // recreation the fragment manager restores the earlier fragment instead.
        pubImgTxtFragment = PubImgTxtFragment.newInstance(perm,uid,nick,from);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, pubImgTxtFragment).commit();
        }
    }
}
