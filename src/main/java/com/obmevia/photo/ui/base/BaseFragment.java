/*
 * Abstract fragment base: on creation it stores the application singleton and the hosting activity
 * for subclasses, returns a placeholder text view unless a subclass supplies its own view, and can
 * find the outermost fragment of a nested chain.
 */
package com.obmevia.photo.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmevia.photo.QZApplication;
import com.obmevia.photo.R;

public abstract class BaseFragment extends Fragment {

    protected QZApplication mApp;
    protected Context mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields are set here, so they are null until onCreate has run.
        mApp = QZApplication.getInstance();
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shown only when a subclass does not override this method.
        TextView textView = new TextView(getActivity());
        textView.setText(R.string.hello_blank_fragment);
        return textView;
    }


    // Walks up the parent chain; returns this fragment if it has no parent.
    protected Fragment getRootFragment() {
        Fragment rootFragment = this;
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            // Each pass moves one level up: for a chain root > a > b, calling from b starts at a
            // and stops at root.
            while (parentFragment.getParentFragment() != null) {
                parentFragment = parentFragment.getParentFragment();
            }
            rootFragment = parentFragment;
        }
        return rootFragment;
    }
}
