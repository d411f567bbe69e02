package com.obmevia.photo.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obmevia.photo.R;

import java.util.HashMap;

/**
 * The emoji panel of the comment screen: a grid of the "[qzxsN]" emojis; EmojiRyAdapter posts the
 * tapped one to CommentActivity over EventBus.
 */
public class EmojiFragment extends Fragment {

    private static final int[] IMAGES = {
            R.mipmap.emoji0, R.mipmap.emoji1, R.mipmap.emoji2, R.mipmap.emoji3, R.mipmap.emoji4,
            R.mipmap.emoji5, R.mipmap.emoji6, R.mipmap.emoji7, R.mipmap.emoji8, R.mipmap.emoji9,
            R.mipmap.emoji10, R.mipmap.emoji11, R.mipmap.emoji12, R.mipmap.emoji13, R.mipmap.emoji14,
            R.mipmap.emoji15, R.mipmap.emoji16, R.mipmap.emoji17, R.mipmap.emoji18, R.mipmap.emoji19,
            R.mipmap.emoji20, R.mipmap.emoji21, R.mipmap.emoji22, R.mipmap.emoji23, R.mipmap.emoji24,
            R.mipmap.emoji25, R.mipmap.emoji26, R.mipmap.emoji27
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.emoji_item, container, false);
        RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.emoji_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 7));
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        for (int i = 0; i < IMAGES.length; i++) {
            map.put("[qzxs" + i + "]", IMAGES[i]);
        }
        recyclerView.setAdapter(new EmojiRyAdapter(getActivity(), map));
        return layout;
    }
}
