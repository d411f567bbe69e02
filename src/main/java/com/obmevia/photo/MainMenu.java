/*
 * Builds the side menu: eight label and icon entries drawn by SampleAdapter, and a click handler
 * that turns the tapped position into a message for MainActivity's handler. For most entries the
 * message code depends on whether the application reports a nonzero user id. A nonzero id picks
 * the signed-in screen, and zero picks its login variant.
 */
package com.obmevia.photo;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class MainMenu extends Fragment {
	private PhotoApplication app=null;

public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
	return inflater.inflate(R.layout.main_menu, null); 
	} 

public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	app=(PhotoApplication)getActivity().getApplication();
	ListView lv=(ListView)getActivity().findViewById(R.id.main_menu_list);
	SampleAdapter adapter = new SampleAdapter(getActivity());
	// Entries are added in display order, and onItemClick keys on that order. Inserting or moving
	// an entry shifts the position of every entry below it.
	adapter.add(new SampleItem("茄子", R.drawable.menu1));
    adapter.add(new SampleItem("我的悬赏", R.drawable.menu3));
    adapter.add(new SampleItem("我的照片", R.drawable.menu2));
    adapter.add(new SampleItem("我的收支", R.drawable.menu4));
    adapter.add(new SampleItem("我的消息", R.drawable.menu6));
    adapter.add(new SampleItem("设    置", R.drawable.menu5));
    adapter.add(new SampleItem("分    享", R.drawable.menu7));
    adapter.add(new SampleItem("关于我们", R.drawable.menu9));
    lv.setAdapter(adapter);
    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// One message is filled by separate position checks rather than an if/else chain. Each
			// of the eight positions sets what, and a nonzero user id counts as signed in.
			Message msg=((MainActivity)getActivity()).handler.obtainMessage();
			if(position==0){
        		// Position 0 always sends code 14 with obj 1, whatever the login state.
        		msg.what=14;
        		msg.obj=1;
			}
        	if(position==2){
        		if(app.getuserid()!=0)
        			msg.what=10;
        		else
        			msg.what=11;
        	}
        	// Position 1 sends 16 when signed in and 17 otherwise, with obj 3 in both cases.
        	if(position==1){
        		if(app.getuserid()!=0){
        			msg.what=16;
        			msg.obj=3;
        		}
        		else{
        			msg.what=17;
        			msg.obj=3;
        		}
        	}
        	if(position==3){
        		if(app.getuserid()!=0)
        			msg.what=MainActivity.SHOWACCOUNT;
        		else
        			msg.what=MainActivity.SHOWACCOUNTLOGIN;
        	}
        	if(position==4){
        		if(app.getuserid()!=0)
        			msg.what=MainActivity.SHOWMESSAGE;
        		else
        			msg.what=MainActivity.SHOWMESSAGELOGIN;
        	}
        	if(position==5){
        		if(app.getuserid()!=0)
        			msg.what=MainActivity.SHOWINFOR;
        		else
        			msg.what=MainActivity.SHOWINFORLOGIN;
        	}
        	if(position==6)
        		msg.what=MainActivity.SHARE;
        	if(position==7)
        		msg.what=MainActivity.ABOUT;
        	((MainActivity)getActivity()).handler.sendMessage(msg);
			
		}
    	
    });
	}  


/**
 * Reuses convertView when the list passes one back and inflates menu_item only for new rows. It
 * then sets the icon and title from the item at that position. The 0 resource given to super is
 * not read by this getView.
 */
public class SampleAdapter extends ArrayAdapter<SampleItem> {

    public SampleAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_item, null);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.menu_item_icon);
        icon.setImageResource(getItem(position).iconRes);
        TextView title = (TextView) convertView.findViewById(R.id.menu_item_title);
        title.setText(getItem(position).tag);
        return convertView;
    }

}

/**
 * Label text and drawable resource id for one menu row.
 */
private class SampleItem {
    public String tag;
    public int iconRes;

    public SampleItem(String tag, int iconRes) {
        this.tag = tag; 
        this.iconRes = iconRes;
    }
}


}
