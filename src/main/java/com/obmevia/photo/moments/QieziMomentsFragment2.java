/*
 * Shows one of two child list fragments in the moments content area and lets the user switch
 * between them through a type popup in the title bar. onCreate builds the popup and, on a fresh
 * start, adds the shangba child. onCreateView binds the views and fetches the type list; that
 * response fills the popup, sets the title and refills the store later used to build the qiushang
 * child. Choosing a type sends message 2 to typeHandler, which stores typeId and calls
 * refreshContent: 1001 selects the qiushang child, any other value the shangba child.
 */
package com.obmevia.photo.moments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.TypePopupWindow;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class QieziMomentsFragment2 extends Fragment {
	
	private Context mContext;
	private PhotoApplication app;
	private TypePopupWindow typePopup;
	/**
	 * Starts at 0 and changes only when the popup sends message 2; the value 1001 decides both the
	 * visible child and the publish target.
	 */
	private int typeId;

	private TextView publishButton;
	private RelativeLayout topBar;
	private LinearLayout titleLayout;
	private TextView title;
	private ImageView titleTypeIcon;
	
	private QzqShangbaFragment shangbaFragment;
	private QzqQiushangFragment qiushangFragment;
	
	private TypeListParser sellTypeList;
	/**
	 * Its topics are read only when QzqQiushangFragment is first built, so a later fetch does not
	 * reach an already built qiushang child.
	 */
	private RecommendStore sellTypeStore;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		app = ((PhotoApplication) getActivity().getApplication());

		typePopup = new TypePopupWindow(mContext, typeHandler);
		typeId = 0;
		typePopup.setSelectedId(typeId);
		sellTypeList = new TypeListParser();
		sellTypeStore = new RecommendStore();

		// On a restore the child manager has already re-added the previous child, so adding
		// another would stack two in moments_content; the matching field is pointed at the
		// restored child instead and the other field stays null.
		if (savedInstanceState == null) {
			showShangbaFragment();
		} else {
			Fragment restored = getChildFragmentManager().findFragmentById(R.id.moments_content);
			if (restored instanceof QzqShangbaFragment)
				shangbaFragment = (QzqShangbaFragment) restored;
			else if (restored instanceof QzqQiushangFragment)
				qiushangFragment = (QzqQiushangFragment) restored;
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View contentview = inflater.inflate(R.layout.activity_qiezi_moments3,
				container, false);

		// Views must be bound before the fetch starts, because its success callback writes into
		// title.
		bindViews(contentview);
		
		loadSellTypes();

		return contentview;
	}

	private void bindViews(View contentview) {
		LinearLayout backbtn = (LinearLayout) contentview
				.findViewById(R.id.moments_return_btn);
		backbtn.setVisibility(View.GONE);

		publishButton = (TextView) contentview.findViewById(R.id.moments_publish);
		publishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user index of 0 means nobody is signed in, so the login page opens instead of
				// a publish screen.
				if (app.getUserIndex() == 0) {
					Intent firstlogin = new Intent(mContext, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, firstlogin);
				} else {
					if (typeId == 1001) {
						DeepLinkIntent i = new DeepLinkIntent(mContext, "qiushangpublishtask://0/0/0");
						// The publish screen opens only when the deep link was handled; otherwise
						// the tap does nothing.
						if (i.handled)
							startActivityForResult(i, 10);
					} else {
						DeepLinkIntent i = new DeepLinkIntent(mContext, "momentspublishtask://0/0/0");
						if (i.handled)
							startActivityForResult(i, 2);
					}
				}
			}
		});
		
		topBar = (RelativeLayout) contentview.findViewById(R.id.moments_top_bar);
		titleLayout = (LinearLayout) contentview.findViewById(R.id.moments_title_layout);
		title = (TextView) contentview.findViewById(R.id.moments_title);
		titleTypeIcon = (ImageView) contentview.findViewById(R.id.moments_title_type);
		
		typePopup.setupPopup();
		titleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (typePopup.isShowing()) {
					typePopup.dismiss();
				} else {
					typePopup.showTypeList(topBar);
					// The arrow switches here and switches back when the popup sends message 1.
					titleTypeIcon.setImageResource(R.drawable.v4type1);
				}
			}
		});
	}
	
	private void loadSellTypes() {
		String sellTypeListUrl = "https://www.photo-service.example/qz/tml.php"
				+ "?b=BEGIN&s=STEP&type=TYPE_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI"
				+ "&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		
		// The template is signed first, then BEGIN, STEP and TYPE_ID are filled in; with selected
		// id 0 the query carries b=0, s=10 and type=0.
		sellTypeListUrl = app.buildSignedUrl(sellTypeListUrl);
		sellTypeListUrl = sellTypeListUrl.replace("BEGIN", "0").replace("STEP", "10").replace("TYPE_ID", typePopup.getSelectedId()+"");

		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());

		fh.get(sellTypeListUrl, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object data) {
				sellTypeList.readData((String)data);
				for (MomentType t : sellTypeList.getTypes()) {
					// Ids are compared as integers, so each id in the response must parse as an
					// int; if none matches, the title keeps its previous text.
					if (Integer.parseInt(t.getId()) == typePopup.getSelectedId()) {
						title.setText(t.getTitle());
						break;
					}
				}
				typePopup.setTypeList(sellTypeList.getTypes());
				saveSellTypes((String)data);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On failure the title, popup and store keep whatever they held before.
				Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The first shangba child is built in onCreate while typeId is still 0; a restored child is
		// reused there instead.
		super.onAttach(activity);
	}
	
	private void showShangbaFragment() {
		if (shangbaFragment == null)
			shangbaFragment = QzqShangbaFragment.newInstance(typeId, 0);

		// Removing qiushang and clearing its field makes the next showQiushangFragment build a
		// fresh child with the current typeId and store topics.
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if (qiushangFragment != null) {
			transaction.remove(qiushangFragment);
			qiushangFragment = null;
		}
		transaction.add(R.id.moments_content, shangbaFragment);
		transaction.commit();
	}
	
	private void showQiushangFragment() {
		if (qiushangFragment == null) {
			qiushangFragment = QzqQiushangFragment
					.newInstance(typeId, sellTypeStore.getTopics());
		}
		
		// This guard keeps the same child from being added twice.
		if (!qiushangFragment.isAdded()) {		 
			FragmentTransaction transaction = getChildFragmentManager()
					.beginTransaction();
			transaction.remove(shangbaFragment);
			shangbaFragment = null;
			
			transaction.add(R.id.moments_content, qiushangFragment);
			transaction.commit();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. Codes 1, 3, 4 and 5 go to the shangba child, 11 to the
		// qiushang child, and 2 and 10 (the two publish screens) refresh whichever child matches
		// typeId.
		if (resultCode == Activity.RESULT_OK) {
			int taskid;
			switch (requestCode) {
			case 1:
				String tips = data.getStringExtra("result");
				taskid = data.getIntExtra("taskid", 0);
				shangbaFragment.loadTaskPhotos(taskid, tips);
				break;
			case 2:
			case 10:
				refreshContent();
				break;
			case 3:
			case 4:
				ArrayList photos = data.getParcelableArrayListExtra("photolist");
				taskid = data.getIntExtra("taskid", 0);
				String pids = data.getStringExtra("pids");
				shangbaFragment.updatePhotos(photos, taskid, pids);
				break;
			case 5:
				taskid = data.getIntExtra("taskid", 0);
				shangbaFragment.loadTaskDetail(taskid);
				break;
			case 11:
				taskid = data.getIntExtra("taskid", 0);
				qiushangFragment.refreshTask(taskid);
				break;
				
			default:
				break;
			}
		}
	}
	
	private void refreshContent() {
		// An attached child is updated in place; otherwise the other child is swapped out for it.
		// The button label follows the type.
		if (typeId == 1001) {
			publishButton.setText("求赏");
			if (qiushangFragment != null && qiushangFragment.isAdded())
				qiushangFragment.update();
			else
				showQiushangFragment();
		}
		else {
			publishButton.setText("发布");
			if (shangbaFragment != null && shangbaFragment.isAdded())
				shangbaFragment.setTypeIndex(typeId, true);
			else
				showShangbaFragment();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		// Each time the fragment is shown again, the content is refreshed for the current typeId.
		if (!hidden)
			refreshContent();
	}
	
	private void saveSellTypes(String data) {
		sellTypeStore.clear();
		// Clearing first keeps topics from an earlier response from mixing with the new ones.
		sellTypeStore.readList(data, "selltypelist");
	}

	// Messages from the type popup: 1 resets the title arrow, 2 carries the chosen type's title
	private Handler typeHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				titleTypeIcon.setImageResource(R.drawable.v4type);
				break;

			case 2:
				// The type id is read from the popup, while msg.obj carries the chosen title; the
				// content refreshes before the title changes.
				typeId = typePopup.getSelectedId();
				refreshContent();
				String _title = (String) msg.obj;
				title.setText(_title);

				typePopup.dismiss();
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

}
