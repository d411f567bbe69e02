/*
 * Shows the help page and wires its return button to post SHOWMAINMENU to the hosting
 * MainActivity's handler. The handler then decides which screen to show.
 */
package com.obmevia.photo;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class HelpFragment extends Fragment {
	private ImageButton returnbtn=null;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
        return inflater.inflate(R.layout.help_page, null); 
		} 
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Looked up through the activity rather than the inflated view, so this needs the help
		// layout to be attached by the time onActivityCreated runs.
		returnbtn=(ImageButton)getActivity().findViewById(R.id.help_return_btn);
		returnbtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				Message msg=((MainActivity)getActivity()).handler.obtainMessage();
            	msg.what=MainActivity.SHOWMAINMENU;
            	((MainActivity)getActivity()).handler.sendMessage(msg);
			}
        	
        });
		}
	}
