// Stand-in for Matisse (0.5.x), written from the app's calls: from(activity|fragment).choose(..) gives the
// selection builder; obtainResult / obtainPathResult read the picked items back from the result Intent
// (its data Uri or clip data, or the Uri / path lists put under EXTRA_RESULT_SELECTION[_PATH]).
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    private final Activity mActivity;
    private final Fragment mFragment;

    private Matisse(Activity activity, Fragment fragment) {
        mActivity = activity;
        mFragment = fragment;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity, null);
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment.getActivity(), fragment);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return choose(mimeTypes, true);
    }

    /**
     * mediaTypeExclusive is ignored here; in the library it decides whether images and videos may
     * be mixed in one selection.
     */
    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(this, mimeTypes);
    }

    void startForResult(Intent intent, int requestCode) {
        if (mFragment != null) mFragment.startActivityForResult(intent, requestCode);
        else mActivity.startActivityForResult(intent, requestCode);
    }

    public static List<Uri> obtainResult(Intent data) {
        List<Uri> given = data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION);
        if (given != null) return given;
        // Falls back to the picker's clip data or data Uri; the library reads only the extra list.
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    public static List<String> obtainPathResult(Intent data) {
        List<String> given = data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
        if (given != null) return given;
        List<String> paths = new ArrayList<>();
        for (Uri uri : obtainResult(data)) paths.add(pathOf(uri));
        return paths;
    }

    /** A file Uri gives its path; for others the stand-in has no media store to ask, so the Uri's path. */
    private static String pathOf(Uri uri) {
        return uri.getPath();
    }
}
