/*
 * Wraps a single HomeWSFragment as its child and passes activity results, refresh requests and
 * visibility changes on to it. onCreateView adds the child to R.id.content only when the child
 * FragmentManager does not already hold one there, so recreating the view does not stack a second
 * copy. contentFragment is null until onCreateView runs, and every call made through it is guarded
 * by instanceof, which is false for null.
 */
package com.obmevia.photo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;

import java.util.ArrayList;

public class HomeFragment3 extends Fragment {

	private HomeWSFragment contentFragment;

	private PhotoApplication photoApp;

	public static HomeFragment3 newInstance() {
		HomeFragment3 fragment = new HomeFragment3();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public HomeFragment3() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photoApp = PhotoApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_home3, container, false);
		// After a configuration change the child manager restores its fragments, so the one
		// already in R.id.content is reused instead of being added again.
		Fragment existing = this.getChildFragmentManager().findFragmentById(R.id.content);
		if (existing instanceof HomeWSFragment) {
			contentFragment = (HomeWSFragment) existing;
			return view;
		}
		contentFragment = HomeWSFragment.newInstance("", "");
		FragmentTransaction fragmentTransaction = this.getChildFragmentManager()
				.beginTransaction();
		fragmentTransaction.add(R.id.content, this.contentFragment);
		// commit is asynchronous, so the child is attached on a later pass, not before
		// onCreateView returns.
		fragmentTransaction.commit();
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getActivity();
		// The request code picks which extras to read and which HomeWSFragment method gets them;
		// results other than RESULT_OK are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2:
				int taskid = data.getIntExtra("taskid", 0);
				if (contentFragment instanceof HomeWSFragment)
					contentFragment
							.refreshSbLikes(taskid);
				break;
			case 4:
				int qzsHelpId = data.getIntExtra("taskid", 0);
				if (contentFragment instanceof HomeWSFragment)
					contentFragment
							.refreshQsItem(qzsHelpId);
				break;
			case 12:
				ArrayList sbPhotoList = data
						.getParcelableArrayListExtra("photolist");
				int sbqid = data.getIntExtra("taskid", 0);
				String pids = data.getStringExtra("pids");
				if (contentFragment instanceof HomeWSFragment)
					contentFragment
							.updateSbPhotos(sbPhotoList, sbqid,
									pids);
				break;
			case 1:
				String result = data.getStringExtra("result");
				int sbtaskid = data.getIntExtra("taskid", 0);
				if (contentFragment instanceof HomeWSFragment)
					(contentFragment)
							.appendSbPhotos(sbtaskid, result);
				break;
			case 17:
				Bundle bundle = data.getExtras();
				String city = bundle.getString("city");
				// Only the application-wide city changes here; this fragment shows no label to
				// update.
				if (!city.equals("") && !photoApp.mcity.equals(city)) {
					photoApp.mcity = city;
				}
				break;
			case 18:
				
				if (contentFragment instanceof HomeWSFragment){
					contentFragment.startRefresh();
				}
				break;
			default:
				break;
			}
		}
	}

	public void refresh() {
		if (contentFragment instanceof HomeWSFragment) {
			contentFragment.startRefresh();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible stops the child's refresh rather than starting one; if this runs before
		// onCreateView, the field is still null and the call is skipped.
		if (this.getUserVisibleHint()) {
			if (contentFragment instanceof HomeWSFragment) {
				contentFragment.stopRefreshing();
			}
		}

	}

}
