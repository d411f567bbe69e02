/*
 * Hosts a HomeSBFragment3 in R.id.content through the child fragment manager and passes on
 * activity results to it. Results are routed by request code: each code reads its extras and calls
 * a matching method on the child. Only RESULT_OK results are handled. When the host becomes
 * visible, it tells the child to stop refreshing.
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

public class HomeKSRootFragment extends Fragment {


    private PhotoApplication app;

    /**
     * Assigned in onCreateView, either from the child already in the manager or as a new instance;
     * it is null before that.
     */
    private HomeSBFragment3 homeFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = PhotoApplication.getInstance();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home3, container, false);

        // A new child is created and added only when the child manager does not already hold one.
        FragmentManager fragmentManager = getChildFragmentManager();
        // A child restored by the manager after recreation is reused, so it is not added a second
        // time.
        Fragment existing = fragmentManager.findFragmentById(R.id.content);
        if (existing instanceof HomeSBFragment3) {
            homeFragment = (HomeSBFragment3) existing;
            return view;
        }
        homeFragment = new HomeSBFragment3();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.add(R.id.content, homeFragment);
        fragmentTransaction.commit();
        return view;
    }


    /**
     * Ignores any result other than RESULT_OK. The instanceof checks also fail while homeFragment
     * is null. A missing "taskid" extra reads as 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final Activity mContext = getActivity();

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case 2:
                    int taskid = data.getIntExtra("taskid", 0);
                    if (homeFragment instanceof HomeSBFragment3) {
                        homeFragment.refreshSbTask(taskid);
                    }
                    break;

                case 1:
                    String poilist = data.getStringExtra("result");
                    taskid = data.getIntExtra("taskid", 0);

                    if (homeFragment instanceof HomeSBFragment3) {
                        homeFragment.appendSbPhotos(taskid,
                                poilist);
                    }
                    break;


                case 12:
                    // The list is read as a raw ArrayList of parcelables and passed on unchanged,
                    // along with the task id and the "pids" string.
                    ArrayList photoList = data
                            .getParcelableArrayListExtra("photolist");
                    taskid = data.getIntExtra("taskid", 0);
                    String pids = data.getStringExtra("pids");
                    if (homeFragment instanceof HomeSBFragment3) {
                        homeFragment.updateSbPhotos(photoList,
                                taskid, pids);
                    }


                    break;
                case 4:
                    taskid = data.getIntExtra("taskid", 0);

                    if (homeFragment instanceof HomeSBFragment3) {
                        homeFragment.refreshQsTask(taskid);
                    }
                    break;


                case 18:


                    if (homeFragment instanceof HomeSBFragment3) {
                        homeFragment.refreshData();
                    }
                    break;

                // Updates app.mcity and the shown address only when the returned city is non-empty
                // and differs from the current one.
                case 17:
                    Bundle extras = data.getExtras();
                    String city = extras.getString("city");
                    if (!city.equals("") && !app.mcity.equals(city)) {
                        app.mcity = city;
                        homeFragment.setAddress(city);


                    }

                    break;
            }
        }
    }


    /**
     * Calls stopRefresh only when becoming visible; a hint that arrives before onCreateView finds
     * no child and does nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            if (homeFragment instanceof HomeSBFragment3) {
                homeFragment.stopRefresh();
            }
        }

    }

}
