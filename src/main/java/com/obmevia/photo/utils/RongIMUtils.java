/*
 * Wraps the RongIM chat SDK: regetToken asks the app's server for a replacement chat token and
 * saves it in shared preferences, and sendMessage sends a rich-content message into a private
 * conversation. The token request is asynchronous, so regetToken returns before any new token is
 * stored.
 */
package com.obmevia.photo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obmevia.photo.QZApplication;
import com.obmevia.photo.model.PersonMessage;
import com.obmevia.photo.util.StringUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RichContentMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RongIMUtils {
    public static void regetToken(final QZApplication ctx, String old_token){
        try {
            // Only the OLD_TOKEN placeholder is filled here, with the URL-encoded old token; the
            // other upper-case placeholders are left as they are before ctx.changeurl receives the
            // URL.
            String url = ctx.changeurl("https://api.photoapp.example/app/ntoken.php?old=OLD_TOKEN&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".
                    replaceAll("OLD_TOKEN", URLEncoder.encode(old_token, "UTF-8")));
            Log.v("MainPageActivity", "requesting new token");
            // Tagging the request with ctx lets OkGo cancel it by that tag.
            OkGo.<String>get(url).tag(ctx).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    // Bodies that StringUtils.isNumeric accepts are ignored; anything else is
                    // parsed as JSON, and a body that is not a JSON object or fails to parse is
                    // dropped by the empty catch blocks.
                    if (!StringUtils.isNumeric(response.body())) {
                        try {
                            JSONTokener jsonParser = new JSONTokener(response.body());
                            JSONObject infor = (JSONObject) jsonParser.nextValue();
                            String stat = "";
                            String token = "";
                            if (infor.has("stat")) {
                                stat = infor.getString("stat");
                            }
                            if (infor.has("token")) {
                                token = infor.getString("token");
                            }
                            Log.v("MainPageActivity", stat);
                            // The token is written only when stat is exactly "ok"; a reply with no
                            // token field saves an empty string under rongIM_token. commit()
                            // writes synchronously on the callback's thread.
                            if (stat.equals("ok")){
                                SharedPreferences sp = ctx.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("rongIM_token", token);
                                editor.commit();
                            }
                        } catch (JSONException ex) {

                        } catch (ClassCastException ex){
                        }
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static void sendMessage(PersonMessage message, String uid, IRongCallback.ISendMessageCallback callback){
        RichContentMessage richContentMessage = RichContentMessage.obtain(message.title, message.des, message.img);
        richContentMessage.setExtra(message.extra);
        Message myMessage = Message.obtain(uid, Conversation.ConversationType.PRIVATE, richContentMessage);
        // Sent with no push content or push data; success or failure is reported through callback.
        RongIM.getInstance().sendMessage(myMessage, null, null, callback);
    }
}
