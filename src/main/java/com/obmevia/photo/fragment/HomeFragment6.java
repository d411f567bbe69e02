/*
 * Wraps a single HomeSBFragment4 child placed in R.id.content and forwards activity results and
 * refresh requests to it through sbFragment. Each result code decides which child method runs and
 * which intent extras it reads: task ids for 2 and 13, a photo list with task id and pids for 12
 * and 15, a result path for 1 and 16, and a plain reload for 18. Code 17 only stores a new city on
 * the application.
 */
package com.obmevia.photo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;

import java.util.ArrayList;

public class HomeFragment6 extends Fragment {
    private PhotoApplication application;
    /**
     * Set in onCreateView and null before that; every use goes through an instanceof test, which
     * is false for null, so calls made before the view exists are skipped.
     */
    private HomeSBFragment4 sbFragment;

    public static HomeFragment6 newInstance() {
        HomeFragment6 fragment = new HomeFragment6();
        // An empty arguments bundle is attached so that getArguments returns a bundle for this
        // fragment.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = PhotoApplication.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated fragment_home3 layout supplies the R.id.content container that the child
        // transaction below targets.
        View rootView = inflater.inflate(R.layout.fragment_home3, container, false);
        // A child already held in R.id.content is reused; otherwise a fresh one is added.
        // sbFragment always points at the child in R.id.content.
        FragmentManager fm = getChildFragmentManager();
        Fragment existing = fm.findFragmentById(R.id.content);
        if (existing instanceof HomeSBFragment4) {
            sbFragment = (HomeSBFragment4) existing;
        } else {
            sbFragment = HomeSBFragment4.newInstance("", "");
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.content, sbFragment);
            // commit runs asynchronously, so the child is attached and gets its view after this
            // method returns, although sbFragment already refers to it.
            ft.commit();
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        // Only RESULT_OK results are forwarded; other result codes leave the child untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    // A missing taskid extra reads as 0 and is passed on as 0.
                    int taskid = data.getIntExtra("taskid", 0);
                    if (sbFragment instanceof HomeSBFragment4) {
                        sbFragment.loadTaskDetail(taskid);
                    }
                    break;
                case 17:
                    String cityStr = data.getExtras().getString("city");
                    if (!cityStr.equals("")) {
                        if (!application.mcity.equals(cityStr)) {
                            // Only application.mcity changes here; no view in this fragment
                            // displays the city.
                            application.mcity = cityStr;
                        }
                    }
                    break;
                case 12:
                    // Codes 12 and 15 run the same update from the photolist, taskid and pids
                    // extras; case 15 reuses these locals.
                    ArrayList photolist =
                            data.getParcelableArrayListExtra("photolist");
                    int taskId = data.getIntExtra("taskid", 0);
                    String pids = data.getStringExtra("pids");
                    if (sbFragment instanceof HomeSBFragment4) {
                        sbFragment.updatePhotoList(photolist, taskId, pids);
                    }
                    break;
                case 13:
                    // Code 13 reuses the taskid local declared in case 2 and loads the task detail
                    // the same way.
                    taskid = data.getIntExtra("taskid", 0);
                    if (sbFragment instanceof HomeSBFragment4) {
                        sbFragment.loadTaskDetail(taskid);
                    }
                    break;
                case 15:
                    photolist = data.getParcelableArrayListExtra("photolist");
                    taskId = data.getIntExtra("taskid", 0);
                    pids = data.getStringExtra("pids");
                    if (sbFragment instanceof HomeSBFragment4) {
                        sbFragment.updatePhotoList(photolist, taskId, pids);
                    }
                    break;
                case 1:
                    // Codes 1 and 16 both merge photos using the result path and the task id.
                    String resultPath = data.getStringExtra("result");
                    int tid = data.getIntExtra("taskid", 0);
                    if (sbFragment instanceof HomeSBFragment4) {
                        sbFragment.mergePhotos(tid, resultPath);
                    }
                    break;
                case 16:
                    resultPath = data.getStringExtra("result");
                    tid = data.getIntExtra("taskid", 0);
                    if (sbFragment instanceof HomeSBFragment4) {
                        sbFragment.mergePhotos(tid, resultPath);
                    }
                    break;
                case 18:
                    if (sbFragment instanceof HomeSBFragment4) {
                        sbFragment.reloadData();
                    }
                    break;
            }
        }
    }

    /**
     * HomeFragment5 calls this after a city change while this page is current, which reloads the
     * child's data.
     */
    public void refresh() {
        if (sbFragment instanceof HomeSBFragment4) {
            sbFragment.reloadData();
        }
    }

    /**
     * The pager can report visibility before onCreateView, when sbFragment is still null. Becoming
     * visible calls stopRefreshing on the child, and becoming hidden does nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            if (sbFragment instanceof HomeSBFragment4) {
                sbFragment.stopRefreshing();
            }
        }
    }
}
