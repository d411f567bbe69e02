/*
 * Shows a grid of channel buttons fetched from the server and opens a button's deep link when it
 * is tapped. onCreate builds the top bar and the grid, then loadButtons sends one asynchronous
 * GET. Its success callback passes the body to parseResponse, which turns each buttonlist entry
 * into a HomeButton in the activity's buttons list and hands that same list to the adapter. The
 * adapter and the click listener both index this shared list by grid position. Opening a button
 * and closing the screen each use a slide-from-right animation pair.
 */
package com.obmevia.photo.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.HomeButton;
import com.obmevia.photo.util.EggplantIconUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LabelMoreActivity extends Activity {

	private PhotoApplication app;
	private Context mContext;
	private RelativeLayout topBar;
	private GridView gridView;
	private ButtonAdapter adapter;
	/**
	 * Holds the buttoncount value from the response; the grid's size comes from the buttons list,
	 * not from this number.
	 */
	private int buttonCount;
	/**
	 * Owned by the activity and, after parseResponse, also referenced by the adapter, so entries
	 * added here appear in the grid once notifyDataSetChanged runs.
	 */
	private List<HomeButton> buttons;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_label_more);
		app = PhotoApplication.getInstance();
		mContext = this;
		// Must exist before any network result arrives, since parseButton appends to it.
		buttons = new ArrayList<HomeButton>();
		initTopBar();
		
		// Runs after initTopBar so the adapter already exists when the response callback calls
		// setButtons on it.
		loadButtons();
	}

	private void initTopBar() {
		topBar = (RelativeLayout) findViewById(R.id.task_pic_infor_top_bar);
		LinearLayout bar_back = (LinearLayout) topBar.findViewById(R.id.task_pic_infor_top_bar_return);
		bar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		TextView title = (TextView) topBar.findViewById(R.id.title);
		title.setText("悬赏频道");
		LinearLayout linear_share= (LinearLayout) topBar.findViewById(R.id.task_pic_infor_top_bar_share);
		linear_share.setVisibility(View.GONE);
		
		gridView = (GridView) findViewById(R.id.listview);
		adapter = new ButtonAdapter(mContext);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// Grid positions map one-to-one onto buttons indexes because the grid has no
				// header; position 2 opens the third parsed button.
				HomeButton b = buttons.get(position);
				DeepLinkIntent intent = new DeepLinkIntent(mContext, b.getUri());
				intent.putExtra("title", b.getText());
				// The activity starts only when the intent reports handled; an unhandled uri makes
				// the tap do nothing.
				if (intent.handled) {
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.nothing);
				}
			}
		});
	}
	
	private void loadButtons() {
		String base = "https://www.reward-photo.example/qz/taskchannel.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// The request URL comes from the application's buildSignedUrl applied to this template,
		// and the Cookie header carries the application's cookie JSON.
		String requestUrl = app.buildSignedUrl(base);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
		fh.addHeader("Cookie", app.getCookieJson());
		// Callbacks arrive asynchronously; on failure a short toast appears and the grid keeps
		// whatever it showed before, empty on first load.
		fh.get(requestUrl, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				Log.i("onSuccess", s);
				parseResponse(s);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(mContext, "网络不给力", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void parseResponse(String response) {
		// Empty bodies and bodies made only of digits are not parsed and the grid is left
		// unchanged; for example a body of 0 is skipped, while an object whose buttonlist has two
		// entries appends two buttons.
		if (!StringUtils.isEmpty(response) && !StringUtils.isNumeric(response)) {
			try {
				// The cast assumes the top-level JSON value is an object.
				JSONObject json = (JSONObject) new JSONTokener(response).nextValue();
				
				if (json.has("buttoncount")) {
					this.buttonCount = json.getInt("buttoncount");
				}
				if (json.has("buttonlist")) {
					JSONArray array = json.getJSONArray("buttonlist");
					for (int i = 0; i < array.length(); i++) {
						final JSONObject obj = (JSONObject)array.get(i);
						parseButton(obj);
					}
				}
				
				// Passes the activity's own list, so adapter and activity share one list from here
				// on, then redraws the grid.
				adapter.setButtons(buttons);
				adapter.notifyDataSetChanged();

			} catch (JSONException e) {
				// A bad field stops parsing at that point; buttons added before the error stay in
				// the list, but setButtons and the redraw are skipped.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each key is read only when present, so a missing key leaves the HomeButton default; a
	 * present key of the wrong type throws JSONException and this button is not added.
	 */
	private void parseButton(JSONObject json) throws JSONException {
		HomeButton button = new HomeButton();
		if (json.has("order")) {
			button.setOrder(json.getInt("order"));
		}
		if (json.has("imageindex")) {
			button.setImageindex(json.getInt("imageindex"));
		}
		if (json.has("text")) {
			button.setText(json.getString("text"));
		}
		if (json.has("imageurl")) {
			button.setImageurl(json.getString("imageurl"));
		}
		if (json.has("uri")) {
			button.setUri(json.getString("uri"));
		}
		buttons.add(button);
	}
	
	private class ButtonAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<HomeButton> buttons;
		private Context mContext;
		
		public ButtonAdapter(Context context) {
			super();
			this.mContext = context;
			inflater = LayoutInflater.from(mContext);
			// Starts empty so getCount returns 0 until setButtons supplies the shared list.
			buttons = new ArrayList<HomeButton>();
		}
		
		public void setButtons(List<HomeButton> buttons) {
			this.buttons = buttons;
		}
		
		@Override
		public int getCount() {
			return buttons.size();
		}

		@Override
		public Object getItem(int position) {
			return buttons.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// View-holder pattern: a new cell is inflated once and its child views are cached in
			// the tag, so recycled cells skip findViewById.
			ButtonHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.button_view, null);
				holder = createHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ButtonHolder) convertView.getTag();
			}
			
			bindView(holder, position);

			return convertView;
		}

		private void bindView(ButtonHolder holder, int position) {
			
			HomeButton b = this.buttons.get(position);
			// A non-empty imageurl loads the picture through the shared ImageLoader; an empty one
			// falls back to a bundled icon chosen by imageindex.
			if (!b.getImageurl().equals("")) {
				// 如果是网络图片
				ImageLoader.getInstance().displayImage(b.getImageurl(),holder.img);
			} else {
				// An imageindex at or above EggplantIconUtil.COUNT sets no image and leaves the
				// ImageView as it is.
				if (b.getImageindex() < EggplantIconUtil.COUNT) {
					holder.img.setImageResource(EggplantIconUtil.getDrawableId(b.getImageindex()));
				}
			}
			holder.text.setText(b.getText());
		}
		
		ButtonHolder createHolder(View convertView) {
			ButtonHolder holder = new ButtonHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.button_img);
			holder.text = (TextView) convertView.findViewById(R.id.button_txt);
			
			return holder;
		}

		class ButtonHolder {
			ImageView img;
			TextView text;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so closing slides the screen out to the right; the back-bar tap
		// goes through here as well.
		overridePendingTransition(R.anim.nothing,R.anim.out_to_right);
	}
}
