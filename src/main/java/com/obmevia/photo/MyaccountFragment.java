/*
 * Shows the account balance and the list of money records, both parsed from a JSON string passed
 * in the fragment arguments. onActivityCreated reads the first element of the "list" argument and
 * shows the balance on screen and in PhotoApplication. It also sorts each record into one of two
 * AccountAdapter instances by its numeric type. Two tab buttons swap which adapter backs the
 * single ListView, and the other buttons post messages to MainActivity's handler. AccountAdapter
 * fills rows from the account_item layout with each AccountItem's time, type and money.
 */
package com.obmevia.photo;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyaccountFragment extends Fragment { 

	private PhotoApplication app = null;
	
	private Button inmoneybtn = null;
	private Button outmoneybtn = null;
	
    private Button	inaccountbtn = null;
    private Button outaccountbtn = null;
    
    private TextView accountmoney = null;
    private ListView inforlist = null;
    
    /**
     * Stays empty when the "list" argument has no elements; parsing is then skipped and balance
     * keeps "0.00".
     */
    private String moneyinfor = "";
    /**
     * Held as text for display, but onActivityCreated also passes it to Double.parseDouble, so it
     * must be a numeric string such as "12.50".
     */
    private String balance = "0.00";

	private List<AccountItem> inlist = new ArrayList<AccountItem>();
	private List<AccountItem> outlist = new ArrayList<AccountItem>();

	/**
	 * Read once at the end of onActivityCreated to pick the adapter shown first; 1 selects the
	 * incoming list, any other value the outgoing one.
	 */
	private int currentindex = 1; //1收入，2支出
	private AccountAdapter inadapter = null;
	private AccountAdapter outadapter = null;


    
     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
          return inflater.inflate(R.layout.myaccount_page, null);
     }
        
     @Override
     public void onActivityCreated(Bundle savedInstanceState) {
          super.onActivityCreated(savedInstanceState);
          
          app = (PhotoApplication) getActivity().getApplication();
          
          inadapter = new AccountAdapter(getActivity());
	      outadapter = new AccountAdapter(getActivity());
	      
	      // Only the first element of the "list" argument is used, and it is cast to the JSON
	      // string.
	      ArrayList alist = this.getArguments().getParcelableArrayList("list");
	      if(alist.size() > 0){
	    	  moneyinfor =(String)alist.get(0);
	      }

	      
  	      if(moneyinfor.length() != 0){
  	    	  
  	    	  try{
	    	     JSONTokener jsonParser = new JSONTokener(moneyinfor);
	    	     JSONObject infor = (JSONObject) jsonParser.nextValue();
	    	     
	    	     // A missing "balance" key throws JSONException, which is caught below; balance
	    	     // then stays "0.00" and both lists stay empty.
	    	     balance = infor.getString("balance");
	    	     if(balance.equals("")){
	    	    	 balance = "0.00";
	    	     }
	    	             
	    	     // "accountlist" is optional; without it only the balance is shown.
	    	     if(infor.has("accountlist")){
	    	    	 JSONArray accountlist = infor.getJSONArray("accountlist");
	    	     for(int i = 0; i < accountlist.length(); i++){
	    	    	 
	    	    	 // Records are added one at a time, so a malformed record ends the loop but
	    	    	 // keeps the records already added.
	    	    	 JSONObject oneinfor = (JSONObject)accountlist.get(i);
	    	    	 
	    	    	 AccountItem item = new AccountItem();
	    	    	 item.money = oneinfor.getString("money");
	    	    	 item.time = oneinfor.getString("time");
	    	    	 
	    	    	 // Codes 1 to 7 each get a label; any other code leaves type as "" and the
	    	    	 // record is still listed.
	    	    	 int tt = oneinfor.getInt("type");
	    	    	 
	    	    	 if(tt == 1){
	    	    		 item.type = "充值";
	    	    	 }
	    	    	 if(tt == 2){
	    	    		 item.type = "获赏";
	    	    	 }
	    	    	 if(tt == 3){
	    	    		 item.type = "打赏";
	    	    	 }
	    	    	 if(tt == 4){
	    	    		 item.type = "提现";
	    	    	 }
	    	    	 if(tt == 5){
	    	    		 item.type = "佣金";
	    	    	 }
	    	    	 if(tt == 6){
	    	    		 item.type = "冻结准备金";
	    	    	 }
	    	    	 if(tt == 7){
	    	    		 item.type = "返还准备金";
	    	    	 }
	    	    	 
	    	    	 // Codes 3, 4 and 6 go to the outgoing adapter, and everything else, including
	    	    	 // unknown codes, goes to the incoming one; for example type 5 lands in
	    	    	 // inadapter.
	    	    	 if(tt == 3 || tt == 4 || tt == 6){
	    	    		 //out
	    	    		outadapter.add(item);
	    	    	 }else{
	    	    		//in
	    	    		inadapter.add(item);
	    	    	 }
	    	     }
	    	     }
	    	     
   	    	 }catch (JSONException e) {
 			 }catch (ClassCastException e) {
 			 }
  	      }
  	      
          ImageButton returnbtn = (ImageButton)getActivity().findViewById(R.id.myaccount_return_btn);
          returnbtn.setOnClickListener(new OnClickListener(){
     		
         		@Override
         		public void onClick(View v) {
         			// The host activity must be MainActivity, because each click casts
         			// getActivity() to it to reach its handler.
         			Message msg = ((MainActivity) getActivity()).handler.obtainMessage();
                    msg.what = MainActivity.SHOWMAINMENU;
        		 	((MainActivity) getActivity()).handler.sendMessage(msg);
         		}
          });
          
          inmoneybtn = (Button)getActivity().findViewById(R.id.myaccount_inmoney);
          inmoneybtn.setOnClickListener(new OnClickListener(){
     		
         		@Override
         		public void onClick(View v) {
         			Message msg = ((MainActivity) getActivity()).handler.obtainMessage();
                    msg.what = 113;
        		 	((MainActivity) getActivity()).handler.sendMessage(msg);
         		}
          });
          
          outmoneybtn = (Button)getActivity().findViewById(R.id.myaccount_outmoney);
          outmoneybtn.setOnClickListener(new OnClickListener(){
     		
         		@Override
         		public void onClick(View v) {
         			Message msg = ((MainActivity) getActivity()).handler.obtainMessage();
                    msg.what = MainActivity.WITHDRAW;
        		 	((MainActivity) getActivity()).handler.sendMessage(msg);
         		}
          });
          
          
          inaccountbtn = (Button)getActivity().findViewById(R.id.myaccount_in_btn);
          outaccountbtn = (Button)getActivity().findViewById(R.id.myaccount_out_btn);
          
          accountmoney =  (TextView) getActivity().findViewById(R.id.myaccount_money);
          inforlist = (ListView) getActivity().findViewById(R.id.accout_infor_list);

          accountmoney.setText(balance);
          // Publishes the parsed balance to the application object so other screens can read it;
          // with no data this is 0.0.
          app.setBalance(Double.parseDouble(balance));
               
          inaccountbtn.setOnClickListener(new OnClickListener() {
	              @Override
	              public void onClick(View v) {
	            	  // Highlights this tab and clears the other one's background and colour, then
	            	  // swaps in the prebuilt adapter, so switching tabs never parses the JSON
	            	  // again.
	            	  inaccountbtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.v1menuselect));
	            	  inaccountbtn.setTextColor(getActivity().getResources().getColor(R.color.btn_text_color_1));
	            	  outaccountbtn.setBackgroundColor(0);
	            	  outaccountbtn.setTextColor(Color.BLACK);
	            	
	            	  inforlist.setAdapter(inadapter); 
	              }
          });
          
          outaccountbtn.setOnClickListener(new OnClickListener() {
	              @Override
	              public void onClick(View v) {
	            	  outaccountbtn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.v1menuselect));
	            	  outaccountbtn.setTextColor(getActivity().getResources().getColor(R.color.btn_text_color_1));
	            	  inaccountbtn.setBackgroundColor(0);
	            	  inaccountbtn.setTextColor(Color.BLACK);
	            	
	            	  inforlist.setAdapter(outadapter); 
	              }
          });
	      
          // Without this, the list would stay empty until a tab is tapped.
          if(currentindex == 1){
        	  inforlist.setAdapter(inadapter);
          }else{
        	  inforlist.setAdapter(outadapter);
          }

     }
     
     /**
      * Resource id 0 is passed to the superclass because getView inflates and fills every row
      * itself.
      */
     public class AccountAdapter extends ArrayAdapter<AccountItem> {
			
			public AccountAdapter(Context context) {
			    super(context, 0);
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

			    // Reuses a recycled row when the ListView offers one and inflates account_item
			    // only when none is given.
			    if (convertView == null) {
			        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.account_item, null);
		        }
			    
			    TextView tv = (TextView)convertView.findViewById(R.id.account_item_time);
			    tv.setText(getItem(position).time);
			    
			    TextView tv1 = (TextView)convertView.findViewById(R.id.account_item_type);
			    tv1.setText(getItem(position).type);
			    
			    TextView tv2 = (TextView)convertView.findViewById(R.id.account_item_money);
			    tv2.setText(getItem(position).money);
			    

			    return convertView;
			}
	
     }
     
     /**
      * The fields default to "", so a row shows blank text instead of failing when a value was
      * never set.
      */
     public class AccountItem{
    	 
    	 public String type = "";
    	 public String time = "";
    	 public String money = "";

    	 public AccountItem(){
    		 
    	 }
     }
}
