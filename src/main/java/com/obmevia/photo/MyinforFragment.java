/*
 * Shows the signed-in user's profile (nickname, mobile and email) and lets the user edit fields,
 * change the password or log out, all inside one screen of two panels. onActivityCreated fills the
 * fields from the fragment arguments, sets the starting visibility and wires every button. The
 * save buttons call modifyname, modifyphone or modifyemail, and the password panel calls
 * modifypass. Each of these sends an HTTP GET built from a URL template passed through
 * PhotoApplication.changeurl, carrying the app's cookie, and reports the result with a toast.
 * Navigation and logout are handed to MainActivity through its handler.
 */
package com.obmevia.photo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obmevia.photo.widget.tipsdialog;
import com.obmevia.photo.widget.tipsdialog.AlertListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class MyinforFragment extends Fragment {
	
	private PhotoApplication app = null;
	
	private Button cbtn = null;   
	private Button ebtn = null; 
	
	/**
	 * Per-field save buttons; they stay hidden until edit mode shows them.
	 */
	private Button spbtn = null;
	private Button snbtn = null;
	private Button sebtn = null;
	private Button mbtn = null;   
	
	private Button canbtn = null;
	private Button passbtn = null;
	
	private EditText name = null;
	private EditText email = null;
	private EditText phone = null;
	
    /**
     * Starting values read from the arguments; the save methods read the EditTexts directly and
     * never update these.
     */
    private String nickstr = "";
    private String emailstr = "";
    private String mobilestr = "";
    
    private LinearLayout inforlayout = null;
    private LinearLayout passlayout = null;
    
    /**
     * Holds only the most recently opened progress dialog, so any request callback dismisses
     * whichever dialog was opened last.
     */
    private AlertDialog dialog = null;
    
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public MyinforFragment(){
		
	}
	
     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
          // Inflating with a null parent means the root layout's own layout parameters are not
          // applied.
          return inflater.inflate(R.layout.person_page, null);
     }
     

     @Override
     public void onActivityCreated(Bundle savedInstanceState) {
          super.onActivityCreated(savedInstanceState);
          
          app = (PhotoApplication) getActivity().getApplication();

          // Views are looked up through the activity rather than the fragment's view, so these ids
          // must be reachable in the activity hierarchy, which holds once the fragment view is
          // attached.
          ImageButton returnbtn = (ImageButton)getActivity().findViewById(R.id.myinfor_return_btn);
          ebtn = (Button)getActivity().findViewById(R.id.myinfor_edit_btn);
          cbtn = (Button)getActivity().findViewById(R.id.myinfor_cancel_btn);
          
          spbtn = (Button)getActivity().findViewById(R.id.phone_save_btn);
          snbtn = (Button)getActivity().findViewById(R.id.name_save_btn);
          sebtn = (Button)getActivity().findViewById(R.id.email_save_btn);
          mbtn = (Button)getActivity().findViewById(R.id.modify_password_btn);
          
          canbtn = (Button)getActivity().findViewById(R.id.setting_logout_btn);
          
          name = (EditText)getActivity().findViewById(R.id.editname);
          email = (EditText)getActivity().findViewById(R.id.editemail);
          phone = (EditText)getActivity().findViewById(R.id.editphone);
          
		  inforlayout = (LinearLayout)getActivity().findViewById(R.id.infor_layout);
		  passlayout = (LinearLayout)getActivity().findViewById(R.id.pass_layout);
		  
		  passbtn = (Button)getActivity().findViewById(R.id.modify_password_ok_btn);

		  // Starting state: the info panel is shown, the password panel is hidden and all three
		  // save buttons are hidden.
		  inforlayout.setVisibility(View.VISIBLE);
		  passlayout.setVisibility(View.GONE);
		  
          spbtn.setVisibility(View.GONE);
          snbtn.setVisibility(View.GONE);
          sebtn.setVisibility(View.GONE);

     
		  ArrayList alist = this.getArguments().getParcelableArrayList("list");
		  if(alist.size() > 0){
			  List<String> list =  (List<String>) alist.get(0);
			  
			  if(list.size() == 3){
				  nickstr =list.get(0);
				  mobilestr =list.get(1);
				  emailstr = list.get(2);
				  
		    	  name.setText(nickstr);
		    	  email.setText(emailstr);
		    	  phone.setText(mobilestr);
			  }
		  }
		  
		  // Fields stay read-only until the edit button switches to edit mode.
		  name.setEnabled(false);
		  email.setEnabled(false);
		  phone.setEnabled(false);


          returnbtn.setOnClickListener(new OnClickListener(){
     		
         		@Override
         		public void onClick(View v) {
         			
         			// On the info panel, back asks MainActivity to show its main menu; on the
         			// password panel, it only switches back to the info panel.
         			if(inforlayout.getVisibility() == View.VISIBLE){
	         			Message msg = ((MainActivity) getActivity()).handler.obtainMessage();
	                    msg.what = MainActivity.SHOWMAINMENU;
	        		 	((MainActivity) getActivity()).handler.sendMessage(msg);
         			}else{
         				  inforlayout.setVisibility(View.VISIBLE);
         				  passlayout.setVisibility(View.GONE);
         			}
         		}
          });
          
		  ebtn.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
            	  // The button label doubles as the mode flag: "修改" means not editing. Entering
            	  // edit mode enables name and phone and shows their two save buttons; leaving
            	  // disables all three fields and hides all three save buttons.
            	  if(ebtn.getText().equals("修改")){
            		  ebtn.setText("返回");
            		  
    	              name.setEnabled(true);
    	              phone.setEnabled(true);
                      spbtn.setVisibility(View.VISIBLE);
                      snbtn.setVisibility(View.VISIBLE);
            	  }else{
            		  ebtn.setText("修改");
            		  
    	              name.setEnabled(false);
    	              email.setEnabled(false);
    	              phone.setEnabled(false);
                      spbtn.setVisibility(View.GONE);
                      snbtn.setVisibility(View.GONE);
                      sebtn.setVisibility(View.GONE);
            	  }
	              
              }
		  });

		  
		  spbtn.setOnClickListener(new OnClickListener() {
	              @Override
	              public void onClick(View v) {
	            	  modifyphone();
	              }
         });
		  
		  snbtn.setOnClickListener(new OnClickListener() {
	              @Override
	              public void onClick(View v) {
	            	  modifyname();
	              }
        });
		  
		  sebtn.setOnClickListener(new OnClickListener() {
	              @Override
	              public void onClick(View v) {
	            	  modifyemail();
	              }
       });
		  
          mbtn.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
      		   	  // Swaps to the password panel; the back button reverses this.
      		   	  inforlayout.setVisibility(View.GONE);
      		  	  passlayout.setVisibility(View.VISIBLE);
              }
          });
          
		  passbtn.setOnClickListener(new OnClickListener() {
	              @Override
	              public void onClick(View v) {
					  String oldpass =  ((EditText) getActivity().findViewById(R.id.editoldpass)).getText().toString();
					  String newpass1 =  ((EditText) getActivity().findViewById(R.id.editnewpass1)).getText().toString();
				      String newpass2 =  ((EditText) getActivity().findViewById(R.id.editnewpass2)).getText().toString();
				
				      // Each of the three entries must have at least 6 characters before the match
				      // check runs. For example, old "abc123" with new "abcdef" and "abcdeg"
				      // passes the length check and then gets the mismatch dialog.
				      if(oldpass.length() < 6 || newpass1.length() < 6 || newpass2.length() < 6){
				    	  tipsdialog.getDialog(getActivity(), "密码长度不能少于6位", new AlertListener() {
							  @Override
							  public void finish() {

							  }
							  
							  @Override
							  public void share() {

							  }
						  });
				      }else{
					      if(!newpass1.equals(newpass2)){
					    	  tipsdialog.getDialog(getActivity(), "两遍密码不一致。", new AlertListener() {
								  @Override
								  public void finish() {

								  }
								  
								  @Override
								  public void share() {

								  }
							  });
					      }else{
					    	  modifypass(oldpass,newpass1);
					      }
				      }
	              }
		  });
          
		  canbtn.setOnClickListener(new OnClickListener() {
	              @Override
	              public void onClick(View v) {
			        // The logout request is fired without waiting; local state below is cleared at
			        // once, whatever the server answers.
			        String url = "https://www.server.example/uq.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
					url = app.changeurl(url);
					FinalHttp fh = new FinalHttp();  
					fh.addHeader("Cookie", app.getCookiestr());
					fh.get(url, new AjaxCallBack() {
							
						@Override
						public void onLoading(long count, long current) {
							
						}
						
						@Override
						public void onSuccess(Object t) {

							
						}
						
						@Override
						public void onStart() {
							
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {

						}
					});	
					
					// Clears the user index, caches and MainActivity's user id, then removes the
					// saved username and password from the "userInfo" preferences, so the user is
					// no longer remembered.
					app.setUserIndex(0);  
			        app.resetCaches();
					((MainActivity) getActivity()).userid = 0;
				   
					
					SharedPreferences sp =getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);  
					SharedPreferences.Editor editor = sp.edit();
					editor.remove("username");
	                editor.remove("password");
	                editor.commit();
	                
		  			// Asks MainActivity to show the main page, passing 1 as the message object.
		  			Message msg = ((MainActivity) getActivity()).handler.obtainMessage();
		            msg.what = MainActivity.SHOWMAINPAGE;
		            msg.obj = 1;
		  			((MainActivity) getActivity()).handler.sendMessage(msg);

	              }
		  });	         
          
     }
     
 public void modifyname(){
	  
	  // Reads the current text at click time; an empty name is still sent.
	  String thename = name.getText().toString();
	  
	  dialog = tipsdialog.upDialog(getActivity(),"正在保存...");
	  
	  String url = "https://www.server.example/ud.php?u=USER_ID&n=NICK_NAME&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
	  url = app.changeurl(url);
	  // URLEncoder.encode turns spaces into '+' and escapes reserved characters, so "Ann Lee" is
	  // sent as "Ann+Lee".
	  url = url.replace("NICK_NAME",URLEncoder.encode(thename));
	  
	  FinalHttp fh = new FinalHttp();  
	  fh.addHeader("Cookie", app.getCookiestr());
	  fh.get(url, new AjaxCallBack() {

	        @Override
	        public void onSuccess(Object t) {
	      		if(dialog != null){
	    			dialog.dismiss();
	    		}
	        	// A response body of "0" counts as success; any other body just closes the dialog
	        	// with no message. The activity check guards against the fragment having been
	        	// detached before the response arrived.
	        	if(((String)t).equals("0") && getActivity() != null){
	        		Toast.makeText(getActivity(),"保存成功。",Toast.LENGTH_SHORT).show();
	        	}
	        }
	        
	      @Override
	      public void onFailure(Throwable t, int errorNo, String strMsg) {
	  		// The progress dialog is closed on failure too, so it never stays open after a network
	  		// error.
	  		if(dialog != null){
				dialog.dismiss();
			}

	    	if(getActivity() != null){
	    		Toast.makeText(getActivity(),"由于网络问题，保存不成功。",Toast.LENGTH_SHORT).show();
	    	}
	      }
      });     
  }
  
  /**
   * Same flow as modifyname, but the MOBILE token carries the phone field's text.
   */
  public void modifyphone(){
	  
	  String thephone = phone.getText().toString();
	  
	  dialog = tipsdialog.upDialog(getActivity(),"正在保存...");
	  
	  String url = "https://www.server.example/ud.php?u=USER_ID&b=MOBILE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
	  url = app.changeurl(url);
	  url = url.replace("MOBILE",URLEncoder.encode(thephone));
	  
	  FinalHttp fh = new FinalHttp();  
	  fh.addHeader("Cookie", app.getCookiestr());
	  fh.get(url, new AjaxCallBack() {

	      @Override
	      public void onSuccess(Object t) {
	    	  
	 		  if(dialog != null){
	 			dialog.dismiss();
	 		  }
	 		 
	 		  // Only a "0" body shows the success toast.
	 		  if(((String)t).equals("0") && getActivity() != null){
        		Toast.makeText(getActivity(),"保存成功。",Toast.LENGTH_SHORT).show();
	 		  }
	      }
	        
	      @Override
	      public void onFailure(Throwable t, int errorNo, String strMsg) {
	  		if(dialog != null){
				dialog.dismiss();
			}

	    	if(getActivity() != null){
	    		Toast.makeText(getActivity(),"由于网络问题，保存不成功。",Toast.LENGTH_SHORT).show();
	    	}
	      }
      });     
  }  
  
  /**
   * Same flow as modifyname, but the EMAIL token carries the email field's text.
   */
  public void modifyemail(){
	  
   	  String theemail  = email.getText().toString();
   	   
   	  dialog = tipsdialog.upDialog(getActivity(),"正在保存...");
   	  
   	  String url = "https://www.server.example/ud.php?u=USER_ID&email=EMAIL&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
   	  
   	  url = app.changeurl(url);
   	  url = url.replace("EMAIL",URLEncoder.encode(theemail));
   	  
   	  FinalHttp fh = new FinalHttp();  
   	  fh.addHeader("Cookie", app.getCookiestr());
   	  fh.get(url, new AjaxCallBack() {

   	    @Override
   	    public void onSuccess(Object t) {
   	    	
	     	 if(dialog != null){
					dialog.dismiss();
			 }
	     	
	 		 if(((String)t).equals("0") && getActivity() != null){
	       		Toast.makeText(getActivity(),"保存成功。",Toast.LENGTH_SHORT).show();
	       	 }
   	    }
   	        
     	@Override
     	public void onFailure(Throwable t, int errorNo, String strMsg) {
     		if(dialog != null){
			   dialog.dismiss();
     		}
   		 
     		if(getActivity() != null){
     			Toast.makeText(getActivity(),"由于网络问题，保存不成功。",Toast.LENGTH_SHORT).show();
     		}
     	}
    });   	  
  } 
  
  /**
   * Called only after the length and match checks pass; newpass is the confirmed new password.
   */
  public void modifypass(String oldpass,String newpass){
	   
	   	  dialog = tipsdialog.upDialog(getActivity(),"正在修改密码...");
	   	   
	   	  String url = "https://www.server.example/ud.php?u=USER_ID&po=PASSWORD_OLD&pn=PASSWORD_NEW&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
	   	  
	   	  url = app.changeurl(url);
	   	  // Replaces the whole "po=PASSWORD_OLD&pn=PASSWORD_NEW" segment in one step, so the
	   	  // template must keep these two parameters adjacent and in this order for the values to
	   	  // be inserted.
	   	  url = url.replace("po=PASSWORD_OLD&pn=PASSWORD_NEW","po=" + URLEncoder.encode(oldpass) + "&pn=" + URLEncoder.encode(newpass));
	   	  
	   	  FinalHttp fh = new FinalHttp();  
	   	  fh.addHeader("Cookie", app.getCookiestr());
	   	  fh.get(url, new AjaxCallBack() {

	   	    @Override
	   	    public void onSuccess(Object t) {
	   	  		 if(dialog != null){
	   				dialog.dismiss();
	   			 }
	   	  		 
	   			 // A "0" reply shows the same success toast as the field saves; any other reply
	   			 // closes the dialog silently.
	   			 if(((String)t).equals("0") && getActivity() != null){
	   	        		Toast.makeText(getActivity(),"保存成功。",Toast.LENGTH_SHORT).show();
	   			 }
	   	    }
	   	        
	       	@Override
	       	public void onFailure(Throwable t, int errorNo, String strMsg) {
       		 	if(dialog != null){
				   dialog.dismiss();
	       		}
	     		 
	       		// The network-failure toast is only shown if the fragment is still attached to its
	       		// activity.
	       		if(getActivity() != null){
	       			Toast.makeText(getActivity(),"由于网络问题，保存不成功。",Toast.LENGTH_SHORT).show();
	       		}
	       	  }
	    }); 
  }  

}
