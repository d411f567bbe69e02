/*
 * Builds a removable attachment tile whose layout depends on the type passed in: an image preview,
 * a video thumbnail, or an audio entry with a text label. The constructor stores the type and
 * data, then inflates the matching layout and wires its delete button. That button reports back
 * through a DelectListener registered afterwards with setDelectListener.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obmevia.photo.R;

import java.util.ArrayList;

public class FujianLayout<T> extends FrameLayout {
    /**
     * Type codes chosen by the caller; any other value leaves the tile empty.
     */
    public static final int TYPE_IMGS = 0X71;
    public static final int TYPE_VIDEO = 0X72;
    public static final int TYPE_AUDIO = 0X73;
    public int type = TYPE_IMGS;
    View rootView;
    private T data;
    DelectListener listener;

    /**
     * data must be a String URL for TYPE_IMGS and an ArrayList of String for the video and audio
     * types, because the init methods cast it without checks.
     */
    public FujianLayout(@NonNull Context context, int type, T data) {
        super(context);
        this.type = type;
        this.data = data;
        init(context);
    }

    private void init(Context context) {
        switch (type) {
            case TYPE_IMGS:
                rootView = LayoutInflater.from(context).inflate(R.layout.layout_fujian_imgs, this, false);
                initImage(context, rootView);
                break;
            case TYPE_VIDEO:
                rootView = LayoutInflater.from(context).inflate(R.layout.layout_fujian_video, this, false);
                initVideo(context, rootView);
                break;
            case TYPE_AUDIO:
                rootView = LayoutInflater.from(context).inflate(R.layout.layout_fujian_audio, this, false);
                initAudio(context, rootView);
                break;
            default:
                break;
        }
        // rootView stays null for an unknown type, so nothing is added.
        if (rootView != null)
            addView(rootView);
    }

    private void initAudio(Context context, View rootView) {
        ImageView delect = (ImageView) rootView.findViewById(R.id.delect);
        TextView timeTv = (TextView) rootView.findViewById(R.id.audio_time);
        if (data != null) {
            ArrayList<String> vData = (ArrayList<String>) data;
            // Every entry not ending in .mp3 overwrites the label with the entry plus two
            // apostrophes, so the last such entry wins; for [a.mp3, 12] the label reads 12''.
            for (String value : vData)
                if (!value.endsWith(".mp3")) {
                    timeTv.setText(value + "''");
                }
        }
        delect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after construction still takes
                // effect; audio and video tiles pass null as the data.
                if (listener != null)
                    listener.fujianDelect(null, FujianLayout.this);
            }
        });
    }

    private void initVideo(Context context, View rootView) {
        ImageView img = (ImageView) rootView.findViewById(R.id.img);
        ImageView delect = (ImageView) rootView.findViewById(R.id.delect);
        if (data != null) {
            ArrayList<String> vData = (ArrayList<String>) data;
            // Only entries ending in .jpg are loaded as the thumbnail; if several match, each load
            // targets the same ImageView and later loads replace earlier ones.
            for (String value : vData)
                if (value.endsWith(".jpg")) {
                    Glide.with(context).load(value).into(img);
                }
        }
        delect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.fujianDelect(null, FujianLayout.this);
            }
        });
    }

    private void initImage(Context context, View rootView) {
        ImageView img = (ImageView) rootView.findViewById(R.id.img);
        ImageView delect = (ImageView) rootView.findViewById(R.id.delect);

        if (data != null) {
            Glide.with(context)
                    .load((String) data)
                    .into(img);
        }
        delect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.fujianDelect((String) data, FujianLayout.this);
            }
        });

    }

    public interface DelectListener {
        void fujianDelect(String data, View view);
    }

    public void setDelectListener(DelectListener listener) {
        this.listener = listener;
    }
}
