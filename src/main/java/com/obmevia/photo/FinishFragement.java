/*
 * Shows the finish page. It has a button that posts message what=1 to the hosting MainActivity's
 * handler, and a list filled with eight fixed strings. Views are found through the activity in
 * onActivityCreated, so the inflated layout must already be in the activity's view hierarchy by
 * then.
 */
package com.obmevia.photo;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class FinishFragement extends Fragment{
	private Button newestbtn=null;
	private ListView lv=null;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
        return inflater.inflate(R.layout.finish_page, null); 
	} 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		newestbtn=(Button)getActivity().findViewById(R.id.button6);
        newestbtn.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View arg0) {
				// Obtaining the message from the handler ties it to that handler. The cast needs
				// the host activity to be a MainActivity.
				Message msg=((MainActivity)getActivity()).handler.obtainMessage();
            	msg.what=1;
            	((MainActivity)getActivity()).handler.sendMessage(msg);
			}
        	
        });
        
        lv=(ListView)getActivity().findViewById(R.id.type_list);
        lv.setAdapter(new ArrayAdapter(getActivity(),
                android.R.layout.simple_expandable_list_item_1, getData()));
		}

    /**
     * Builds a new list of eight constant entries on every call. The ArrayAdapter above shows each
     * entry with a built-in text item layout.
     */
    private List<String> getData() {  
        List<String> data = new ArrayList<String>();  
        data.add("任务信息1");  
        data.add("任务信息2");  
        data.add("任务信息3");  
        data.add("任务信息4");  
        data.add("任务信息5");  
        data.add("任务信息6");  
        data.add("任务信息7");  
        data.add("任务信息8");  
        return data;  
    }  
  

}
