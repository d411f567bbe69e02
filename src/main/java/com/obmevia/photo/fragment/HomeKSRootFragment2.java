/*
 * Hosts one child fragment in R.id.content and passes on activity results to it by request code.
 * Dispatch uses instanceof checks against HomeSBFragment2, HomeGZFragment, HomeHotFragment and
 * HomeQSFragment2, and each case calls the method of that type which takes the returned task id,
 * result string or photo list. When it becomes visible, a HomeSBFragment2 child is told to stop
 * refreshing.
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

public class HomeKSRootFragment2 extends Fragment {


    private PhotoApplication app;

    /**
     * Declared as Fragment because results are sent to several child types.
     */
    private Fragment fragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = PhotoApplication.getInstance();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home3, container, false);

        // Reused when the child manager still holds it; otherwise created and added.
        FragmentManager fragmentManager = getChildFragmentManager();
        // findFragmentById returns a child the manager already holds, for example after
        // recreation. Otherwise a new HomeSBFragment2 is added. HomeSBFragment2 is the only type
        // this method creates, so the other branches match only a child of another type that the
        // manager already holds.
        fragment = fragmentManager.findFragmentById(R.id.content);
        if (fragment == null) {
            fragment = new HomeSBFragment2();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.add(R.id.content, fragment);
            fragmentTransaction.commit();
        }
        return view;
    }


    /**
     * Handles only RESULT_OK. Each case reads "taskid" with 0 as the default and does nothing when
     * the child matches none of the types checked in that case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final Activity mContext = getActivity();

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 13:
                    int taskid = data.getIntExtra("taskid", 0);
                    if (fragment instanceof HomeSBFragment2) {
                        ((HomeSBFragment2) fragment).refreshTask(taskid);
                    }
                    break;
                // Passes the returned photo list, task id and "pids" string to updateMomentPhotos.
                case 15:
                    ArrayList photoList2 = data
                            .getParcelableArrayListExtra("photolist");
                    taskid = data.getIntExtra("taskid", 0);
                    String pids = data.getStringExtra("pids");
                    if (fragment instanceof HomeSBFragment2) {
                        ((HomeSBFragment2) fragment).updateMomentPhotos(
                                photoList2, taskid, pids);
                    }
                    break;
                case 16:
                    String poilist = data.getStringExtra("result");
                    taskid = data.getIntExtra("taskid", 0);
                    if (fragment instanceof HomeSBFragment2) {
                        ((HomeSBFragment2) fragment).parseMomentPhotos(taskid,
                                poilist);
                    }
                    break;

                // Request code 1 reads the "result" string. The HomeGZFragment and HomeHotFragment
                // checks are separate, so each runs whenever its type matches.
                case 1:
                    String poilist2 = data.getStringExtra("result");
                    taskid = data.getIntExtra("taskid", 0);
                    if (fragment instanceof HomeGZFragment) {
                        ((HomeGZFragment) fragment).mergeUploadedPhotos(taskid,
                                poilist2);
                    }
                    if (fragment instanceof HomeHotFragment) {
                        ((HomeHotFragment) fragment).parseTaskList(taskid,
                                poilist2);
                    }

                break;
                // The task id is passed to loadSbDetail or refreshSb, depending on the child type.
                case 2:
                    taskid = data.getIntExtra("taskid", 0);
                    if (fragment instanceof HomeGZFragment) {
                        ((HomeGZFragment) fragment).loadSbDetail(taskid);
                    }
                    if (fragment instanceof HomeHotFragment) {
                        ((HomeHotFragment) fragment).refreshSb(taskid);
                    }
                    break;
                case 4:
                    taskid = data.getIntExtra("taskid", 0);
                    if (fragment instanceof HomeGZFragment) {
                        ((HomeGZFragment) fragment).loadQsDetail(taskid);
                    }
                    if (fragment instanceof HomeHotFragment) {
                        ((HomeHotFragment) fragment).refreshQs(taskid);
                    }
                    break;
                // Both HomeGZFragment and HomeHotFragment receive the same photo list, task id and
                // "pids" values.
                case 12:
                    ArrayList photoList = data
                            .getParcelableArrayListExtra("photolist");
                    taskid = data.getIntExtra("taskid", 0);
                    String pids1 = data.getStringExtra("pids");
                    if (fragment instanceof HomeGZFragment) {
                        ((HomeGZFragment) fragment).updatePhotos(photoList,
                                taskid, pids1);
                    }
                    if (fragment instanceof HomeHotFragment) {
                        ((HomeHotFragment) fragment).updateSbPhotos(photoList,
                                taskid, pids1);
                    }
                    break;
                // The task id is read into qid and used only when the child is a HomeQSFragment2.
                case 9:
                    int qid = data.getIntExtra("taskid", 0);
                    if (fragment instanceof HomeQSFragment2) {
                        ((HomeQSFragment2) fragment).refreshTaskItem(qid);
                    }
                    break;
                case 18:
                    if (fragment instanceof HomeSBFragment2) {
                        ((HomeSBFragment2) fragment).reloadData();
                    }
                    break;


            }
        }
    }


    /**
     * Calls stopRefresh only when becoming visible and the child is a HomeSBFragment2; before
     * onCreateView the field is null and nothing happens.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            if (fragment instanceof HomeSBFragment2) {
                ((HomeSBFragment2) fragment).stopRefresh();
            }
        }

    }

}
