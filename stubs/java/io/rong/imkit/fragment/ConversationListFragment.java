/*
 * Stand-in for RongCloud's ConversationListFragment (written from the app's calls): the IM
 * service is not rebuilt, so it shows an empty list.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class ConversationListFragment extends Fragment {
	public static ConversationListFragment getInstance() {
		return new ConversationListFragment();
	}

	/**
	 * Ignored here; the library reads the conversation types to list from this Uri.
	 */
	public void setUri(Uri uri) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new ListView(inflater.getContext());
	}
}
