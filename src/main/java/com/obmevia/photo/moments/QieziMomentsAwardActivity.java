/*
 * Shows a task's submitted photos in a three-column grid so the task owner can split the task's
 * award money among them or delete some, then hands the outcome back to the calling screen.
 * onCreate reads the task id and calls loadTaskInfo, whose response fills awardInfo; showAwardInfo
 * then pads the photo list, wires every button and creates photoAdapter, so the click handlers all
 * depend on that load having succeeded. Amounts reach the server either from the adapter's
 * per-photo price map (submitAward) or as an even split (submitAwardAmounts), both guarded by
 * awardSubmitting. Deleted ids build up in deletedPids, and finish() returns them with the task id
 * and the last award response's photos.
 */
package com.obmevia.photo.moments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.TaskPopupManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QieziMomentsAwardActivity extends BaseActivity{

	private LinearLayout returnBtn;
	private TextView selectPhotoText;
	private LinearLayout deleteLayout;
	private TextView deletePhotoText;
	private TextView cancelPhotoText;
	private TextView tipText2;
	private TextView tipText1;
	private TextView avgAwardBtn;
	private TextView awardBtn;
	private GridView photoGrid;
	
	private AlertDialog progressDialog;

	private Context mContext;
	private PhotoApplication app;

	private PopupWindow photoPopup;

	private AwardPhotoAdapter photoAdapter;
	
	/**
	 * Real photos followed by placeholder entries with photo id -1 that keep at least nine grid
	 * cells; the same list is handed to the adapter, and the delete callbacks edit it in place.
	 */
	private List<MomentPhoto> mList;
	
	private AccountDialogs momentsHelper;
	private TaskPopupManager menuPopupHelper;
	
	private Moment awardInfo;
	
	/**
	 * Read from the "taskid" extra, 0 when absent; it is put into every request URL and returned
	 * by finish().
	 */
	private int taskId;
	
	/**
	 * Both TaskPopupManager and AwardPhotoAdapter get this handler, so their messages arrive here
	 * with a photo id in arg1. What 1 opens the login page when the app's user index is 0,
	 * otherwise the delete menu; what 2 deletes that photo and dismisses the popup, which
	 * showPhotoMenu must already have created. Returning false lets the Handler's own
	 * handleMessage run as well.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		public boolean handleMessage(Message msg) {
			int userIndex = app.getUserIndex();
			switch(msg.what){
			case 1:
				int arg1 = msg.arg1;
				if(userIndex == 0){
					Intent intent = new Intent(QieziMomentsAwardActivity.this, LoginActivity.class);
					EggPlantUtils.showLoginPage(mContext, intent);
				}
				else{
					showPhotoMenu(arg1);
				}
				break;
			case 2:
				int pid = msg.arg1;
				deletePhoto(pid);
				photoPopup.dismiss();
				break;
			}
			
			return false;
		}
	});
	
	/**
	 * These three flags are set only in showAwardInfo, and all three must be true for the
	 * even-split button to show.
	 */
	private boolean hasEnoughPhotos = false;
	
	private boolean hasAllocatedAward = false;
	
	private boolean avgAllowed = false;
	
	/**
	 * Each deleted id is followed by ';', so deleting 12 and then 15 gives "12;15;".
	 */
	private String deletedPids = "";
	
	/**
	 * Refilled from the "list" array of each award response; contains() relies on MomentPhoto's
	 * equals to drop duplicates.
	 */
	private ArrayList<MomentPhoto>resultPhotos = new ArrayList<MomentPhoto>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiezi_moments_award);
		app = (PhotoApplication)getApplication();
		mContext = this;
		Intent intent = getIntent();
		taskId = intent.getIntExtra("taskid", 0);
		
		momentsHelper = new AccountDialogs(this, app);
		// The handler given here is the one that receives the delete-menu messages.
		menuPopupHelper = new TaskPopupManager(this, app, mHandler);
		
		if(taskId == 0){
			finish();
		}
		
		initViews();
		
		loadTaskInfo();
	}

	private void initViews() {
		returnBtn = (LinearLayout)findViewById(R.id.moments_award_return_btn);
		selectPhotoText = (TextView)findViewById(R.id.moments_award_select_photo);
		deleteLayout = (LinearLayout)findViewById(R.id.moments_award_delete_layout);
		deletePhotoText = (TextView)findViewById(R.id.moments_award_delete_photo);
		cancelPhotoText = (TextView)findViewById(R.id.moments_award_cancel_photo);
		tipText1 = (TextView)findViewById(R.id.moments_award_tip1);
		tipText2 = (TextView)findViewById(R.id.moments_award_tip2);
		awardBtn = (TextView)findViewById(R.id.moments_award_award_btn);
		avgAwardBtn = (TextView)findViewById(R.id.moments_award_avg_btn);
		photoGrid = (GridView)findViewById(R.id.moments_award_photos);
		
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
	}

	//load task for award
	private void  loadTaskInfo(){
		// Only TASK_ID is substituted here; the other uppercase tokens stay in the URL as it is
		// passed to buildSignedUrl.
		String api = "https://www.photo-service.example/qz/mti.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
				.replace("TASK_ID", "" + taskId);
		api = app.buildSignedUrl(api);
		
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
		finalHttp.addHeader("Cookie", app.getCookieJson());
		finalHttp.get(api,new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				String data=(String)t;
				// A purely numeric body is not parsed, and JSON or cast failures are swallowed, so
				// in all these cases the screen stays without photos and no handler is wired.
				boolean s=StringUtils.isNumeric(data);
				if(!s){
					try {
						JSONTokener jsonTokener = new JSONTokener((String)t);          
						// The cast fails with ClassCastException when the top-level value is not
						// an object, which the second catch absorbs.
						JSONObject mJsonObject = (JSONObject)jsonTokener.nextValue();
						awardInfo = new Moment();
						awardInfo.data(mJsonObject);
						
						showAwardInfo();
					} catch (JSONException e) {
						
					} catch (ClassCastException e) {
						
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(QieziMomentsAwardActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
			}
		});
		
	}
	
	private void showAwardInfo(){
		if(awardInfo != null){
			mList = awardInfo.getPhotoList();
			
			// Taken before padding, so it counts only the photos the server sent.
			int size = mList.size();
			// At least four photos are needed before the even-split option can appear.
			if(size < 4){
				hasEnoughPhotos = false;
			}
			else{
				hasEnoughPhotos = true;
			}
			
			// pad the grid to nine cells with empty placeholders
			int num = 9 - mList.size();
			for(int i=0; i<num; i++){
				MomentPhoto photo = new MomentPhoto();
				photo.setPhotoid(-1);
				mList.add(photo);
			}
			final DecimalFormat df = new DecimalFormat( "0.00"); 
			float total = Float.parseFloat(awardInfo.getAward());
			float awarded = Float.parseFloat(awardInfo.getAwarded());
			// For example a total of 10.00 with 4.00 already awarded leaves 6.00 to share.
			final float remain = total - awarded;
			if(awarded > 0){
				hasAllocatedAward = true;
			}
			else{
				hasAllocatedAward = false;
			}
			// With a total of 0.50 over 6 photos each share would be about 0.083, so the split is
			// not allowed. With no photos the float division yields Infinity instead of throwing,
			// but hasEnoughPhotos is then false so the button stays hidden.
			if(total/size < 0.1){
				avgAllowed = false;
			}
			else{
				avgAllowed = true;
			}
			if(hasEnoughPhotos && !hasAllocatedAward && avgAllowed){
				avgAwardBtn.setVisibility(View.VISIBLE);
			}
			else{
				avgAwardBtn.setVisibility(View.GONE);
			}
			selectPhotoText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Entering selection mode also clears any prices already typed, through
					// clearAwardSelection.
					selectPhotoText.setVisibility(View.GONE);
					deleteLayout.setVisibility(View.VISIBLE);
					
					clearAwardSelection();
				}
			});
			
			deletePhotoText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deleteSelectedPhotos();
				}
			});
			
			cancelPhotoText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Leaving selection mode drops the checked photos and hides the check boxes
					// again.
					selectPhotoText.setVisibility(View.VISIBLE);
					deleteLayout.setVisibility(View.GONE);
					photoAdapter.clearSelected();
					photoAdapter.setShowCheck(false);
					photoAdapter.notifyDataSetChanged();
				}
			});
			
			avgAwardBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Counts real photos whose award is not above zero; placeholder id -1 entries
					// are skipped.
					int num = 0;
					for(MomentPhoto photo: awardInfo.getPhotoList()){
						if(photo.getPhotoid() != -1){
							float award = Float.parseFloat(photo.getAward());
							if(award <= 0){
								num++;
							}
						}
					}
					if(num > 0){
						float genAvg = remain / num;
						if(genAvg < 0.1){
							DialogUtils.showMessageDialog(QieziMomentsAwardActivity.this, "单张悬赏金额不得小于0.1元");
						}
						else{
							// Building the BigDecimal from the float's string form keeps the
							// rounding on the printed digits. For example remain 10 over 3 photos
							// gives 3.333..., floored to 3.33, and fix is 10 - 9.99, about 0.01,
							// so the first share shown is 3.34.
							BigDecimal b = new BigDecimal(genAvg+"");
							final float avg = b.setScale(2,BigDecimal.ROUND_FLOOR).floatValue();
							final float fix = remain - num * avg;
							
							Map<Integer, String> prices = photoAdapter.getPrices();
							prices.clear();
							
							// the first unawarded photo also takes the rounding remainder
							boolean first = true;
							// Only holders returned by getBoundHolders get an edit-box value and a
							// price entry; holders whose price label shows the awarded marker are
							// skipped.
							for(AwardPhotoAdapter.ViewHolder holder: photoAdapter.getBoundHolders()){
								if(holder.pid != -1){
									boolean awarded = holder.priceView.getText().toString().contains("已打赏");
									if(awarded == false){
										if(first){
											holder.priceEdit.setText(df.format(avg + fix));
											prices.put(holder.pid, df.format(avg + fix));
											first = false;
										}
										else{
											holder.priceEdit.setText(df.format(avg));
											prices.put(holder.pid, df.format(avg));
										}
									}
								}
							}
							
							// Confirming sends the split through submitAwardAmounts, which builds
							// its amounts from mList rather than from the prices map filled above.
							DialogUtils.showCancelableDialog(QieziMomentsAwardActivity.this, "每张图片平均打赏" + avg + "元", new DialogUtils.DialogActions() {
								
								@Override
								public void finish() {
									submitAwardAmounts(avg, fix);
								}
								
								@Override
								public void share() {
									
								}
							});
						}
					}
				}
			});

			String tipStr1 = "您还有"+df.format(remain)+"赏金未分配，您可以给照片任意分配赏金。";
			tipText1.setText(tipStr1);
			String tipStr2 = "您已为此悬赏支付￥"+df.format(total)+"定金，如果您未分配完赏金，系统将自动把剩余赏金平均分配给应赏用户。";
			tipText2.setText(tipStr2);

			awardBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					submitAward();
				}
			});

			// Nine cells give 3 rows and ten give 4; each row is one third of the screen width
			// tall, so the cells are square.
			int line = (int)Math.ceil(mList.size()/(float)3);
			
			ViewGroup.LayoutParams pl = photoGrid.getLayoutParams();
			pl.height = line * (DisplayUtil.getDisplayWidthPixels(mContext) / 3);
			photoGrid.setLayoutParams(pl);

			photoGrid.setColumnWidth(DisplayUtil.getDisplayWidthPixels(this)/3);
			photoAdapter= new AwardPhotoAdapter(mList, this, mHandler);
			photoGrid.setAdapter(photoAdapter);
		}
	}
	
	/**
	 * Set just before an award request is sent and cleared in both of its callbacks; while it is
	 * true, both submit methods return without doing anything.
	 */
	private boolean awardSubmitting;
	
	private void submitAward(){
		if(awardSubmitting){
			
		}
		else{
			StringBuilder sb = new StringBuilder();
			Map<Integer, String> prices = photoAdapter.getPrices();
			// Entries keyed -1 or with empty text are skipped, and prices of zero or less are left
			// out silently. An unparseable value or one below 0.1 shows a dialog and stops the
			// whole submission before any request is made.
			for(Map.Entry<Integer, String> entry: prices.entrySet()){
				if(entry.getKey() != -1 && !StringUtils.isEmpty(entry.getValue())){
					float price;
					try{
						price = Float.parseFloat(entry.getValue());
					}catch(NumberFormatException e){
						DialogUtils.showMessageDialog(QieziMomentsAwardActivity.this, "请输入正确的金额");
						return;
					}
					if(price > 0){
						if(price < 0.1){
							DialogUtils.showMessageDialog(QieziMomentsAwardActivity.this, "单张悬赏金额不得小于0.1元");
							return;
						}
						// Amounts are floored to two places, so "2.456" becomes 2.45, and entries
						// are joined as "pid:amount;" with the trailing ';' removed below, for
						// example "12:2.45;15:3.0".
						BigDecimal b = new BigDecimal(price+"");
						float avg = b.setScale(2,BigDecimal.ROUND_FLOOR).floatValue();
						sb.append(entry.getKey()).append(":").append(avg).append(";");
					}
				}
			}
			if(sb.length() > 0){
				sb.deleteCharAt(sb.length()-1);
			}
			
			awardSubmitting = true;
			String api = "https://www.photo-service.example/qz/mad.php?tid=TASK_ID&awds=AWARDS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
					.replace("TASK_ID", "" + taskId).replace("AWARDS", sb.toString());
			api = app.buildSignedUrl(api);
			
			FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
			finalHttp.addHeader("Cookie", app.getCookieJson());
			finalHttp.get(api,new AjaxCallBack<Object>(){
				@Override
				public void onSuccess(Object t) {
					awardSubmitting = false;
					String data=(String)t;
					boolean s=StringUtils.isNumeric(data);
					if(!s){
						try {
							String stat = "";
							String msg = "";
							JSONTokener jsonTokener = new JSONTokener((String)t);          
							JSONObject mJsonObject = (JSONObject)jsonTokener.nextValue();
							// stat and msg default to empty strings, but a missing "list" throws
							// JSONException, and then neither dialog is shown.
							if(mJsonObject.has("stat")){
								stat = mJsonObject.getString("stat");
							}
							if(mJsonObject.has("msg")){
								msg = mJsonObject.getString("msg");
							}
							
							resultPhotos.clear();
							JSONArray jsonArray = mJsonObject.getJSONArray("list");
							for(int i=0; i<jsonArray.length(); i++){
								MomentPhoto photo = new MomentPhoto();
								photo.data((JSONObject)jsonArray.get(i));
								if(!resultPhotos.contains(photo)){
									resultPhotos.add(photo);
								}
							}
							
							// Only the exact status "ok" leads to the finish dialog, whose action
							// calls goBack so the result intent is returned; any other status just
							// shows the server's message.
							if(stat.equals("ok")){
								DialogUtils.showFinishDialog(QieziMomentsAwardActivity.this, msg, new DialogUtils.DialogActions() {
									
									@Override
									public void finish() {
										goBack();
									}
									
									@Override
									public void share() {
										
									}
								});
							}
							else{
								DialogUtils.showMessageDialog(QieziMomentsAwardActivity.this, msg);
							}
							
						} catch (JSONException e) {
							
						} catch (ClassCastException e) {
							
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					awardSubmitting = false;
					Toast.makeText(QieziMomentsAwardActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	
	/**
	 * Uses the same request and response handling as submitAward. Every real photo in mList gets
	 * baseAmount, except the first, which gets baseAmount + fixAmount; for example, ids 12, 15 and
	 * 20 give "12:(base+fix);15:base;20:base".
	 */
	private void submitAwardAmounts(float baseAmount, float fixAmount){
		if(awardSubmitting){
			
		}
		else{
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			for(MomentPhoto photo: mList){
				if(photo.getPhotoid() != -1){
					if(first){
						sb.append(photo.getPhotoid()).append(":").append(baseAmount+fixAmount).append(";");
						first = false;
					}
					else{
						sb.append(photo.getPhotoid()).append(":").append(baseAmount).append(";");
					}
					
				}
			}
			if(sb.length() > 0){
				sb.deleteCharAt(sb.length()-1);
			}
			
			awardSubmitting = true;
			String api = "https://www.photo-service.example/qz/mad.php?tid=TASK_ID&awds=AWARDS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
					.replace("TASK_ID", "" + taskId).replace("AWARDS", sb.toString());
			api = app.buildSignedUrl(api);
			
			FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
			finalHttp.addHeader("Cookie", app.getCookieJson());
			finalHttp.get(api,new AjaxCallBack<Object>(){
				@Override
				public void onSuccess(Object t) {
					awardSubmitting = false;
					String data=(String)t;
					boolean s=StringUtils.isNumeric(data);
					if(!s){
						try {
							String stat = "";
							String msg = "";
							JSONTokener jsonTokener = new JSONTokener((String)t);          
							JSONObject mJsonObject = (JSONObject)jsonTokener.nextValue();
							if(mJsonObject.has("stat")){
								stat = mJsonObject.getString("stat");
							}
							if(mJsonObject.has("msg")){
								msg = mJsonObject.getString("msg");
							}
							
							resultPhotos.clear();
							JSONArray jsonArray = mJsonObject.getJSONArray("list");
							for(int i=0; i<jsonArray.length(); i++){
								MomentPhoto photo = new MomentPhoto();
								photo.data((JSONObject)jsonArray.get(i));
								if(!resultPhotos.contains(photo)){
									resultPhotos.add(photo);
								}
							}
							
							if(stat.equals("ok")){
								DialogUtils.showFinishDialog(QieziMomentsAwardActivity.this, msg, new DialogUtils.DialogActions() {
									
									@Override
									public void finish() {
										goBack();
									}
									
									@Override
									public void share() {
										
									}
								});
							}
							else{
								DialogUtils.showMessageDialog(QieziMomentsAwardActivity.this, msg);
							}
							
						} catch (JSONException e) {
							
						} catch (ClassCastException e) {
							
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					awardSubmitting = false;
					Toast.makeText(QieziMomentsAwardActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	/**
	 * Empties the typed prices and switches the adapter to show check boxes.
	 */
	private void clearAwardSelection() {
		photoAdapter.getPrices().clear();
		photoAdapter.setShowCheck(true);
		photoAdapter.notifyDataSetChanged();
	}

	private void deleteSelectedPhotos() {
		// Selected ids are joined with ';', so [3, 7] becomes "3;7"; nothing is sent when no photo
		// is selected.
		final List<Integer> selected = photoAdapter.getSelectedIds();
		String pids = "";
		for(int i=0; i<selected.size(); i++){
			if(i == 0){
				pids = pids +selected.get(i);
			}
			else{
				pids = pids +";"+selected.get(i);
			}
		}
		if(selected.size() > 0){
			progressDialog = DialogUtils.showUploadDialog(this, "正在删除...");

			String api = "https://www.photo-service.example/qz/mdp.php?tid=TASK_ID&pids=PHOTO_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
					.replace("TASK_ID", "" + taskId).replace("PHOTO_ID", pids);
			api = app.buildSignedUrl(api);
			
			FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
			finalHttp.addHeader("Cookie", app.getCookieJson());
			finalHttp.get(api,new AjaxCallBack<Object>(){
				@Override
				public void onSuccess(Object t) {
					// The body is not inspected: any successful response removes the selected
					// photos locally.
					progressDialog.dismiss();
					// Bound holders are cleared because the cells are rebound after the list
					// changes.
					photoAdapter.getBoundHolders().clear();
					Iterator<MomentPhoto> iterator = mList.iterator();
					while (iterator.hasNext()) {
						MomentPhoto photo = iterator.next();
						for(int i=0; i<selected.size(); i++){
							if(photo.getPhotoid() == selected.get(i)){
								iterator.remove();
								deletedPids = deletedPids + photo.getPhotoid() + ";";
								break;
							}
						}
					}
					// Re-pads the grid to nine cells after the removals.
					int num = 9 - mList.size();
					for(int i=0; i<num; i++){
						MomentPhoto photo = new MomentPhoto();
						photo.setPhotoid(-1);
						mList.add(photo);
					}
					// Returns the screen to view mode, as the cancel button does.
					selectPhotoText.setVisibility(View.VISIBLE);
					deleteLayout.setVisibility(View.GONE);
					photoAdapter.clearSelected();
					photoAdapter.setShowCheck(false);
					photoAdapter.setList(mList);
					photoAdapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					progressDialog.dismiss();
					Toast.makeText(QieziMomentsAwardActivity.this, "网络不给力!", Toast.LENGTH_LONG).show();
				}
			});
		}
		
	}
	
	private void showPhotoMenu(int pid) {
		// The target id is updated on each call, but the popup itself is created once and then
		// reused.
		menuPopupHelper.setDeleteTarget(pid);
		if(photoPopup == null){
			photoPopup = menuPopupHelper.getDeletePopup();
		}
		photoPopup.showAtLocation(photoGrid, Gravity.NO_GRAVITY, 0, 0);
		photoPopup.update();
	}

	private void deletePhoto(final int pid) {
		// Sends a single photo id in the same format as the batch delete.
		String api = "https://www.photo-service.example/qz/mdp.php?tid=TASK_ID&pids=PHOTO_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
				.replace("TASK_ID", "" + taskId).replace("PHOTO_ID", "" + pid);
		api = app.buildSignedUrl(api);
		
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
		finalHttp.addHeader("Cookie", app.getCookieJson());
		finalHttp.get(api,new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				photoAdapter.getBoundHolders().clear();
				Iterator<MomentPhoto> iterator = mList.iterator();
				while (iterator.hasNext()) {
					MomentPhoto photo = iterator.next();
					if(photo.getPhotoid() == pid){
						// Removing through the list is fine here only because the loop breaks
						// straight after, so the iterator is never advanced again; only the first
						// entry with this id is removed.
						mList.remove(photo);
						break;
					}
				}
				// Re-pads to nine cells so the grid keeps its full size after the removal.
				int num = 9 - mList.size();
				for(int i=0; i<num; i++){
					MomentPhoto pt = new MomentPhoto();
					pt.setPhotoid(-1);
					mList.add(pt);
				}
				photoAdapter.setList(mList);
				photoAdapter.notifyDataSetChanged();
				
				deletedPids = deletedPids + pid + ";";
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

			}
		});
		
	}
	
	private void goBack(){
		// Exits through the overridden finish so the result intent is always set.
		finish();
	}
	
	@Override
	public void finish() {
		if(deletedPids.length() > 0){
			deletedPids = deletedPids.substring(0, deletedPids.length());
		}
		
		Intent intent = new Intent();
		intent.putExtra("pids", deletedPids);
		intent.putExtra("taskid", taskId);
		if(resultPhotos != null && resultPhotos.size() > 0){
			intent.putParcelableArrayListExtra("photolist", resultPhotos);
		}
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}
	
}
