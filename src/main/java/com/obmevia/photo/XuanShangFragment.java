/*
 * Wraps one child fragment chosen from the "type" argument: xs, ks and qs map to their list
 * fragments with 10, and anything else to an empty Fragment. The child is added once into
 * R.id.fragment_content through the child fragment manager and kept in the fragment field.
 * onActivityResult and reloadData forward work through that field. onActivityResult routes each
 * RESULT_OK by request code to a child method only when the child is of the type that method
 * belongs to, and drops other combinations. reloadData is what XuanShangActivity calls after a
 * successful publish.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obmevia.photo.fragment.HomeGZFragment;
import com.obmevia.photo.fragment.HomeHotFragment;
import com.obmevia.photo.fragment.HomeQSFragment2;
import com.obmevia.photo.fragment.HomeSBFragment2;
import com.obmevia.photo.fragment.HomeXSFragment2;

import java.util.ArrayList;

public class XuanShangFragment extends Fragment {
    /**
     * Current child, set in initView either to the restored child or to a newly added one.
     */
    Fragment fragment;
    private String type;

    /**
     * The type goes into the arguments Bundle rather than a field so that it survives recreation
     * by the framework.
     */
    public static XuanShangFragment newInstance(String params) {
        XuanShangFragment xuanShangFragment = new XuanShangFragment();
        Bundle args = new Bundle();
        args.putString("type", params);
        xuanShangFragment.setArguments(args);
        return xuanShangFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, type becomes "", which initView maps to an empty Fragment instead of
        // failing on equals.
        if (getArguments() != null) {
            type = getArguments().getString("type");
        } else {
            type = "";
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xuanshang, container, false);
        // initView runs before the view is returned; commit() only schedules the child
        // transaction, which runs once the container from this layout is attached.
        initView();
        return view;
    }

    private void initView() {


        // After recreation the child manager has already restored the child, so it is reused and
        // no second child is added on top.
        fragment = getChildFragmentManager().findFragmentById(R.id.fragment_content);
        if (fragment != null) {
            return;
        }
        if (type.equals("xs")) {
            // Each list fragment receives the type and 10.
            fragment = HomeXSFragment2.newInstance(type, 10);
        } else if (type.equals("ks")) {
            fragment = HomeSBFragment2.newInstance(type, 10);
        } else if (type.equals("qs")) {
            fragment = HomeQSFragment2.newInstance(type, 10);
        } else {
            fragment = new Fragment();
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_content, fragment);
        transaction.commit();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Code 12 passes the returned "photolist", "taskid" and "pids" to a HomeGZFragment
                // or HomeHotFragment child. A missing taskid arrives as 0, as in every case below.
                case 12:
                    //更新主页数据
                    ArrayList photos = data.getParcelableArrayListExtra("photolist");
                    int taskid = data.getIntExtra("taskid", 0);
                    String orderstr = data.getStringExtra("pids");
                    if (fragment instanceof HomeGZFragment) {
                        ((HomeGZFragment) fragment).updatePhotos(photos, taskid, orderstr);
                    }
                    if (fragment instanceof HomeHotFragment) {
                        ((HomeHotFragment) fragment).updateSbPhotos(photos, taskid, orderstr);
                    }
                    break;
                // Codes 15 and 16 go to a HomeSBFragment2 child: 15 with the photo list and order
                // string, and 16 with the "result" string to parse.
                case 15:
                    //刷新更新快赏图片
                    ArrayList sbphotos2 = data.getParcelableArrayListExtra("photolist");
                    int taskid2 = data.getIntExtra("taskid", 0);
                    String orderstr2 = data.getStringExtra("pids");
                    if (fragment instanceof HomeSBFragment2) {
                        ((HomeSBFragment2) fragment).updateMomentPhotos(sbphotos2, taskid2, orderstr2);
                    }
                    break;
                case 16:
                    String sbResult = data.getStringExtra("result");
                    int sbTaskId = data.getIntExtra("taskid", 0);
                    if (fragment instanceof HomeSBFragment2) {
                        ((HomeSBFragment2) fragment).parseMomentPhotos(sbTaskId, sbResult);
                    }
                    break;
                // Code 1 hands the "result" string and task id to HomeGZFragment or
                // HomeHotFragment, under a different method name for each.
                case 1:
                    String getResult = data.getStringExtra("result");
                    int tid = data.getIntExtra("taskid", 0);
                    if (fragment instanceof HomeGZFragment) {
                        ((HomeGZFragment) fragment).mergeUploadedPhotos(tid, getResult);
                    }
                    if (fragment instanceof HomeHotFragment) {
                        ((HomeHotFragment) fragment).parseTaskList(tid, getResult);
                    }


                    break;
                // Codes 13 and 9 refresh a single task by id, in a HomeSBFragment2 and a
                // HomeQSFragment2 child respectively.
                case 13:
                    int tidsb = data.getIntExtra("taskid", 0);
                    if (fragment instanceof HomeSBFragment2) {
                        ((HomeSBFragment2) fragment).refreshTask(tidsb);
                    }
                    break;
                case 9:
                    int tidsc = data.getIntExtra("taskid", 0);
                    if (fragment instanceof  HomeQSFragment2){
                        ((HomeQSFragment2) fragment).refreshTaskItem(tidsc);
                    }
                    break;
                // Codes 2 and 4 reload one task's details, each split between a HomeGZFragment
                // method and a HomeHotFragment method.
                case 2:
                    int tidkd = data.getIntExtra("taskid", 0);
                    if (fragment instanceof HomeGZFragment) {
                        ((HomeGZFragment) fragment).loadSbDetail(tidkd);
                    }
                    if (fragment instanceof HomeHotFragment) {
                        ((HomeHotFragment) fragment).refreshSb(tidkd);
                    }
                    break;
                case 4:
                    int tidq = data.getIntExtra("taskid", 0);
                    if (fragment instanceof HomeGZFragment) {
                        ((HomeGZFragment) fragment).loadQsDetail(tidq);
                    }
                    if (fragment instanceof HomeHotFragment) {
                        ((HomeHotFragment) fragment).refreshQs(tidq);
                    }

                    break;
                // Code 18 reloads everything, and only for a HomeGZFragment child.
                case 18:
                    if (fragment instanceof  HomeGZFragment) {
                        ((HomeGZFragment) fragment).reloadData();
                    }
                    break;

            }
        }
    }

    /**
     * Forwards to the child's reload method, whose name differs by child type; an empty Fragment
     * child is left alone.
     */
    public void reloadData() {
        if (fragment instanceof HomeXSFragment2){
            ((HomeXSFragment2) fragment).reload();
        } else if (fragment instanceof HomeSBFragment2){
            ((HomeSBFragment2) fragment).reloadData();
        } else if (fragment instanceof HomeQSFragment2){
            ((HomeQSFragment2) fragment).reload();
        }
    }
}
