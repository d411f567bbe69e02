/*
 * Hosts one HomeXSFragment3 in R.id.content of its child FragmentManager, reusing the one the
 * manager already holds after re-creation and adding a new one otherwise. A result for request
 * code 17 stores a new city in the application and passes it to the child through
 * onSessionChanged. refresh and visibility changes are forwarded to the child as reload and
 * stopRefreshing.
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

public class HomeFragment4 extends Fragment {

	private HomeXSFragment3 contentFragment;

	private PhotoApplication photoApp;

	public static HomeFragment4 newInstance() {
		HomeFragment4 fragment = new HomeFragment4();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public HomeFragment4() {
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
		// The cast requires any fragment already in R.id.content to be a HomeXSFragment3; null
		// passes the cast and leads to a new child being added.
		contentFragment = (HomeXSFragment3) this.getChildFragmentManager()
				.findFragmentById(R.id.content);
		if (contentFragment == null) {
			contentFragment = HomeXSFragment3.newInstance("", "");
			FragmentTransaction fragmentTransaction = this.getChildFragmentManager()
					.beginTransaction();
			fragmentTransaction.add(R.id.content, this.contentFragment);
			fragmentTransaction.commit();
		}
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getActivity();
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 17:
				Bundle bundle = data.getExtras();
				String city = bundle.getString("city");
				// An empty or unchanged city triggers neither the store nor onSessionChanged.
				if (!city.equals("") && !photoApp.mcity.equals(city)) {
					photoApp.mcity = city;
					contentFragment.onSessionChanged(city);
				}
				break;

			default:
				break;
			}
		}
	}

	public void refresh() {
		if (contentFragment instanceof HomeXSFragment3) {
			contentFragment.reload();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// setUserVisibleHint can run before onCreateView, while contentFragment is still null;
		// instanceof is false for null, so the call is skipped then.
		if (this.getUserVisibleHint()) {
			if (contentFragment instanceof HomeXSFragment3) {
				contentFragment.stopRefreshing();
			}
		}
	}
}
