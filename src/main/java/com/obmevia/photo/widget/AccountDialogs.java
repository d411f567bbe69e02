/*
 * Builds and shows the account popups (app update, login, registration, user agreement, forgot
 * password) as full-screen PopupWindows that are created on first use and then reused, and runs
 * the matching HTTP requests on AsyncTasks. Each do* method reads its popup's fields, checks them,
 * fills placeholders in a request URL and starts a task. The task's onPostExecute parses the reply
 * and stores the user id, nickname, face, token and credentials in the application object,
 * UserInfosDb, SharedPreferences and RongIM. It then reports through showResultAlert or
 * showMessage. State is shared through fields, so the show methods must run before the do methods
 * and tasks that read what they set.
 */
package com.obmevia.photo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmevia.photo.LoginNotifier;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.HttpUtils;
import com.obmevia.photo.util.NetworkDetector;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AccountDialogs {

    private Context context = null;
    /**
     * Each popup is built once, on the first call of its show method, and kept here; later calls
     * only show it again, so listeners and prefilled text come from that first build.
     */
    private PopupWindow updateDialog;
    private PopupWindow loginDialog;
    private PopupWindow registerDialog;
    private PopupWindow userServiceDialog;

    private PopupWindow forgetDialog;
     /**
      * Starts as the index read from app when the login popup is first built, then is overwritten
      * by the "uu" value of a login or register reply; a value of 1 also makes showResultAlert
      * fire the login callback.
      */
     public  int userId = 0;
    /**
     * Set by doLogin or doRegister just before the task starts, so that onPostExecute can save the
     * same values to app and SharedPreferences after the reply.
     */
    public String username = "";
    public String password = "";

    /**
     * Assigned only in showLoginDialog, and only when that popup is first built; both tasks write
     * through it on success, so it must already be set by then.
     */
    private SharedPreferences preferences;
    private UserInfosDb userInfosDb;

    /**
     * Opened by doLogin or doRegister and closed at the start of the matching onPostExecute.
     */
    private AlertDialog progressDialog = null;

    private PhotoApplication app = null;

    /**
     * Replaced on every showLoginDialog call, so only the most recent caller's callback is run.
     */
    private LoginCallback loginCallback = null;

    public AccountDialogs(Context context, PhotoApplication app){
        this.context = context;
        this.app = app;
    }

    //登陆回调接口
    public interface LoginCallback{
        /**
         * Called from the button of the result alert built by showResultAlert, and only when
         * notifyOnDismiss is set or userId equals 1.
         */
        void onSuccess();
    }

    //显示升级对话框
    public void showUpdateDialog(View parent){
        //如果对话框不存在，则创建对话框
        if (updateDialog == null) {
            // The layout is inflated and the listeners wired only on the first call; later calls
            // skip straight to showing the cached popup.
            LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.update_dialog, null);

            updateDialog = new PopupWindow(context);
            // A PopupWindow needs a background drawable for outside touches and the back key to
            // dismiss it, which setOutsideTouchable relies on.
            updateDialog.setBackgroundDrawable(new BitmapDrawable());
            updateDialog.setFocusable(true);
            updateDialog.setTouchable(true);
            updateDialog.setOutsideTouchable(true);
            updateDialog.setContentView(layout);
            updateDialog.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            updateDialog.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            updateDialog.setAnimationStyle(R.style.popuStyle);

            final Button rightbtn = (Button) layout.findViewById(R.id.update_btn);
            rightbtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (updateDialog != null) {
                        // The popup is dismissed first, then an ACTION_VIEW intent hands the
                        // download address to whatever app handles it, usually a browser.
                        updateDialog.dismiss();


                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse("http://downloads.example/download/photo.apk");
                        intent.setData(content_url);
                        context.startActivity(intent);
                    }
                }
            });

            final Button cancelbtn = (Button) layout.findViewById(R.id.update_cancel_btn);
            cancelbtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (updateDialog != null) {
                        updateDialog.dismiss();
                    }
                }
            });
        }
        //设置PopupWindow的显示效果
        updateDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
        // Showing the cached popup again at the centre of parent reuses the window built on the
        // first call.
        updateDialog.update();
    }

    //显示登录对话框
    public void showLoginDialog(View parent, LoginCallback loginCallback){
        // A fresh UserInfosDb is made on every call, even when the popup is cached, because
        // LoginTask.onPostExecute writes the user's nickname and face through this field.
        userInfosDb = new UserInfosDb(context, app);
        this.loginCallback = loginCallback;

        if (loginDialog == null) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.login_dialog, null);

            loginDialog = new PopupWindow(context);
            loginDialog.setBackgroundDrawable(new BitmapDrawable());
            loginDialog.setFocusable(true);
            loginDialog.setTouchable(true);
            loginDialog.setOutsideTouchable(true);
            loginDialog.setContentView(layout);
            loginDialog.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            loginDialog.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            loginDialog.setAnimationStyle(R.style.popuStyle);

            // The stored user index and saved username and password are read only when the popup
            // is first built, so the prefilled fields do not pick up later changes to the stored
            // values.
            userId = app.getUserIndex();

            preferences = context.getSharedPreferences("userInfo", context.MODE_PRIVATE);
            username = preferences.getString("username", "");
            password = preferences.getString("password", "");

            TextView emailView = (TextView) loginDialog.getContentView().findViewById(R.id.login_email);
            // The email and password boxes are prefilled with the saved credentials, which lets a
            // returning user log in with one tap.
            emailView.setText(username);
            TextView passView = (TextView) loginDialog.getContentView().findViewById(R.id.login_password);
            passView.setText(password);

            final Button cancelbtn = (Button) layout.findViewById(R.id.login_cancel_btn);
            cancelbtn.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    if (loginDialog != null) {
                        loginDialog.dismiss();
                    }
                }
            });

            final Button registerbtn = (Button)layout.findViewById(R.id.registerbtn);
            registerbtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(loginDialog != null){
                        loginDialog.dismiss();
                    }
                    // This uses the parent from the first showLoginDialog call, since the listener
                    // is created only once.
                    showRegisterDialog(parent);
                }
            });

            final Button loginbtn = (Button)layout.findViewById(R.id.loginbtn);
            loginbtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // doLogin reads the current text of the fields, so any edits made after
                    // prefilling are what get sent.
                    doLogin();
                }
            });

            LinearLayout forgetbtn = (LinearLayout) layout.findViewById(R.id.forgetpass);
            forgetbtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The forgot-password popup opens on top of the login popup without dismissing
                    // it.
                    showForgetDialog(parent);
                }
            });

        }
        Button upgradebtn = (Button)loginDialog.getContentView().findViewById((R.id.loginbtn));
        //设置PopupWindow的显示效果
        loginDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
        loginDialog.update();
    }

    //显示注册对话框
    public void showRegisterDialog(final View parent){
        userInfosDb = new UserInfosDb(context, app);
        // The layout is inflated on every call but is used only when the popup is first created;
        // doRegister reads its fields through getContentView, so it always sees the first layout.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.register_dialog, null);
        if (registerDialog == null) {
            registerDialog = new PopupWindow(context);
            registerDialog.setBackgroundDrawable(new BitmapDrawable());
            registerDialog.setFocusable(true);
            registerDialog.setTouchable(true);
            registerDialog.setOutsideTouchable(true);
            registerDialog.setContentView(layout);
            registerDialog.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            registerDialog.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            registerDialog.setAnimationStyle(R.style.popuStyle);


            final CheckBox termCheck = (CheckBox)layout.findViewById(R.id.register_term_check);
            // The agreement box starts checked; unchecking it makes the register button show
            // message 15 instead of registering.
            termCheck.setChecked(true);

            final Button cancelbtn = (Button) layout.findViewById(R.id.register_cancel_btn);
            cancelbtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (registerDialog != null) {
                        registerDialog.dismiss();
                    }
                }
            });

            final Button registerbtn = (Button) layout.findViewById(R.id.register_dialog_registerbtn);
            registerbtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(termCheck.isChecked()) {
                        doRegister();
                    } else {
                        showMessage(15);
                    }
                }
            });

            TextView strSpannableStringBuilder = (TextView)layout.findViewById(R.id.register_term);

            // The agreement label is underlined through HTML so that it reads as a link; tapping
            // it opens the user agreement popup.
            strSpannableStringBuilder.setText(Html.fromHtml("<u>《用户协议》</u>"));
            strSpannableStringBuilder.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showUserServiceDialog(parent);
                }
            });
        }
        //设置PopupWindow的显示效果
        registerDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
        registerDialog.update();
    }

    //显示用户协议对话框
    public void showUserServiceDialog(View parent){
        if (userServiceDialog == null) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.userservice_dialog, null);

            userServiceDialog= new PopupWindow(context);
            userServiceDialog.setBackgroundDrawable(new BitmapDrawable());
            userServiceDialog.setFocusable(true);
            userServiceDialog.setTouchable(true);
            userServiceDialog.setOutsideTouchable(true);
            userServiceDialog.setContentView(layout);
            userServiceDialog.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            userServiceDialog.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            userServiceDialog.setAnimationStyle(R.style.popuStyle);

            final Button cancelbtn = (Button) layout.findViewById(R.id.user_service_read_cancel_btn);
            cancelbtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (userServiceDialog != null) {
                        userServiceDialog.dismiss();
                    }
                }
            });
        }

        userServiceDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
        userServiceDialog.update();
    }

    //显示忘记密码对话框
    public void showForgetDialog(View parent){
        // As with registration, the new layout is used only on first creation; doForgetPassword
        // reads from the content view kept by the popup.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.forget_dialog, null);
        if (forgetDialog == null) {
            forgetDialog = new PopupWindow(context);
            forgetDialog.setBackgroundDrawable(new BitmapDrawable());
            forgetDialog.setFocusable(true);
            forgetDialog.setTouchable(true);
            forgetDialog.setOutsideTouchable(true);
            forgetDialog.setContentView(layout);
            forgetDialog.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            forgetDialog.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            forgetDialog.setAnimationStyle(R.style.popuStyle);


            final Button cancelbtn = (Button) layout.findViewById(R.id.forget_cancel_btn);
            cancelbtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (forgetDialog != null) {
                        forgetDialog.dismiss();
                    }
                }
            });

            final Button registerbtn = (Button) layout.findViewById(R.id.forget_dialog_registerbtn);
            registerbtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    doForgetPassword();
                }
            });

        }
        //设置PopupWindow的显示效果
        forgetDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
        forgetDialog.update();
    }

    //登陆
    public void doLogin(){
        // The values come from the cached popup's views, so showLoginDialog must have run before
        // this is called.
        String email = ((TextView) loginDialog.getContentView().findViewById(R.id.login_email)).getText().toString();
        String password = ((TextView) loginDialog.getContentView().findViewById(R.id.login_password)).getText().toString();

        // The login name is accepted if it is either a valid email or a valid mobile number; the
        // name is checked before the password, so an empty form shows message 1, not 5.
        if((!isEmailValid(email)) && (!isPhoneValid(email))){
            showMessage(1);
        } else if(password.isEmpty()){
            showMessage(5);
        } else{
            if(loginDialog != null){

            }
            // The progress dialog stays open until LoginTask.onPostExecute closes it.
            progressDialog = DialogUtils.showUploadDialog(context, "正在登录...");

            // The entered values are kept in the fields so that LoginTask can save them after a
            // successful reply.
            this.username = email;
            this.password = password;

            String wholeEmail = "https://api.example/app/newul.php?e=E_MAIL&p=PASSWORD&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
            // URLEncoder output never contains '$' or '\', which replaceAll would otherwise treat
            // specially in the replacement; the other placeholders are left as they are here and
            // the URL passes through app.buildSignedUrl inside the task.
            wholeEmail = wholeEmail.replaceAll("E_MAIL", java.net.URLEncoder.encode(email));
            wholeEmail = wholeEmail.replaceAll("PASSWORD", java.net.URLEncoder.encode(password));

            new LoginTask().execute(wholeEmail);
        }
    }

    //注册
    public void doRegister(){
        String email = ((TextView) registerDialog.getContentView().findViewById(R.id.register_email)).getText().toString();
        String password = ((TextView) registerDialog.getContentView().findViewById(R.id.register_password)).getText().toString();
        String repassword = ((TextView) registerDialog.getContentView().findViewById(R.id.register_repassword)).getText().toString();
        String nickname = ((TextView) registerDialog.getContentView().findViewById(R.id.register_nickname)).getText().toString();

        // The checks run in order: name format, then password match, then empty password, then
        // empty nickname. For example, two empty password boxes match and so fall through to
        // message 5.
        if((!isEmailValid(email)) && (!isPhoneValid(email))){//邮箱不合法
            showMessage(1);
        }else if(!password.equals(repassword)){
            showMessage(2);
        } else if(password.isEmpty()){
            showMessage(5);
        } else if(nickname.isEmpty()){
            showMessage(17);
        } else{
            if(registerDialog != null){

            }
            progressDialog = DialogUtils.showUploadDialog(context,"正在注册...");
            this.username = email;
            this.password = password;

            // The nickname is encoded like the other fields, so spaces and non-ASCII characters
            // survive in the query string.
            String wholeEmail = "https://api.example/app/nur.php?e=E_MAIL&p=PASSWORD&n=NICKNAME&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
            wholeEmail = wholeEmail.replaceAll("E_MAIL", java.net.URLEncoder.encode(email));
            wholeEmail = wholeEmail.replaceAll("PASSWORD", java.net.URLEncoder.encode(password));
            wholeEmail = wholeEmail.replaceAll("NICKNAME", java.net.URLEncoder.encode(nickname));

            new RegisterTask().execute(wholeEmail);
        }
    }

    //忘记密码
    public void doForgetPassword(){
        String email = ((TextView) forgetDialog.getContentView().findViewById(R.id.forget_email)).getText().toString();
        String verifyCode = ((TextView) forgetDialog.getContentView().findViewById(R.id.forget_verify)).getText().toString();

        // The verification code field is read, but only the email or phone value decides whether a
        // request is sent.
        if((!isEmailValid(email)) && (!isPhoneValid(email))){
            showMessage(1);
        } else{
            String wholeEmail = "https://api.example/app/up.php?e=E_MAIL&t=0&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
            wholeEmail = wholeEmail.replaceAll("E_MAIL", java.net.URLEncoder.encode(email));
            // In this branch at least one check passed, so this selects input that is only a phone
            // number. For example, 15912345678 switches t=0 to t=1. The encoded email cannot
            // contain the text "t=0", because URLEncoder turns '=' into %3D.
            if((!isEmailValid(email)) && (isPhoneValid(email))){
                wholeEmail = wholeEmail.replaceAll("t=0", "t=1");
            }
            wholeEmail = app.buildSignedUrl(wholeEmail);
            new ForgetPasswordTask().execute(wholeEmail);

        }
    }

    //判断邮箱是否合法
    public boolean isEmailValid(String email){
        String emailPattrn = "^\\w+([-.]\\w+)*@\\w+([-]\\w+)*\\.(\\w+([-]\\w+)*\\.)*[a-z]{2,3}$";
        Pattern p = Pattern.compile(emailPattrn);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    //判断电话号码是否合法
    public boolean isPhoneValid(String phone) {

        //以13、15（第三位不为4）或18开头，共11位数字
        String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
        // The class [^4,\D] accepts any digit except 4 as the third character. For example,
        // 15912345678 matches, but 15412345678 and the 10-digit 1391234567 do not.
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    /**
     * A new alert is built on every call; a code with no matching branch leaves the layout's
     * default text, and codes 3 and 6 also close the register or login popup.
     */
    public void showMessage(int code){
        AlertDialog dlg = new AlertDialog.Builder(context).create();
        // The content view is set after show() so that it replaces the layout the AlertDialog
        // installs when it is shown.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.alert_dialog);
        final Button button = (Button) window.findViewById(R.id.alertbtn);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        TextView text = (TextView)window.findViewById(R.id.alert_text);
        if(code == 1)
            text.setText("用户名格式不正确。");
        if(code == 2)
            text.setText("两次密码输入不一致。");
        if(code == 3){
            text.setText("注册成功。");
            if(registerDialog!= null) registerDialog.dismiss();
        }
        if(code == 4){
            text.setText("注册不成功。");
        }
        if(code == 5){
            text.setText("密码不能为空。");
        }
        if(code == 6){
            text.setText("登录成功。");
            if(loginDialog != null) loginDialog.dismiss();
        }
        if(code == 7) {
            text.setText("登录失败，请检查用户名和密码。");
        }
        if(code == 8){
            text.setText("请查看您的邮箱或短信。");
        }
        if(code == 9) {
            text.setText("重置密码失败，请检查用户名是否正确。");
        }
        if(code == 10){
            text.setText("该帐户已经注册。");
        }
        if(code == 11){
            text.setText("成功抢到任务。");
        }
        if(code == 12){
            text.setText("网络环境故障，请稍后再试。");
        }
        if(code == 13){
            // The amount shown is whatever app.getLayoutJson returns, joined straight into the
            // text.
            text.setText("成功抢到任务。\n领取任务的总额已达 "+app.getLayoutJson()+" 元。");
        }
        if(code == 14){
            text.setText("系统忙，请稍后再试。");
        }
        if(code == 15){
            text.setText("请勾选“已阅读并同意《用户协议》”。");
        }
        if(code == 16){
            text.setText("你有新消息。" );
        }
        if(code == 17){
            text.setText("昵称不能为空。");
        }
        if(code == 18){
            text.setText("该昵称已经注册。");
        }
    }

    /**
     * Shows the server's message in the same alert layout as showMessage; closing it is the point
     * where the login callback can fire.
     */
    public void showResultAlert(String string){
        AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.alert_dialog);
        final Button button = (Button) window.findViewById(R.id.alertbtn);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
                // The success paths in the tasks never set notifyOnDismiss themselves, so the
                // callback usually fires because userId is 1. The failure paths clear the flag
                // before showing the alert.
                if(notifyOnDismiss || AccountDialogs.this.userId == 1) {
                    // The flag is cleared before the callback runs, so one set of the flag allows
                    // at most one callback.
                    notifyOnDismiss = false;
                    if(loginCallback != null) {
                        loginCallback.onSuccess();
                    }
                }
            }
        });

        TextView text = (TextView)window.findViewById(R.id.alert_text);
        text.setText(string);
    }

    //是否在展示结果后执行回调
    public boolean notifyOnDismiss = false;

    //登录
    private class LoginTask extends AsyncTask<String, Void, String> {

        /**
         * Runs on a background thread and returns the reply body, or an empty string when the
         * status is not 200 or any exception is thrown.
         */
        @Override
        protected String doInBackground(String... params) {

            HttpClient httpClient = HttpUtils.getCustomClient(context);
            String result = "";

            try{
                // The URL handed in by doLogin is passed through app.buildSignedUrl here, on the
                // background thread, before the request is sent.
                HttpGet request = new HttpGet(app.buildSignedUrl(params[0]));
                HttpResponse httpResponse = httpClient.execute(request);

                if(httpResponse.getStatusLine().getStatusCode() == 200){
                    result = EntityUtils.toString(httpResponse.getEntity());
                    // EntityUtils decodes as ISO-8859-1 when the response names no charset;
                    // re-encoding to ISO-8859-1 recovers the raw bytes, which are then read as
                    // UTF-8.
                    result = new String(result.getBytes("iso-8859-1"), "UTF-8");
                }

                // Every Set-Cookie header value is joined with ';' and stored in app and in
                // cookiestr.json whatever the status code; ForgetPasswordTask later sends this
                // string back as its Cookie header.
                String cookie = "";
                for(Header header : httpResponse.getHeaders("Set-Cookie")){
                    cookie += header.getValue()+";";
                }

                app.setCookieJson(cookie);
                FileUtils.saveFile(context, cookie, "cookiestr.json");

            }catch(Exception e){
                return result;
            }finally{
                // The client's connection manager is shut down on every path, including the early
                // return from the catch block.
                httpClient.getConnectionManager().shutdown();
            }
            return result;
        }

        /**
         * Runs on the UI thread, so it can dismiss popups and show alerts directly.
         */
        @Override
        protected void onPostExecute(String result) {

            if(progressDialog != null) {
                progressDialog.dismiss();
            }

            // These defaults stand in for any key the reply leaves out; an empty or failed reply
            // keeps stat as "error" and shows the default message.
            String stat = "error";
            String message = "系统故障，登录失败。";
            String nick = "";
            String face = "";
            String token = "";

            JSONTokener jsonParser;
            try {
                JSONObject successJsonObject = null;
                jsonParser = new JSONTokener(result);
                // nextValue may return a non-object, such as an Integer for a bare number reply,
                // which is why ClassCastException is caught below; an empty string throws
                // JSONException.
                successJsonObject = (JSONObject) jsonParser.nextValue();

                if(successJsonObject.has("stat"))
                    stat = successJsonObject.getString("stat");
                if(successJsonObject.has("message"))
                    message = successJsonObject.getString("message");
                if(successJsonObject.has("face"))
                    face = successJsonObject.getString("face");

                // userId is changed even when stat is not "ok", which then affects the callback
                // check in showResultAlert.
                if(successJsonObject.has("uu"))
                    userId =successJsonObject.getInt("uu");

                if(successJsonObject.has("token")){
                    token = successJsonObject.getString("token");
                }

                if(successJsonObject.has("mcount")){
                    String mcount = successJsonObject.getString("mcount");
                    app.extraC = mcount;
                }

                if(successJsonObject.has("nick")){
                    nick = successJsonObject.getString("nick");
                }

                if(stat.equals("ok")){
                    // A reply with stat "ok" but no usable id gets id 1, which also makes the
                    // result alert run the login callback when it is closed.
                    if(userId == 0) userId = 1;
                    app.setUserIndex(userId);
                    app.setUname(username);
                    app.setFace(face);

                    // The id, nickname and face are stored locally and set as RongIM's current
                    // user, with that info attached to outgoing messages.
                    userInfosDb.saveUserInfo(""+userId, nick, face);
                    RongIM.getInstance().setCurrentUserInfo(new UserInfo(""+userId, nick, Uri.parse(face)));
                    RongIM.getInstance().setMessageAttachedUserInfo(true);

                    // The token and the credentials entered in doLogin are saved so that the next
                    // login popup can be prefilled.
                    SharedPreferences.Editor ed = preferences.edit();
                    ed.putString("rongIM_token", token);
                    ed.putString("username", username);
                    ed.putString("password", password);
                    ed.commit();
                    app.ready = false;

                    // The alert is shown before the login popup is dismissed, so the user sees the
                    // server's message in place of the login form.
                    showResultAlert(message);
                    if(loginDialog != null) loginDialog.dismiss();

                    LoginNotifier.onUserLogin(context, ""+ userId);
                } else {
                    // Clearing the flag means the callback runs on a failed login only if userId
                    // happens to be 1.
                    notifyOnDismiss = false;
                    showResultAlert(message);
                }
            } catch(JSONException e){
                notifyOnDismiss = false;
                // A parse failure is reported as a network fault when NetworkDetector.detect1
                // returns false; otherwise the default or server message is shown.
                if (NetworkDetector.detect1(context) == false) {
                    showResultAlert("网络故障");
                } else {
                    showResultAlert(message);
                }
            } catch(ClassCastException e) {
                notifyOnDismiss = false;
                if (NetworkDetector.detect1(context) == false) {
                    showResultAlert("网络故障");
                } else {
                    showResultAlert(message);
                }
            }
        }
    }

    //注册
    private class RegisterTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // The request works the same way as in LoginTask, except that cookies are saved only
            // when the status is 200.
            HttpClient httpClient = HttpUtils.getCustomClient(context);
            String result = "";
            try{
                HttpGet request = new HttpGet(app.buildSignedUrl(params[0]));
                HttpResponse httpResponse = httpClient.execute(request);
                if(httpResponse.getStatusLine().getStatusCode() == 200){
                    result = EntityUtils.toString(httpResponse.getEntity());
                    result = new String(result.getBytes("iso-8859-1"), "UTF-8");

                    String cookie = "";
                    for(Header header : httpResponse.getHeaders("Set-Cookie")){
                        cookie += header.getValue()+";";
                    }
                    app.setCookieJson(cookie);
                    FileUtils.saveFile(context, cookie, "cookiestr.json");
                }
            }catch(Exception e){
                return result;
            }finally{
                httpClient.getConnectionManager().shutdown();
            }
            return result;
        }

        /**
         * Runs on the UI thread and mirrors LoginTask's success handling. It does not store the
         * face in app, and it never clears notifyOnDismiss.
         */
        @Override
        protected void onPostExecute(String result) {
            if(progressDialog != null)
                progressDialog.dismiss();

            String stat = "error";
            String message = "系统故障，注册失败。";
            String nick = "";
            String face = "";
            String token = "";

            JSONTokener jsonParser;
            try {
                JSONObject successJsonObject;
                jsonParser = new JSONTokener(result);
                successJsonObject = (JSONObject) jsonParser.nextValue();

                if(successJsonObject.has("stat"))
                    stat = successJsonObject.getString("stat");
                if(successJsonObject.has("message"))
                    message = successJsonObject.getString("message");
                if(successJsonObject.has("uu"))
                    userId =successJsonObject.getInt("uu");
                if(successJsonObject.has("token"))
                    token = successJsonObject.getString("token");
                if(successJsonObject.has("nick"))
                    nick = successJsonObject.getString("nick");
                if(successJsonObject.has("face"))
                    face = successJsonObject.getString("face");

                if(stat.equals("ok")){
                    // As in login, an "ok" reply without an id falls back to id 1.
                    if(userId == 0) userId = 1;
                    app.setUserIndex(userId);
                    app.setUname(username);

                    userInfosDb.saveUserInfo(""+userId, nick, face);

                    RongIM.getInstance().setCurrentUserInfo(new UserInfo(""+userId, nick, Uri.parse(face)));
                    RongIM.getInstance().setMessageAttachedUserInfo(true);


                    // This writes through preferences, which only showLoginDialog assigns, so the
                    // login popup must have been built at least once before registering.
                    SharedPreferences.Editor ed = preferences.edit();
                    ed.putString("rongIM_token", token);
                    ed.putString("username", username);
                    ed.putString("password", password);
                    ed.commit();
                    app.ready = false;

                    showResultAlert(message);
                    // Message 3 is not used here; the register popup is closed directly after the
                    // server's message is shown.
                    if(registerDialog != null) registerDialog.dismiss();

                    LoginNotifier.onUserLogin(context, ""+ userId);
                } else {
                    showResultAlert(message);
                }
            } catch(JSONException | ClassCastException e) {
                showResultAlert(message);
            }
        }
    }

    //忘记密码
    private class ForgetPasswordTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            HttpClient httpClient = HttpUtils.getCustomClient(context);
            String result = "";
            try{
                HttpGet request = new HttpGet(app.buildSignedUrl(params[0]));
                // The cookie string saved by an earlier login or register request is sent back; it
                // is empty if neither has run.
                request.addHeader("Cookie", app.getCookieJson());
                HttpResponse httpResponse = httpClient.execute(request);
                if(httpResponse.getStatusLine().getStatusCode() == 200){
                    result = EntityUtils.toString(httpResponse.getEntity());
                    result =new String(result.getBytes("iso-8859-1"), "UTF-8");
                }
            }catch(Exception e){
                return result;
            }finally{
                httpClient.getConnectionManager().shutdown();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Only the exact body "0" counts as success (message 8); an empty body from a failed
            // request, or any other text, shows message 9.
            if(result.equals("0"))
                showMessage(8);
            else
                showMessage(9);
        }
    }

}
