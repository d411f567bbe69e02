// Stand-in for the renamed "com.a.a.a_2": a base-adapter-helper style ViewHolder for b_2 (CommonAdapter),
// written from the app's calls (mine/MineFollowActivity2): a(loader) sets the image loader, b(id, s) sets
// text, c(id, url) loads an image URL, d(id, res) sets an image resource, d(id, Object) sets a tag,
// a(id, listener) sets a click listener.
package com.a.a;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.image.loader.api.ImageLoaderInterface;

public class a_2 {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;
    private final Context context;
    private ImageLoaderInterface imageLoader;

    private a_2(Context context, ViewGroup parent, int layoutId) {
        this.context = context;
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    static a_2 get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null || !(convertView.getTag() instanceof a_2)) return new a_2(context, parent, layoutId);
        return (a_2) convertView.getTag();
    }

    View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public a_2 a(ImageLoaderInterface loader) {
        this.imageLoader = loader;
        return this;
    }

    public a_2 b(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public a_2 c(int viewId, String url) {
        ImageView view = getView(viewId);
        if (imageLoader != null) imageLoader.load(context, view, url);
        return this;
    }

    public a_2 d(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public a_2 d(int viewId, Object tag) {
        getView(viewId).setTag(tag);
        return this;
    }

    public a_2 a(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
