package com.obmevia.photo.ui.mine.message;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obmevia.photo.ui.base.BaseFragment;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

/**
 * The messages tab: the IM kit's conversation list, one row per conversation. clearData (on log
 * out) takes the list away; it is built again when the tab's view is next created.
 */
public class MessageFragment extends BaseFragment {
    private FrameLayout container;
    private ConversationListFragment conversationListFragment;

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        container = new FrameLayout(mContext);
        container.setId(View.generateViewId());
        return container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (conversationListFragment == null) {
            conversationListFragment = ConversationListFragment.getInstance();
            Uri uri = Uri.parse("rong://" + mContext.getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversationlist")
                    .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                    .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")
                    .build();
            conversationListFragment.setUri(uri);
        }
        getChildFragmentManager().beginTransaction().replace(container.getId(), conversationListFragment).commit();
    }

    public void clearData() {
        if (conversationListFragment != null && isAdded()) {
            getChildFragmentManager().beginTransaction().remove(conversationListFragment).commit();
        }
        conversationListFragment = null;
    }
}
