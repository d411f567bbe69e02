package com.obmevia.photo.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.obmevia.photo.AboutActivity;
import com.obmevia.photo.DreamTaskActivity;
import com.obmevia.photo.DreamTaskListActivity2;
import com.obmevia.photo.MineActivity;
import com.obmevia.photo.MyaccountActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.PublishTaskActivity3;
import com.obmevia.photo.R;
import com.obmevia.photo.SpaceActivity6;
import com.obmevia.photo.TaskAudioActivity2;
import com.obmevia.photo.TaskCaptureActivity;
import com.obmevia.photo.TaskDYJActivity;
import com.obmevia.photo.TaskHistoryActivity;
import com.obmevia.photo.TaskHistoryListActivity;
import com.obmevia.photo.TaskListActivity;
import com.obmevia.photo.TaskTietuActivity;
import com.obmevia.photo.WebGameShowActivity;
import com.obmevia.photo.WebInnerVideoShowActivity;
import com.obmevia.photo.WebShowActivity3;
import com.obmevia.photo.WebShowActivity4;
import com.obmevia.photo.XuanShangActivity;
import com.obmevia.photo.fragment.DailyBookActivity;
import com.obmevia.photo.fragment.DailyShowActivity;
import com.obmevia.photo.fragment.LabelMoreActivity2;
import com.obmevia.photo.manhua4panel.FourKomaActivity;
import com.obmevia.photo.manhua4panel.FourKomaToolActivity;
import com.obmevia.photo.manhua4panel.Manhua1PicActivity;
import com.obmevia.photo.manhua4panel.TaskManHuaActivity4;
import com.obmevia.photo.mine.MineDoneTaskActivity;
import com.obmevia.photo.mine.MineInfoActivity;
import com.obmevia.photo.mine.MinePublishTaskActivity;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.moments.GifShowActivity;
import com.obmevia.photo.moments.LabelActivity;
import com.obmevia.photo.moments.MomentsActivity;
import com.obmevia.photo.moments.MomentsCaptureActivity;
import com.obmevia.photo.moments.MomentsPhotoShowActivity;
import com.obmevia.photo.moments.PublishLinkActivity;
import com.obmevia.photo.moments.QSRecordActivity;
import com.obmevia.photo.moments.QieziMomentsActivity2;
import com.obmevia.photo.moments.QieziMomentsAwardActivity;
import com.obmevia.photo.moments.QieziMomentsManageActivity;
import com.obmevia.photo.moments.QieziMomentsPublishTaskActivity;
import com.obmevia.photo.moments.QieziMomentsPublishTaskActivity2;
import com.obmevia.photo.moments.QieziMomentsTaskDetailActivity2;
import com.obmevia.photo.moments.QsGrallaryShowActivity;
import com.obmevia.photo.moments.QsLabelActivity;
import com.obmevia.photo.moments.QsShowActivity;
import com.obmevia.photo.moments.QzqQiushangDetailActivity;
import com.obmevia.photo.moments.QzqQiushangPublishActivity5;
import com.obmevia.photo.moments.SbLabelActivity;
import com.obmevia.photo.pic.TaskPictureActivity4;
import com.obmevia.photo.sharepage.ShareActivity;
import com.obmevia.photo.sharetask.TaskShareVideoActivity;
import com.obmevia.photo.shortvideo.TaskShortVideoActivity;
import com.obmevia.photo.tietu.TieTuActivity;
import com.obmevia.photo.tuya.TaskTuyaActivity4;
import com.obmevia.photo.tuya.TuyaActivity;
import com.obmevia.photo.tuya.TuyaToolActivity;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.RongIMUtils;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.util.StringUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.io.FileOutputStream;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * An Intent subclass whose string constructor fills in the target itself; callers read handled to
 * learn whether the result is worth starting.
 */
public class DeepLinkIntent extends Intent {

    /**
     * Boxed flag, false until a branch of the link constructor has set a target and extras; it
     * stays false for unknown schemes, malformed values and schemes that act immediately.
     */
    public Boolean handled = false;

    /**
     * Bare intent with no link parsed, so handled stays false.
     */
    public DeepLinkIntent() { }

    /**
     * Explicit intent to cls with no link parsing; handled stays false.
     */
    public DeepLinkIntent(Context packageContext, Class<?> cls) {
        super(packageContext, cls);
    }

    /**
     * Dispatches on the text before the first "://" and treats the text after it as the value;
     * every branch is a separate if on an exact, case-sensitive scheme name, so at most one
     * matches. Many branches call Integer.parseInt on value fields, and a non-numeric or empty
     * field throws NumberFormatException out of the constructor. Multi-field values are split on
     * "/" or on "&/&", depending on the scheme.
     */
    public DeepLinkIntent(Context packageContext, String url) {
        // Only parts[0] and parts[1] are read, so anything after a second "://" is dropped, and a
        // link with no "://" leaves the intent untouched with handled false.
        String[] parts = url.split("://");
        if(parts.length > 1) {
            //process action
            String value = parts[1].replaceAll("", "");
            // Assumes the application object is a PhotoApplication; the cast throws
            // ClassCastException otherwise.
            PhotoApplication app = (PhotoApplication)packageContext.getApplicationContext();
            //tasklist://{taskindex}
            if(parts[0].equals("tasklist")) {
                app.selectedTab = Integer.parseInt(value);
                if(value.equals("10")) {
                    // Tab 10 goes to the history list and gets no menuindex extra.
                    this.setClass(packageContext, TaskHistoryListActivity.class);
                }else {
                    this.putExtra("menuindex", Integer.parseInt(value));
                    this.setClass(packageContext, TaskListActivity.class);
                }
                handled = true;
            }
            if(parts[0].equals("dreamtasklist")) {
                this.setClass(packageContext, DreamTaskListActivity2.class);
                handled = true;
            }
            if(parts[0].equals("qiezimoments")) {
                // The value must be numeric; it is passed on as an int "type".
                this.putExtra("type", Integer.parseInt(value));
                this.setClass(packageContext, QieziMomentsActivity2.class);
                handled = true;
            }
            if(parts[0].equals("dyjtasklist")) {
                // The value is ignored; tab and menuindex are fixed at 101, the same index the
                // taskshow and dyjshow branches use for TaskDYJActivity.
                app.selectedTab = 101;
                this.putExtra("menuindex", 101);
                this.setClass(packageContext, TaskListActivity.class);
                handled = true;
            }
            //task show
            if(parts[0].equals("taskshow")) {
                // The full link is stored before the segment count is checked, so a short link
                // still carries "uri" but leaves handled false.
                this.putExtra("uri", url);
                //tab/taskid/type
                String[] values = value.split("/");
                if(values.length >= 3){
                    app.selectedTab = Integer.parseInt(values[0]);
                    // Tabs 101 and 10 decide the screen on their own and the type segment is not
                    // consulted.
                    if(values[0].equals("101")){
                        this.setClass(packageContext, TaskDYJActivity.class);
                        this.putExtra("taskid", Integer.parseInt(values[1]));
                        handled = true;
                    } else if(values[0].equals("10")){
                        this.setClass(packageContext, TaskHistoryActivity.class);
                        this.putExtra("taskid", Integer.parseInt(values[1]));
                        handled = true;
                    }else {
                        // Logs the type segment under the tag "dataresult" before choosing by it.
                        Log.v("dataresult", values[2]);
                        if(values[2].equals("2")){
                            this.setClass(packageContext, TaskManHuaActivity4.class);
                            this.putExtra("taskid", Integer.parseInt(values[1]));
                            handled = true;
                        }else if(values[2].equals("4")) {
                            this.setClass(packageContext, TaskAudioActivity2.class);
                            this.putExtra("taskid", Integer.parseInt(values[1]));
                            handled = true;
                        }else if(values[2].equals("3")) {
                                this.setClass(packageContext, TaskTuyaActivity4.class);
                                this.putExtra("taskid", Integer.parseInt(values[1]));
                                handled = true;
                        }else if(values[2].equals("7")) {
                            this.setClass(packageContext, TaskTietuActivity.class);
                            this.putExtra("taskid", Integer.parseInt(values[1]));
                            handled = true;
                        }else if(values[2].equals("8") || values[2].equals("9") || values[2].equals("10")) {
                            this.setClass(packageContext, TaskShareVideoActivity.class);
                            this.putExtra("taskid", Integer.parseInt(values[1]));
                            this.putExtra("type",values[2]);
                            handled = true;
                        }else if(values[2].equals("5")) {
                            this.setClass(packageContext, TaskShortVideoActivity.class);
                            this.putExtra("taskid", Integer.parseInt(values[1]));
                            this.putExtra("type",values[2]);
                            handled = true;
                        }
                        else {
                            // Any type not listed above, for example "1" or "6", falls back to the
                            // picture task screen.
                            this.setClass(packageContext, TaskPictureActivity4.class);
                            this.putExtra("taskid", Integer.parseInt(values[1]));
                            handled = true;
                        }
                    }

                }
            }
            //historytasklist
            if(parts[0].equals("historytasklist")) {
                // The value is ignored; this sets the same tab 10 that the tasklist branch maps to
                // the history list.
                app.selectedTab = 10;
                this.setClass(packageContext, TaskHistoryListActivity.class);
                handled = true;
            }

            //history show
            if(parts[0].equals("historyshow")) {
                // Like historytasklist but opens a single task, so the value must be a numeric
                // task id.
                app.selectedTab = 10;
                this.setClass(packageContext, TaskHistoryActivity.class);
                this.putExtra("taskid", Integer.parseInt(value));
                handled = true;
            }
            //dyjshow
            if(parts[0].equals("dyjshow")) {
                // Keeps the full link as "uri", as taskshow does, alongside the numeric task id.
                app.selectedTab = 101;
                this.setClass(packageContext, TaskDYJActivity.class);
                this.putExtra("taskid", Integer.parseInt(value));
                this.putExtra("uri", url);
                handled = true;
            }
            if(parts[0].equals("dreamshow")) {
                this.setClass(packageContext, DreamTaskActivity.class);
                this.putExtra("taskid", Integer.parseInt(value));
                handled = true;
            }
            //我的信息
            if(parts[0].equals("myinfor")) {
                this.setClass(packageContext, MineActivity.class);
                // The raw value string is passed through unparsed.
                this.putExtra("isFirstPage", value);
                handled = true;
            }
            //我的余额
            if(parts[0].equals("myaccount")) {
                this.setClass(packageContext, MyaccountActivity.class);
                // Same handling as myinfor: the value goes through as the string extra
                // "isFirstPage".
                this.putExtra("isFirstPage", value);
                handled = true;
            }
            //拍照
            if(parts[0].equals("uploadcapture")) {
                this.setClass(packageContext, TaskCaptureActivity.class);
                this.putExtra("taskid", Integer.parseInt(value));
                // photosource 1 here and 2 in uploadalbum send both schemes to the same activity,
                // which tells capture and album apart by this extra.
                this.putExtra("photosource", 1);
                handled = true;
            }
            //upload task
            if(parts[0].equals("uploadalbum")) {
                this.setClass(packageContext, TaskCaptureActivity.class);
                this.putExtra("taskid", Integer.parseInt(value));
                this.putExtra("photosource", 2);
                handled = true;
            }
            //拍照
            if(parts[0].equals("uploadmomentscapture")) {
                this.setClass(packageContext, MomentsCaptureActivity.class);
                this.putExtra("taskid", Integer.parseInt(value));
                // Same 1/2 photosource convention as the task upload schemes, but for the moments
                // capture screen.
                this.putExtra("photosource", 1);
                handled = true;

            }
            //upload task
            if(parts[0].equals("uploadmomentalbum")) {
                this.setClass(packageContext, MomentsCaptureActivity.class);
                this.putExtra("taskid", Integer.parseInt(value));
                // Album variant of the moments upload; only photosource differs from
                // uploadmomentscapture.
                this.putExtra("photosource", 2);
                handled = true;
            }
            //录音
            if(parts[0].equals("uploadaudio")) {

            }
            //录视频
            if(parts[0].equals("uploadvedio")) {

            }
            //四格漫画
            if(parts[0].equals("upoad4pic")) {
                // Scheme name is matched exactly as spelled, so links must use "upoad4pic" and
                // "upoad1pic".
                this.setClass(packageContext, FourKomaActivity.class);
                this.putExtra("taskid", Integer.parseInt(value));
                handled = true;
            }
            //单幅漫画
            if(parts[0].equals("upoad1pic")) {
                this.setClass(packageContext, Manhua1PicActivity.class);
                this.putExtra("taskid", Integer.parseInt(value));
                handled = true;
            }
            //发贴图
            if(parts[0].equals("uploadstick")) {
                this.setClass(packageContext, TieTuActivity.class);
                this.putExtra("taskid", Integer.parseInt(value));
                handled = true;
            }
            //发涂鸦
            if(parts[0].equals("uploadcartoon")) {
                this.setClass(packageContext, TuyaActivity.class);
                this.putExtra("taskid", Integer.parseInt(value));
                handled = true;
            }
            //上传链接
            if(parts[0].equals("uploadlink")) {
                String[] values = value.split("&/&");
                this.setClass(packageContext, PublishLinkActivity.class);
                this.putExtra("taskid", Integer.parseInt(values[0]));
                if(values.length > 1)
                    this.putExtra("tuid", Integer.parseInt(values[1]));
                handled = true;
            }
            //发布任务
            if(parts[0].equals("pubtask")) {
                // The class is set before the value is checked, but handled becomes true only for
                // the five listed words, which map normal, dream, video, audio, shortvideo to
                // taskflag 0 to 4.
                this.setClass(packageContext, PublishTaskActivity3.class);
                if(value.equals("normal")){
                    this.putExtra("taskflag", 0);
                    handled = true;
                }
                if(value.equals("dream")){
                    this.putExtra("taskflag", 1);
                    handled = true;
                }
                if(value.equals("video")){
                    this.putExtra("taskflag", 2);
                    handled = true;
                }
                if(value.equals("audio")){
                    this.putExtra("taskflag", 3);
                    handled = true;
                }
                if(value.equals("shortvideo")){
                    this.putExtra("taskflag", 4);
                    handled = true;
                }
            }
            //game
            //qzgameweb
            if(parts[0].equals("qzgameweb")) {
                //flag + url
                String[] values = value.split("&/&");
                // Value is flag&/&url; with fewer than two fields the branch does nothing and
                // handled stays false.
                if(values.length >= 2) {
                    this.setClass(packageContext, WebGameShowActivity.class);
                    this.putExtra("url",values[1]);
                    this.putExtra("flag",values[0]);
                    handled = true;
                }
            }
            //qzvideo
            if(parts[0].equals("qzvideo")) {
                //flag + url
                String[] values = value.split("&/&");
                if(values.length >= 2) {
                    // Same flag&/&url layout and extras as qzgameweb, but opens the in-app video
                    // screen.
                    this.setClass(packageContext, WebInnerVideoShowActivity.class);
                    this.putExtra("url",values[1]);
                    this.putExtra("flag",values[0]);
                    handled = true;
                }
            }
            //qzweb
            if(parts[0].equals("qzweb")) {
                //flag + url
                String[] values = value.split("&/&");
                if(values.length >= 2) {
                    if(values[0].equals("0")) {
                        this.setAction(Intent.ACTION_VIEW);
                        this.setData(Uri.parse("http://" + values[1]));
                        handled = true;
                    }else if(values[0].equals("test")) {
                        this.setClass(packageContext, WebShowActivity4.class);
                        this.putExtra("url", values[1]);
                        handled = true;
                    }else {
                        this.setClass(packageContext, WebShowActivity3.class);
                        this.putExtra("url", values[1]);
                        this.putExtra("flag", values[0]);
                        handled = true;
                    }
                }
            }
            //space page
            if(parts[0].equals("qzspace")) {
                this.setClass(packageContext, SpaceActivity6.class);
                // The value must be a numeric user id.
                this.putExtra("uid", Integer.parseInt(value));
                handled = true;
            }
            //sharecontent
            if(parts[0].equals("sharecontent")) {
                String[] values = value.split("&/&");
                // Fewer than four fields returns from the constructor at once; handled stays false
                // in every share branch, because sharing is started directly here rather than by
                // starting this intent.
                if(values.length < 4) {
                    return;
                }
                // A new ShareContentAppender is handed over so ShareUtils can adjust text per
                // platform.
                ShareUtils.shareTask(packageContext, values, new ShareContentAppender());
            }
            //shareImage
            if(parts[0].equals("shareImage")) {
                String[] values = value.split("&/&");
                // shareImage and shareonephoto both need at least two fields and pass the same
                // kind of appender; they differ only in the ShareUtils method called.
                if(values.length < 2) {
                    return;
                }
                ShareUtils.shareNativeImage(packageContext, values, null, new ShareContentAppender());
            }
            //shareonephoto
            if(parts[0].equals("shareonephoto")) {
                String[] values = value.split("&/&");
                if(values.length < 2) {
                    return;
                }
                ShareUtils.shareURLImage(packageContext, values, null, new ShareContentAppender());
            }
            //custom share
            if(parts[0].equals("sharecustomcontent")) {
                String[] values = value.split("&/&");
                // Needs at least four fields; with fewer nothing happens and no early return is
                // taken.
                if(values.length >= 4) {
                    ShareUtils.shareCustomerURL(packageContext, values);
                }
            }
            //share web page
            if(parts[0].equals("sharewebpage")) {
                String[] values = value.split("&/&");
                // Needs at least six fields, otherwise nothing is shared.
                if(values.length >= 6) {
                    ShareUtils.shareWebPage(packageContext, true, values);
                }
            }
            if(parts[0].equals("sharewebpageall")) {
                //title + des + logo + url + ishttp
                String[] values = value.split("&/&");
                // Needs five fields, each copied as a string extra in order, so ishttp reaches
                // ShareActivity as text, not a boolean.
                if(values.length >= 5) {
                    this.setClass(packageContext, ShareActivity.class);

                    this.putExtra("title", values[0]);
                    this.putExtra("des", values[1]);
                    this.putExtra("logo", values[2]);
                    this.putExtra("url", values[3]);
                    this.putExtra("ishttp", values[4]);
                    handled = true;
                 }
            }
            //momentstakshow
            if(parts[0].equals("mintakshow")) {
                String[] values = value.split("&/&");
                // split always returns at least one element, so this guard always passes; only the
                // first field is used, parsed as the task id, and comment is fixed at 0.
                if(values.length > 0) {
                    this.setClass(packageContext, QieziMomentsTaskDetailActivity2.class);
                    this.putExtra("taskid",Integer.parseInt(values[0]));
                    this.putExtra("comment",0);
                    handled = true;
                }
            }
            //qiushangshow
            if(parts[0].equals("qiushangshow")) {
                String[] values = value.split("&/&");
                // Same layout as mintakshow: the first field is the numeric task id and comment is
                // fixed at 0.
                if(values.length > 0) {
                    this.setClass(packageContext, QzqQiushangDetailActivity.class);
                    this.putExtra("taskid",Integer.parseInt(values[0]));
                    this.putExtra("comment",0);
                    handled = true;
                }
            }
            //moments award page
            if(parts[0].equals("awardpage")) {
                this.setClass(packageContext, QieziMomentsAwardActivity.class);
                // The value must be a numeric task id; managepage below follows the same layout.
                this.putExtra("taskid", Integer.parseInt(value));
                handled = true;
            }
            //moments manage page
            if(parts[0].equals("managepage")) {
                this.setClass(packageContext, QieziMomentsManageActivity.class);
                this.putExtra("taskid", Integer.parseInt(value));
                handled = true;
            }
            //publish moment
            if(parts[0].equals("momentspublishtask")) {
                //type / money / eventid / content
                String[] values = value.split("/");
                if(values.length >= 3) {
                    if(Integer.parseInt(values[0]) == 1)
                        this.setClass(packageContext, QieziMomentsPublishTaskActivity2.class);
                    else
                        this.setClass(packageContext, QieziMomentsPublishTaskActivity.class);
                    this.putExtra("type", Integer.parseInt(values[0]));
                    this.putExtra("money", values[1]);
                    this.putExtra("eventid", values[2]);
                    if(values.length >= 4)
                        this.putExtra("content", values[3]);
                    handled = true;
                }
            }
            //publish qiushang
            if(parts[0].equals("qiushangpublishtask")) {
                String[] values = value.split("/");
                if(values.length >= 1) {
                    // "qsshortvideo" opens the recorder with no type extra; any other first field
                    // must parse as an int type.
                    if(values[0].equals("qsshortvideo"))
                        this.setClass(packageContext, QSRecordActivity.class);
                    else {
                        this.setClass(packageContext, QzqQiushangPublishActivity5.class);
                        this.putExtra("type", Integer.parseInt(values[0]));
                    }

                    handled = true;
                }
            }
            //qiushang room
            if(parts[0].equals("qiushangroom")) {
                String[] values = value.split("/");
                if(values.length >= 1) {
                    this.setClass(packageContext, QsLabelActivity.class);
                    // The first field becomes an int type; shangbaroom and ribaobook below use the
                    // same layout.
                    this.putExtra("type", Integer.parseInt(values[0]));
                    handled = true;
                }
            }
            //shangbaroom
            if(parts[0].equals("shangbaroom")) {
                String[] values = value.split("/");
                if(values.length >= 1) {
                    this.setClass(packageContext, SbLabelActivity.class);
                    this.putExtra("type", Integer.parseInt(values[0]));
                    handled = true;
                }
            }
            //ribaobook
            if(parts[0].equals("ribaobook")) {
                String[] values = value.split("/");
                if(values.length >= 1) {
                    this.setClass(packageContext, DailyBookActivity.class);
                    this.putExtra("type", Integer.parseInt(values[0]));
                    handled = true;
                }
            }
            //dailyshow
            if(parts[0].equals("dailyshow")) {
                String[] values = value.split("/");
                if(values.length >= 1) {
                    this.setClass(packageContext, DailyShowActivity.class);
                    // Unlike most branches the task id is passed as a String, so the receiving
                    // screen must read it with getStringExtra; storyshow below does the same.
                    this.putExtra("taskid", values[0]);
                    handled = true;
                }
            }
            //storyshow
            if(parts[0].equals("storyshow")) {
                String[] values = value.split("/");
                if(values.length >= 1) {
                    this.setClass(packageContext, QsGrallaryShowActivity.class);
                    this.putExtra("taskid", values[0]);
                    handled = true;
                }
            }
            //topicshow
            if(parts[0].equals("topicshow")) {
                String[] values = value.split("&/&");
                if(values.length >= 3) {
                    this.putExtra("topicid", Integer.parseInt(values[0]));
                    this.putExtra("title", values[1]);
                    this.putExtra("from", Integer.parseInt(values[2]));
                    if(Integer.parseInt(values[2]) == 1)
                        this.setClass(packageContext, QsLabelActivity.class);
                    else if(Integer.parseInt(values[2]) == 2)
                        this.setClass(packageContext, SbLabelActivity.class);
                    else
                        this.setClass(packageContext, LabelActivity.class);
                    handled = true;
                }
            }
            //photoshow
            if(parts[0].equals("photoshow")) {
                //pid + logo + type
                String[] values = value.split("&/&");
                if(values.length >= 3) {
                    // Type 1 opens GifShowActivity and type 2 opens QsShowActivity; pid and logo
                    // go through as strings.
                    if(Integer.parseInt(values[2]) == 1)
                        this.setClass(packageContext, GifShowActivity.class);
                    else if(Integer.parseInt(values[2]) == 2)
                        this.setClass(packageContext, QsShowActivity.class);
                    this.putExtra("pid", values[0]);
                    this.putExtra("logo", values[1]);
                    handled = true;
                }
            }
            //gallery show
            if(parts[0].equals("galleryshow")) {
                //taskid + des + position
                String[] values = value.split("&/&");
                if(values.length >= 3) {
                    // Value is taskid&/&des&/&position; taskid and position must be numeric and
                    // des is passed as text.
                    this.setClass(packageContext, MomentsPhotoShowActivity.class);
                    this.putExtra("taskid", Integer.parseInt(values[0]));
                    this.putExtra("des", values[1]);
                    this.putExtra("position", Integer.parseInt(values[2]));
                    handled = true;
                }
            }
            //more labels
            if(parts[0].equals("morelabel")) {
                String[] values = value.split("/");
                if(values.length >= 1) {
                    // The value is ignored beyond the always-true length check.
                    this.setClass(packageContext, LabelMoreActivity2.class);
                    handled = true;
                }
            }
            //close self
            if(parts[0].equals("closeself")) {
                // Finishes the calling activity directly; nothing is set on this intent and
                // handled stays false.
                if(packageContext instanceof Activity)
                    ((Activity)packageContext).finish();
            }
            //show capture window
            if(parts[0].equals("showcapturewnd")) {
                String[] values = value.split("/");
                // The id is parsed before the type check, so a non-numeric value throws even when
                // the caller is not a WebShowActivity4, and the popup is shown only when it is.
                int taskid = Integer.parseInt(values[0]);
                if(packageContext instanceof WebShowActivity4)
                    ((WebShowActivity4)packageContext).showTaskPopup(taskid);
            }

            //xuanshang list
            if(parts[0].equals("channel")) {
                String[] values = value.split("/");
                if(values.length >= 1) {
                    // "minexs" opens the user's own published tasks; any other word opens
                    // XuanShangActivity with that word as the string extra "type".
                    if(values[0].equals("minexs")){
                        this.setClass(packageContext, MinePublishTaskActivity.class);
                    }else {
                        this.setClass(packageContext, XuanShangActivity.class);
                        this.putExtra("type", values[0]);
                    }
                    handled = true;
                }
            }
            //tools
            if(parts[0].equals("qiezitool")) {
                String[] values = value.split("/");
                if(values.length >= 1) {
                    // Chooses between two tool screens by the short codes "sg" and "ty".
                    if(values[0].equals("sg") ){
                        this.setClass(packageContext, FourKomaToolActivity.class);
                    }else if(values[0].equals("ty") ) {
                            this.setClass(packageContext, TuyaToolActivity.class);
                    }
                    handled = true;
                }
            }
            //settings
            if(parts[0].equals("showsetting")) {
                String[] values = value.split("/");
                if(values.length >= 1) {
                    // The value is ignored; minedone and aboutus below behave the same way for
                    // their screens.
                    this.setClass(packageContext, MineInfoActivity.class);
                    handled = true;
                }
            }
            //done tasks
            if(parts[0].equals("minedone")) {
                String[] values = value.split("/");
                if(values.length >= 1) {
                    this.setClass(packageContext, MineDoneTaskActivity.class);
                    handled = true;
                }
            }
            //aboutus
            if(parts[0].equals("aboutus")) {
                String[] values = value.split("/");
                if(values.length >= 1) {
                    this.setClass(packageContext, AboutActivity.class);
                    handled = true;
                }
            }
            //shareapp
            if(parts[0].equals("shareapp")) {
                String[] values = value.split("/");
                if(values.length >= 1) {
                    // Shares the app with the bundled picture's file path; handled stays false
                    // since no activity is set.
                    String picPath = getSharePicPath(packageContext);
                    ShareUtils.shareApp(packageContext, picPath);
                }
            }
            //friends
            if(parts[0].equals("myfriend")) {
                String[] values = value.split("/");
                if(values.length >= 1) {
                    // The raw value becomes the title shown by MomentsActivity.
                    this.putExtra("title", values[0]);
                    this.setClass(packageContext, MomentsActivity.class);
                    handled = true;
                }
            }

        }
    }

    /**
     * Writes the bundled share picture once as a JPEG at quality 100 under the SD path and returns
     * that path; later calls find the file and skip the decode. Any Throwable, such as a missing
     * directory or unwritable storage, is printed and turns into an empty string.
     */
    private String getSharePicPath(Context packageContext) {

        String dataDir = "";
        String filepath = "";
        try {
            dataDir = FileUtils.getSDPath() + "/eggplant/";
            filepath = dataDir + "thesharepic.jpg";

            File file = new File(filepath);
            if (!file.exists()) {
                // The file is created first, then filled from the drawable; if the file already
                // exists it is returned as it is.
                file.createNewFile();

                Bitmap bmp = BitmapFactory.decodeResource(packageContext.getResources(), R.drawable.sharepic);

                FileOutputStream outputStream = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
            }

        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
        return filepath;
    }

    /**
     * Asks the server to allow a chat with userInfos, then on an "ok" answer stores that user's
     * name and face and opens a RongIM private conversation. It reuses the app's IM connection
     * when app.ready is set, otherwise connects with the token saved in preferences first; with no
     * saved token nothing opens. All work happens in callbacks, so the method returns before any
     * of it.
     */
    public void startPrivateChat(final PhotoApplication app,  final Context packageContext,  final UserInfos userInfos) {
        String userid = userInfos.getUserid();
        // Only the TOUSER_ID placeholder is replaced with the user id; the other placeholders stay
        // in the query as written.
        String imtoUrl = "https://api.example/chat/imto.php?touid=TOUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replaceAll("TOUSER_ID", userid);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(packageContext);
        // Sends the app's cookie data so the request runs as the signed-in user.
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(imtoUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);

               // A purely numeric body ends the callback without opening a chat or showing
               // anything.
               boolean isnum = StringUtils.isNumeric((String) t);
               if(isnum) return;

               try {
                   //解析出来是JSONObject
                   JSONTokener jsonTokener = new JSONTokener((String) t);
                   // Only JSONException is caught; the body is assumed to be a JSON object.
                   JSONObject dataJson = (JSONObject) jsonTokener.nextValue();
                   // A missing stat counts as not ok, so nothing more happens.
                   String stat = (dataJson.has("stat")) ? dataJson.getString("stat") : "";
                   if(stat.equals("ok")) {
                       UserInfosDb udb = new UserInfosDb(packageContext, app);
                       String userface = userInfos.getPortrait().contains("http://") ? userInfos.getPortrait() : "http://media.example/" + userInfos.getPortrait();
                       udb.saveUserInfo(userInfos.getUserid(), userInfos.getUsername(), userface);

                       // app.ready is shared with other IM code and means a connection is already
                       // open.
                       if(app.ready) {
                           RongIM.getInstance().startConversation(packageContext, Conversation.ConversationType.PRIVATE, userInfos.getUserid(), userInfos.getUsername());
                       }else {
                           SharedPreferences userInfo = packageContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                           //token
                           final String token = userInfo.getString("rongIM_token", "");
                           // An empty saved token means no connection attempt, so the chat does
                           // not open.
                           if(!token.equals("")) {
                               // 建立与服务器的连接
                               RongIM.connect(token, new RongIMClient.ConnectCallback() {
                                   @Override
                                   public void onSuccess(String userId) {
                                       // Marks the connection ready before opening the chat, so
                                       // later calls skip the connect step.
                                       app.ready = true;
                                       RongIM.getInstance().startConversation(packageContext, Conversation.ConversationType.PRIVATE, userInfos.getUserid(), userInfos.getUsername());

                                   }
                                   @Override
                                   public void onError(RongIMClient.ErrorCode errorCode) {
                                       app.ready = false;
                                   }
                                   @Override
                                   public void onTokenIncorrect() {
                                       app.ready = false;
                                       // A rejected token is handed back to RongIMUtils to fetch a
                                       // new one; this call does not retry the chat.
                                       RongIMUtils.regetToken(app, packageContext, token);
                                   }
                               });
                           }
                       }
                   }

               }catch (JSONException e) {
                   e.printStackTrace();
               }
            }

            @Override
            public void onFailure(Throwable strMsg, int errorNo, String strMsg2) {
                super.onFailure(strMsg, errorNo, strMsg2);
                // Shows the third callback argument as the failure message.
                Toast.makeText(packageContext,strMsg2,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Inner class, so each instance holds a reference to the DeepLinkIntent that created it. For
     * the three platforms named here it appends the link to the share text; for all others it
     * leaves the parameters untouched.
     */
    public class ShareContentAppender implements ShareContentCustomizeCallback {
        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

            // 修改微博分享内容
            if (SinaWeibo.NAME.equals(platform.getName())) {
                // The URL is joined with no separator; for example text "Look" and url "U" become
                // "LookU".
                String text = paramsToShare.getText() + paramsToShare.getUrl();
                paramsToShare.setText(text);
            }
            // Platforms are matched by their exact name strings "ShortMessage" and "TencentWeibo".
            if(platform.getName().equals("ShortMessage") ) {
                String text = paramsToShare.getText() + paramsToShare.getUrl();
                paramsToShare.setText(text);
            }
            if(platform.getName().equals("TencentWeibo")) {
                String text = paramsToShare.getText() + paramsToShare.getUrl();
                paramsToShare.setText(text);
            }
        }
    }
    /**
     * Redeclares CREATOR typed for DeepLinkIntent; the two Parcelable.Creator methods delegate to
     * the helpers declared beside them.
     */
    public static final Parcelable.Creator<DeepLinkIntent> CREATOR = new Parcelable.Creator(){

        public DeepLinkIntent readFromParcel(Parcel in)
        {
            return null;
        }

        public DeepLinkIntent[] buildArray(int size) {
            return new DeepLinkIntent[0];
        }

        @Override
        public Object createFromParcel(Parcel arg0)
        {
            return readFromParcel(arg0);
        }

        @Override
        public Object[] newArray(int size) {
            return buildArray(size);
        }
    };
}
