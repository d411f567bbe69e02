/*
 * Hosts the login and register screens as two fragments in one container and switches between them
 * with tab buttons whose triangle icons mark the active one. defaultFragment runs at creation. It
 * reuses any fragments the FragmentManager already holds under their class-name tags, shows the
 * login fragment and hides the register one. Later clicks go through switchContent, which hides
 * curFragment and then adds or shows the target, so both fragments stay alive while hidden.
 * curFragment must point at the visible fragment for this hide-then-show step to work.
 */
package com.obmevia.photo.ui.mine.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obmevia.photo.R;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.utils.ScreenUtil;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;

public class LoginActivity extends BaseActivity {
    Fragment curFragment;
    LoginFragment loginFragment;
    RegisterFragment registerFragment;
    private ImageView loginIcon;
    private ImageView registerIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.transluteStateBar(this);
        ScreenUtil.fullScreenWithStatusBar(this);
        isUseBaseUi=false;
        setContentView(R.layout.activity_login);
        TopBar topBar=findViewById(R.id.top_bar);
        FrameLayout.LayoutParams topBarLps=(FrameLayout.LayoutParams)topBar.getLayoutParams();
        // The layout is drawn full screen under the translucent status bar, so the top bar is
        // pushed down by the status bar height to sit below it.
        topBarLps.topMargin= ScreenUtil.getStatusBarHeight(this);
        topBar.setLayoutParams(topBarLps);
        topBar.setTbListener(new SimpleTBListener(){
            @Override
            public void onRetBtnClick() {
                finish();
            }
        });
        LinearLayout loginBtn=findViewById(R.id.login_btn);
        loginIcon=findViewById(R.id.login_btn_triangle);
        LinearLayout registerBtn=findViewById(R.id.register_btn);
        registerIcon=findViewById(R.id.register_btn_triangle);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginIcon.setVisibility(View.VISIBLE);
                registerIcon.setVisibility(View.INVISIBLE);
                // loginFragment is not null here because defaultFragment created or found it
                // during onCreate.
                switchContent(loginFragment);
            }
        });
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The register fragment is created only on first use, unless defaultFragment
                // already recovered one by its tag.
                if(registerFragment==null){
                    registerFragment=RegisterFragment.newInstance();
                }
                registerIcon.setVisibility(View.VISIBLE);
                loginIcon.setVisibility(View.INVISIBLE);
                switchContent(registerFragment);

            }
        });
        defaultFragment();
    }

    private void defaultFragment(){
        FragmentManager fm = getSupportFragmentManager();
        if(loginFragment==null){
            // Lookups use the class name as the tag, the same tag that the add below and
            // switchContent use, so fragments the FragmentManager restored after a recreation are
            // reused instead of being added twice.
            loginFragment =(LoginFragment) fm.findFragmentByTag(LoginFragment.class.getName());
        }
        if(registerFragment==null){
            registerFragment =(RegisterFragment) fm.findFragmentByTag(RegisterFragment.class.getName());
        }
        if(loginFragment==null){
            loginFragment =LoginFragment.newInstance();
        }
        FragmentTransaction transaction = fm.beginTransaction();
        if(!loginFragment.isAdded()){
            transaction.add(R.id.fragment_content, loginFragment, LoginFragment.class.getName());
        }else{
            transaction.show(loginFragment);
        }
        if(registerFragment!=null && registerFragment.isAdded()){
            transaction.hide(registerFragment);
        }
        transaction.commit();
        // Setting curFragment here lets the first switchContent call hide the login fragment.
        curFragment=loginFragment;
        loginIcon.setVisibility(View.VISIBLE);
        registerIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * 切换Fragment
     * @param to 目标Fragment
     */
    private void switchContent(Fragment to) {
        // Clicking the tab that is already shown starts no transaction and changes nothing.
        if (curFragment != to) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            if (!to.isAdded()) {    // 先判断是否被add过
                transaction.hide(curFragment).add(R.id.fragment_content, to, to.getClass().getName()).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(curFragment).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
            curFragment = to;
        }
    }
}
