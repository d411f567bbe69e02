/*
 * Shows the user's message list. On creation it clears the container and fetches the list over
 * HTTP with the application's cookie string. It hands the response text to InforDb, then has
 * InforOverview build a RefreshListView into the container. A failed request still draws the list,
 * with flag 0 instead of 1. The return button posts SHOWMAINMENU to MainActivity's handler.
 */
package com.obmevia.photo;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obmevia.photo.model.InforDb;
import com.obmevia.photo.widget.InforOverview;
import com.obmevia.photo.widget.RefreshListView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class MessageFragment extends Fragment{
	private PhotoApplication app=null;
	private InforDb idb;
	private LinearLayout content;
	private ImageButton showmenubtn=null;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
        return inflater.inflate(R.layout.myinfor_page, null); 
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		app=(PhotoApplication)getActivity().getApplication();
		idb=app.getInforDb();
		content=(LinearLayout)getActivity().findViewById(R.id.mymessage_infor_list);
		// Emptied first so the area stays blank until the request finishes.
		content.removeAllViews();
		
		showmenubtn=(ImageButton)getActivity().findViewById(R.id.mymessage_return_btn);
        showmenubtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				Message msg=((MainActivity)getActivity()).handler.obtainMessage();
            	msg.what=MainActivity.SHOWMAINMENU;
            	((MainActivity)getActivity()).handler.sendMessage(msg);
			}
        });
		String url="http://www.photoapp.example/il.php?b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// The template is passed through the application's changeurl before the request is made.
		url=app.changeurl(url);
		FinalHttp fh=new FinalHttp();
		fh.addHeader("Cookie", app.getCookiestr());
		fh.get(url,new AjaxCallBack(){

            @Override
            public void onLoading(long count, long current) {
            }

			@Override
			public void onStart() {
	        }
			@Override
			public void onSuccess(Object t) {
				// The response is cast to String, so the callback must deliver text. It is parsed
				// into InforDb before showInfor(1) draws the list.
				idb.readinfor((String)t);
				showInfor(1);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				showInfor(0);
			}
		});
	}
	
	/**
	 * The HTTP callbacks can fire after the fragment is detached, so getActivity() is checked
	 * first. The container is then replaced with a fresh list built with the given flag.
	 */
	public void showInfor(int flag){
		if(getActivity()!=null){
			content.removeAllViews();
			InforOverview tview=new InforOverview(getActivity(),app,flag);
			RefreshListView list=tview.createList();
			content.addView(list);
		}
	}
}
