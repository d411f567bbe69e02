/*
 * Fetches a URL in the background, then on the UI thread parses the JSON into tasks, photos or
 * categories stored in PhotoApplication and reports the page offset to a DataListener. The type
 * given to the constructor is replaced when the URL contains one of three known paths. A body made
 * only of digits is shown in a toast as a server error code and is not parsed, and the listener is
 * not called then. This includes the empty body left by a failed request.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.model.CategoryInfor;
import com.obmevia.photo.model.PhotoInfor;
import com.obmevia.photo.model.TaskInfor;
import com.obmevia.photo.util.HttpUtils;

import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetData extends AsyncTask<String,Void,String> {
    private Context thecontext;
    private PhotoApplication app;
    private int type;//1:获取任务列表 2:照片列表 3:分类列表
    private DataListener mDataListener;
    /**
     * Taken from the response's "begin" field; it stays 0 for category lists, or when parsing
     * fails before that field is read.
     */
    private int begin=0;
    public GetData(Context context, PhotoApplication ap,int t,DataListener dataListener)
    {
        app=null;
        app=ap;
        thecontext=context;
        type=t;
        mDataListener=dataListener;
    }
    @Override
    protected String doInBackground(String... params) {

        HttpClient client = HttpUtils.getCustomClient(thecontext);
        HttpResponse res;
        String strResult = "";
        try {
            // changeurl rewrites the URL actually requested, while the path checks below test the
            // original params[0].
            HttpGet get = new HttpGet(app.changeurl(params[0]));
            if (params[0].indexOf("reward/fl.php")>=0) type=2;
            if (params[0].indexOf("reward/tld.php")>=0) type=1;
            if (params[0].indexOf("reward/cl.php")>=0) type=3;
            res = client.execute(get);
            // A non-200 status leaves strResult empty, which onPostExecute then treats as an error
            // code.
            if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String message = EntityUtils.toString(res.getEntity());
                // EntityUtils.toString decodes as ISO-8859-1 when the response names no charset.
                // Turning the text back into ISO-8859-1 bytes and decoding them as UTF-8 recovers
                // UTF-8 content in that case.
                strResult = new String(message.getBytes("iso-8859-1"), "UTF-8");
            }
            return strResult;

        } catch (Exception e) {
        } finally {
            // Runs after both the return inside try and any exception, so the client is shut down
            // after every request.
            client.getConnectionManager().shutdown();
        }
        return strResult;
    }

    @Override
    protected void onPostExecute(String result)
    {
        if (isNumeric(result))
        {
            Toast toast = Toast.makeText(thecontext.getApplicationContext(),
                    "服务器连接故障，错误编码" + result, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }else
        {
            // A type outside 1 to 3 parses nothing, but the listener is still called with begin 0.
            if (type==2)readpic(result);
            if (type==1)readtask(result);
            if (type==3)readtype(result);
            mDataListener.datafinish(begin);
        }
    }
    public void readtask(String result)
    {
        JSONTokener jsonParser;
        try {
            jsonParser = new JSONTokener(result);
            // A top-level value that is not an object throws ClassCastException, which is caught
            // below; tasks already passed to settlist stay.
            JSONObject infor = (JSONObject) jsonParser.nextValue();
            begin = infor.getInt("begin");
            JSONArray tasklist = infor.getJSONArray("tasklist");
            for (int i = 0; i < tasklist.length(); i++) {
                JSONObject onetask = (JSONObject) tasklist.get(i);
                TaskInfor atask = new TaskInfor(onetask);
                // Each parsed task is handed to app.settlist in response order.
                app.settlist(atask);
            }

        }catch (JSONException e)
        {

        }
        catch (ClassCastException e)
        {

        }

    }

    public void readpic(String result)
    {
        JSONTokener jsonParser;
        try {
            jsonParser = new JSONTokener(result);
            JSONObject infor = (JSONObject) jsonParser.nextValue();
            begin = infor.getInt("begin");
            JSONArray photolist = infor.getJSONArray("photolist");
            for (int i = 0; i < photolist.length(); i++) {
                JSONObject onephoto = (JSONObject) photolist.get(i);
                PhotoInfor aphoto = new PhotoInfor(onephoto);
                app.setplist(aphoto);
            }

        }catch (JSONException e)
        {

        }
        catch (ClassCastException e)
        {

        }
    }
    public void readtype(String result)
    {
        try {
            // No "begin" is read here, so datafinish receives 0 after a category load.
            JSONObject infor = new JSONObject(result);
            JSONArray categorylist = infor.getJSONArray("categorylist");
            for (int i = 0; i < categorylist.length(); i++) {
                JSONObject onecategory = (JSONObject) categorylist.get(i);
                CategoryInfor acategory = new CategoryInfor(onecategory);
                app.setclist(acategory);
            }

        }catch (JSONException e)
        {

        }
        catch (ClassCastException e)
        {

        }
    }
    public interface DataListener
    {
        void datafinish(int begin);
    }
    /**
     * The star allows zero digits, so "" matches as well as "404", while "-1" and "12a" do not.
     */
    public static boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

}
