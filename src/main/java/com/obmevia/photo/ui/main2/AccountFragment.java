/*
 * Shows the signed-in user's balance, recharge and award totals and opens the top-up, withdraw,
 * detail and invite screens. onCreateView binds the views and click handlers. onViewCreated, each
 * visible tab switch and a successful top-up return all call loadMoney. loadMoney posts a request
 * tagged with this fragment, and its callback passes the fields to moneyPage and stores the invite
 * values. Those values are then read by the click handlers. Pending requests are cancelled by that
 * tag when the tab is hidden or the view is destroyed.
 */
package com.obmevia.photo.ui.main2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.model.AccountResult;
import com.obmevia.photo.service.callback.JsonCallback;
import com.obmevia.photo.ui.base.BaseFragment;
import com.obmevia.photo.ui.guide.GuideBean;
import com.obmevia.photo.ui.mine.account.DetailActivity;
import com.obmevia.photo.ui.mine.account.TopUpActivity;
import com.obmevia.photo.ui.mine.account.WithdrawActivity;
import com.obmevia.photo.ui.mine.invite.InviteActivity;
import com.obmevia.photo.utils.GuideUtil;
import com.obmevia.photo.utils.StorageUtil;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.utils.TipsUtil;
import com.obmevia.photo.widget.guideview.GuideBuilder;
import com.obmevia.photo.widget.topbar.TopBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;
import java.util.Map;

public class AccountFragment extends BaseFragment {
    private TextView balanceTv, awardTv, rechargeTv;
    private RelativeLayout topUpBtn, withDrawBtn, detailBtn;
    /**
     * Holds the last non-empty balance from the server and is sent to the withdraw screen. It
     * stays empty until a load succeeds.
     */
    private String balanceTxt = "";
    private ImageView yaoqing;
    private LinearLayout accountRLLayout;
    /**
     * Copied from the latest response. invite_money goes to the invite screen, and a nonzero
     * inviteshow shows the invite image.
     */
    private int invite_money, inviteshow;
    private static final String TAG = "AccountFragment";


    public static AccountFragment newInstance() {
        Bundle args = new Bundle();
        AccountFragment fragment = new AccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wode_account_fragment, container, false);

        balanceTv = (TextView) rootView.findViewById(R.id.account_balance);
        awardTv =(TextView) rootView.findViewById(R.id.account_award);
        rechargeTv =(TextView) rootView.findViewById(R.id.account_recharge);

        TopBar topBar = (TopBar) rootView.findViewById(R.id.wode_bar);
        topBar.setBgColor(getResources().getColor(R.color.topBar));

        topUpBtn = (RelativeLayout) rootView.findViewById(R.id.account_top_up_rl);
        withDrawBtn = (RelativeLayout) rootView.findViewById(R.id.account_withdraw_rl);
        detailBtn = (RelativeLayout) rootView.findViewById(R.id.account_detail_rl);
        yaoqing = (ImageView) rootView.findViewById(R.id.wode_yaoqing);
        // The invite image stays hidden until a response arrives with a nonzero inviteshow.
        yaoqing.setVisibility(View.GONE);
        yaoqing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), InviteActivity.class);
                // Sent as a string, so 5 becomes "5". Before any successful load this sends "0".
                intent.putExtra("invite_money", invite_money + "");
                startActivity(intent);
            }
        });
        topUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the only code for which onActivityResult reloads the account.
                startActivityForResult(new Intent(mContext, TopUpActivity.class), 1);
            }
        });
        withDrawBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the last loaded balance text. Request code 2 gets no handling in
                // onActivityResult.
                startActivityForResult(new Intent(mContext, WithdrawActivity.class).putExtra("balance", balanceTxt), 2);
            }
        });

        detailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, DetailActivity.class));
            }
        });

        accountRLLayout = (LinearLayout) rootView.findViewById(R.id.account_rl_layout);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadMoney();
    }

    /**
     * 帐户信息
     */
    public void loadMoney() {
        // The tag lets cancelTag in setUserVisibleHint and onDestroyView drop this request before
        // its callback touches the views.
        OkGo.<AccountResult>post("https://api.photo.example/app/account.php")
                .tag(this)
                .execute(new JsonCallback<AccountResult>() {
                    @Override
                    public void onSuccess(Response<AccountResult> response) {
                        // The argument order is balance, then recharge, then award, which matches
                        // moneyPage's parameters.
                        moneyPage(response.body().balance, response.body().recharge, response.body().award);
                        invite_money = response.body().invite;
                        inviteshow = response.body().inviteshow;
                        if (inviteshow == 0){
                            yaoqing.setVisibility(View.GONE);
                        }else {
                            yaoqing.setVisibility(View.VISIBLE);
                        }
                        Log.e(TAG, "onSuccess: "+invite_money);
                    }
                });
    }

    /**
     * An empty balance counts as a failed load: the texts keep their old values, and the toast
     * shows only when a user is logged in. Otherwise the balance gets a yen sign and a space, so
     * "12.50" shows as "¥ 12.50", and it is saved for the withdraw screen.
     */
    public void moneyPage(String infor,String recharge,String award) {
        if (StringUtils.isEmpty(infor)) {
           if (mApp.loginUser != null) {
               TipsUtil.showToast(mContext, "加载账户数据失败，请检查网络环境");
           }
        } else { 
            balanceTv.setText("\u00A5 " + infor);
            awardTv.setText(award);
            rechargeTv.setText(recharge);
            balanceTxt = infor;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the top-up screen (code 1) refreshes the totals.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    loadMoney();
                    break;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The account is reloaded every time the tab becomes visible, not only the first time.
        if (isVisibleToUser) {
            loadMoney();
        } else {
            // Cancels only the pending requests tagged with this fragment; loadMoney runs again
            // when the tab becomes visible.
            OkGo.getInstance().cancelTag(this);
        }
    }

    /**
     * Shows a guide overlay anchored below accountRLLayout, so it needs onCreateView to have run.
     * When the overlay appears, it saves guide_layer_17 = "1" under "guideinfo" to record that
     * this layer was shown.
     */
    public void showGuide1(){
        GuideUtil.showGuide(getActivity(), new GuideBean(accountRLLayout,R.drawable.guide_layer_17, 0, 0, GuideBuilder.ANCHOR_BOTTOM, GuideBuilder.FIT_END), new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("guide_layer_17", "1");
                StorageUtil.SPSave(mContext, "guideinfo", map);
            }

            @Override
            public void onDismiss() {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops pending callbacks from writing to views that are about to be released.
        OkGo.getInstance().cancelTag(this);
    }
}
