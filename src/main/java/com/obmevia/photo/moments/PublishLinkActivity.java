/*
 * Lets the user enter a link, posts it to a server endpoint, and hands the server's JSON reply
 * back to the calling activity. onCreate reads the task and user ids and the optional "url",
 * "from" and "map" extras, falling back to a built-in endpoint when "url" is empty. submitLink
 * sends the POST, and its callback calls hideProgress before acting on the reply. When "from" is
 * "willhelp", every entry of the passed map is posted with "des" set to the link; otherwise only a
 * "url" field is sent. Successful replies end in returnResult, which sets RESULT_OK with the task
 * id and the raw JSON.
 */
package com.obmevia.photo.moments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.SerializableMap;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DialogUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PublishLinkActivity extends Activity {

    private Context mContext;
    private String url;
    private EditText linkInput;
    private int taskId;
    private int userId;
    private AlertDialog progressDialog;
    private boolean uploading;
    private String from = "";
    /**
     * Form fields posted in "willhelp" mode, read from the "map" extra.
     */
    private SerializableMap extraMap;
    private PhotoApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_link);
		app = (PhotoApplication)getApplication();
		
		mContext = this;
        taskId = this.getIntent().getIntExtra("taskid", 0);
        userId = this.getIntent().getIntExtra("tuid", 0);
        url = this.getIntent().getStringExtra("url");
        // Without a "url" extra the endpoint is built from the ids, so task 7 and user 3 give
        // tid=7 and tuid=3.
        if(StringUtils.isEmpty(url)) {
        	url = "http://bounty-app.example/qzshare/sbshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
        			.replace("TASK_ID", taskId+"")
        			.replace("TUSER_ID", userId + "");
        }
        from = this.getIntent().getStringExtra("from");
        extraMap = (SerializableMap) this.getIntent().getExtras()
                .get("map");
		initViews();
	}

    private void initViews() {
        LinearLayout returnBtn = (LinearLayout) findViewById(R.id.publish_task_input_return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        TextView submitBtn = (TextView) findViewById(R.id.publish_ok);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitLink();
            }
        });
        linkInput = (EditText) findViewById(R.id.publish_task_input_link);
    }

	private void submitLink() {
		String link = linkInput.getText().toString();
        // Empty input sends nothing and leaves the screen open.
        if (!StringUtils.isEmpty(link)) {
            uploading = true;
            // The signed URL replaces the stored endpoint before the request is sent.
            url = app.buildSignedUrl(url);
            progressDialog = DialogUtils.showUploadDialogOnce(mContext,
                    "正在上传...");
            FinalHttp fh = FinalHttpUtils.getFinalHttp(PublishLinkActivity.this);
            fh.addHeader("Cookie", app.getCookieJson());
            AjaxParams params = new AjaxParams();
            if (!StringUtils.isEmpty(from)
                    && from.equals("willhelp")) {
                // The map's own "des" value, if any, is overwritten by the link, and then all
                // entries are copied into the request parameters.
                Map<String, String> map = extraMap.getMap();
                map.put("des", link);
                Set<String> set = map.keySet();
                Iterator<String> it = set.iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    params.put(key, map.get(key));
                }
            } else {
                params.put("url", link);
            }
            fh.post(url, params, new AjaxCallBack<Object>() {

                @Override
                public void onSuccess(Object o) {
                    // The dialog is dismissed first, so it closes whatever the reply contains.
                    hideProgress();
                    String json = (String)o;
                    String stat = "";
                    String msg = "";
                    // A numeric reply skips JSON handling, so neither a dialog nor a result
                    // follows it.
                    boolean flag = StringUtils.isNumeric((String) o);
                    try {
                        if (!flag) {
                            JSONTokener jsonTokener = new JSONTokener((String) o);
                            JSONObject jo = (JSONObject) jsonTokener
                                    .nextValue();
                            if (jo.has("stat")) {
                                stat = jo.getString("stat");
                            }
                            if (jo.has("msg")) {
                                msg = jo.getString("msg");
                            }
                            if (jo.has("tid")) {
                                jo.getInt("tid");
                            }
                            // stat "error" shows msg and keeps the screen open, "ok" returns the
                            // result, and any other stat or a missing one does nothing.
                            if (stat.equals("error")) {
                                DialogUtils.showMessageDialog(mContext, msg);
                            } else if (stat.equals("ok")) {
                                if (!StringUtils.isEmpty(from)
                                        && from.equals("willhelp")) {
                                    Toast.makeText(mContext, msg,
                                            Toast.LENGTH_SHORT).show();
                                    returnResult(json);
                                } else {
                                    DialogUtils.showFinishDialog(mContext,
                                            msg, new DialogUtils.DialogActions() {

                                                @Override
                                                public void share() {

                                                }

                                                @Override
                                                public void finish() {
                                                    returnResult(json);
                                                }
                                            });
                                }
                            }
                        }
                    } catch (JSONException e) {

                    } catch (ClassCastException e) {

                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // A network failure keeps the screen open with the input intact, so the user
                    // can submit again.
                    hideProgress();
                    Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
                }
            });
        }
	}

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        uploading = false;
        // Clears the shared DialogUtils.uploadDialog reference as well as dismissing the local
        // dialog.
        DialogUtils.uploadDialog = null;
    }

    /**
     * The caller receives the task id under "taskid" and the unparsed server reply under "result".
     */
    private void returnResult(String json) {
        Intent data = new Intent();
        data.putExtra("taskid", taskId);
        data.putExtra("result", json);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.nothing,
                R.anim.out_to_right);
    }
}
