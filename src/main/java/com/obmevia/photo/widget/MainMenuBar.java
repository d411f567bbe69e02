/*
 * Builds the bottom navigation bar and its pop-up task menu. getmainmenu inflates menu_bar,
 * highlights the entry that matches flag, and wires four entries: the account entry posts message
 * 20 to handler, the others open an activity, and message and account require a login first. The
 * centre button opens showbottomWindow, a reused full-screen PopupWindow that hosts myLayout's
 * MyButtons; their URIs set app.menuindex and lead to showtask. loadMoney fetches account data and
 * hands it to moneyPage, which opens MyaccountActivity or shows an error dialog.
 */
package com.obmevia.photo.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmevia.photo.DreamTaskListActivity;
import com.obmevia.photo.MessageActivity;
import com.obmevia.photo.MineActivity;
import com.obmevia.photo.MyaccountActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.TaskListActivity;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.SysBackgroundColor;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainMenuBar {

  private Context mycontext;
  private PhotoApplication app = null;
  public UserMan userM = null;
  /**
   * Identifies the current page (1 account, 2 message, 3 task, 4 mine); that entry is highlighted
   * and clicking it does nothing.
   */
  private int flag = 0;
  /**
   * Loading dialog shown by loadMoney and dismissed by moneyPage.
   */
  private AlertDialog dialog = null;
  private PopupWindow bottomWindow;
  private MyLayout myLayout;
  private Bitmap srcBitmap;
  private Bitmap retBitmap;
  private Handler handler;

  private int syscolor;
  private String title;

  private ImageView menubtn;
  /**
   * handler and myLayout stay null here, so this form suits only callers that use neither the
   * account entry nor the pop-up menu.
   */
  public MainMenuBar(Context context, PhotoApplication appt, int flagt) {
    mycontext = context;
    app = appt;
    flag = flagt;
    userM = new UserMan(mycontext, app);
  }
  public MainMenuBar(Context context, PhotoApplication appt, int flagt, Handler ha, MyLayout mylayout, int sysc) {
    mycontext = context;
    app = appt;
    flag = flagt;
    userM = new UserMan(mycontext, app);
    handler = ha;
    myLayout = mylayout;
    syscolor = sysc;
  }

  public View getmainmenu() {
    View view = (LinearLayout) LayoutInflater.from(mycontext).inflate(R.layout.menu_bar, null);
    FrameLayout.LayoutParams p =
      new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    // The bar is laid out across the full width and pinned to the bottom of a FrameLayout parent.
    p.gravity = android.view.Gravity.BOTTOM;
    view.setLayoutParams(p);

    LinearLayout accountbtn = (LinearLayout) view.findViewById(R.id.menu_bar_account);
    accountbtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (flag != 1) {
          // A user id of 0 means nobody is logged in; the login window runs the same action
          // through its callback once login succeeds.
          if (app.getuserid() == 0) {
            userM.showLoginWindow(v, new UserMan.OperListener() {
              @Override
              public void oper() {
                // The host's handler decides what message 20 does; the bar itself starts no
                // activity for the account entry.
                handler.sendEmptyMessage(20);
              }
            });
          } else {
            handler.sendEmptyMessage(20);
          }
        }
      }
    });
    LinearLayout msgbtn = (LinearLayout) view.findViewById(R.id.menu_bar_message);
    msgbtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (flag != 2) {
          if (app.getuserid() == 0) {
            userM.showLoginWindow(v, new UserMan.OperListener() {
              @Override
              public void oper() {
                Intent intent = new Intent();
                intent.setClass(mycontext, MessageActivity.class);
                mycontext.startActivity(intent);
                ((Activity) mycontext).overridePendingTransition(0, 0);
                // Every page except TaskListActivity finishes itself when switching, so the task
                // list stays in the back stack while other pages replace one another. Passing 0, 0
                // turns off the transition animation.
                if (!(mycontext instanceof TaskListActivity)) {
                  ((Activity) mycontext).finish();
                }
              }
            });
          } else {
            Intent intent = new Intent();
            intent.setClass(mycontext, MessageActivity.class);
            mycontext.startActivity(intent);
            ((Activity) mycontext).overridePendingTransition(0, 0);
            if (!(mycontext instanceof TaskListActivity)) {
              ((Activity) mycontext).finish();
            }
          }

        }
      }
    });
    LinearLayout sponorbtn = (LinearLayout) view.findViewById(R.id.menu_bar_task);
    sponorbtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Unlike message and account, the task and mine entries need no login.
        if (flag != 3) {
          Intent intent = new Intent();
          intent.setClass(mycontext, DreamTaskListActivity.class);
          mycontext.startActivity(intent);
          ((Activity) mycontext).overridePendingTransition(0, 0);
          if (!(mycontext instanceof TaskListActivity)) {
            ((Activity) mycontext).finish();
          }
        }
      }
    });
    LinearLayout minebtn = (LinearLayout) view.findViewById(R.id.menu_bar_mine);
    minebtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (flag != 4) {
          Intent intent = new Intent();
          intent.setClass(mycontext, MineActivity.class);
          mycontext.startActivity(intent);
          ((Activity) mycontext).overridePendingTransition(0, 0);
          if (!(mycontext instanceof TaskListActivity)) {
            ((Activity) mycontext).finish();
          }
        }
      }
    });
    menubtn = (ImageView) view.findViewById(R.id.menu_bar_bottom_btn);
    menubtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showbottomWindow(v);
      }
    });
    // highlight the entry of the current page
    if (flag == 1) {
      ImageView acc = (ImageView) view.findViewById(R.id.menu_bar_account_image);
      acc.setImageResource(R.drawable.v4account2);
      TextView tv = (TextView) view.findViewById(R.id.menu_bar_account_title);
      tv.setTextColor(0xFF82BD21);

    }
    if (flag == 2) {
      ImageView acc = (ImageView) view.findViewById(R.id.menu_bar_message_image);
      acc.setImageResource(R.drawable.v4msg2);
      TextView tv = (TextView) view.findViewById(R.id.menu_bar_message_title);
      tv.setTextColor(0xFF82BD21);

    }
    if (flag == 3) {
      ImageView acc = (ImageView) view.findViewById(R.id.menu_bar_task_image);
      acc.setImageResource(R.drawable.v4sponor2);
      TextView tv = (TextView) view.findViewById(R.id.menu_bar_task_title);
      tv.setTextColor(0xFF82BD21);

    }
    if (flag == 4) {
      ImageView acc = (ImageView) view.findViewById(R.id.menu_bar_mine_image);
      acc.setImageResource(R.drawable.v4mine2);
      TextView tv = (TextView) view.findViewById(R.id.menu_bar_mine_title);
      // Unlike the fixed green used for the other entries, the mine page also writes the shared
      // SysBackgroundColor.color before using it.
      SysBackgroundColor.color = 0xFFF55F6B;
      tv.setTextColor(SysBackgroundColor.color);
    }

    return view;
  }

  /**
   * Shows a loading dialog and requests account data; moneyPage receives the raw body on success,
   * or an empty string on a network error or when the body fails the check below.
   */
  public void loadMoney() {
    dialog = tipsdialog.upDialog(mycontext, "正在加载账户信息...");
    String url =
      app.changeurl("https://www.photoapp.example/qzxs/ua.php?u=USER_ID&a=4" + "&b=0&s=" + 1000
        + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
    FinalHttp fh = FinalHttpUtils.getFinalHttp(mycontext);
    fh.addHeader("Cookie", app.getCookiestr());
    fh.get(url, new AjaxCallBack() {
      @Override
      public void onFailure(Throwable t, int errorNo, String strMsg) {
        moneyPage("");
      }
      @Override
      public void onSuccess(Object t) {
        try {
          // the response is only accepted if it carries a balance
          JSONTokener jsonParser = new JSONTokener((String) t);
          JSONObject person = (JSONObject) jsonParser.nextValue();
          // The value is discarded; this call only checks the key. A missing balance throws
          // JSONException, and a top-level value that is not an object, for example "[1]" parsed
          // as a JSONArray, throws ClassCastException; either way moneyPage gets "".
          person.getString("balance");
          moneyPage((String) t);
        } catch (JSONException ex) {
          moneyPage("");
        } catch (ClassCastException ex1) {
          moneyPage("");
        }
      }

    });
  }

  public void moneyPage(String infor) {
    if (dialog != null) {
      dialog.dismiss();
    }
    // An empty string is the failure signal; the dialog listeners do nothing, so the user stays on
    // the current page.
    if (infor.length() == 0) {
      tipsdialog.getDialog(mycontext, "加载账户数据失败，请检查网络环境", new tipsdialog.AlertListener() {
        @Override
        public void share() {
        }
        @Override
        public void finish() {
        }

      });
    } else {
      Intent intent = new Intent();
      intent.setClass(mycontext, MyaccountActivity.class);
      // The verified JSON text is passed whole to MyaccountActivity as the "account" extra.
      intent.putExtra("account", infor);
      mycontext.startActivity(intent);
      ((Activity) mycontext).overridePendingTransition(0, 0);
      if (!(mycontext instanceof TaskListActivity)) {
        ((Activity) mycontext).finish();
      }
    }

  }

  public void showbottomWindow2(View vie) {

  }

  public void showbottomWindow(View anchor) {
    View vi = anchor;

    // The window is created on the first call and reused afterwards. Setting a background drawable
    // together with outside-touchable lets a tap outside dismiss it.
    if (bottomWindow == null) {
      View view = (LinearLayout) LayoutInflater.from(mycontext).inflate(R.layout.main_bottom_menu, null);

      bottomWindow = new PopupWindow(mycontext);
      bottomWindow.setBackgroundDrawable(new BitmapDrawable());
      bottomWindow.setFocusable(true);
      bottomWindow.setTouchable(true);
      bottomWindow.setOutsideTouchable(true);
      bottomWindow.setContentView(view);
      bottomWindow.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
      bottomWindow.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
    }

    LinearLayout ll = (LinearLayout) bottomWindow.getContentView().findViewById(R.id.menubtn_layout);
    // The same myLayout is added again on every showing; clearing the container first detaches it,
    // because adding a view that still has a parent throws IllegalStateException.
    ll.removeAllViews();

    ll.addView(myLayout);
    // Every child of myLayout is cast to MyButton, and its listener is replaced each time the
    // window opens.
    for (int i = 0; i < myLayout.getChildCount(); i++) {
      ((MyButton) myLayout.getChildAt(i)).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          if (bottomWindow != null) {
            bottomWindow.dismiss();

            String myuri = ((MyButton) v).getUri();
            String urilist[] = myuri.split("://");
            if (urilist[0].equals("historytasklist")) {
              MyIntent i = new MyIntent(mycontext, myuri);
              i.putExtra("syscolor", SysBackgroundColor.color);
              i.putExtra("title", ((MyButton) v).data.title);
              mycontext.startActivity(i);
              ((Activity) mycontext).finish();
              return;
            } else {

              if (urilist[0].equals("dyjtasklist")) {

                app.menuindex = 101;
              } else {
                if (urilist[0].equals("tasklist")) {
                  String index = urilist[1].replaceAll("", "");
                  app.menuindex = Integer.parseInt(index);
                }
              }
              // Runs only after menuindex has been updated. The resulting colour is kept in
              // syscolor and also written into the current activity's intent extras.
              SysBackgroundColor.setCurColor(app);
              syscolor = SysBackgroundColor.color;
              title = ((MyButton) v).data.title;
              ((Activity) mycontext).getIntent().putExtra("syscolor", SysBackgroundColor.color);
              showtask();
            }

          }
        }
      });
    }
    ImageView iv = (ImageView) bottomWindow.getContentView().findViewById(R.id.main_bottom_menu_btn);
    iv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        if (bottomWindow != null) {
          bottomWindow.dismiss();
        }

      }

    });
    Animation operatingAnim = AnimationUtils.loadAnimation(mycontext, R.anim.bottom_btn);
    LinearInterpolator lin = new LinearInterpolator();
    operatingAnim.setInterpolator(lin);
    // The animation is cleared and restarted on each showing; fillAfter keeps the button in its
    // final animated state.
    iv.clearAnimation();
    operatingAnim.setFillAfter(true);
    iv.startAnimation(operatingAnim);
    // The anchor view supplies the window the pop-up is attached to; the pop-up itself is centred
    // on screen.
    bottomWindow.showAtLocation(vi, android.view.Gravity.CENTER, 0, 0);
    bottomWindow.update();

  }

  public void showtask() {

    // Inside TaskListActivity the tasks are reloaded in place, with typeId reset after loadTasks;
    // from any other page TaskListActivity is started and the current page finished.
    if (mycontext instanceof TaskListActivity) {

      ((TaskListActivity) (mycontext)).loadTasks();
      ((TaskListActivity) (mycontext)).typeId = 0;
    } else {
      Intent intent = new Intent();
      intent.setClass(mycontext, TaskListActivity.class);
      mycontext.startActivity(intent);
      ((Activity) mycontext).finish();
    }

  }

  public void refreshBar() {
  }

  /**
   * Each bitmap is recycled and then set to null, so repeated calls skip bitmaps already released.
   */
  public void destoryBitmap() {
    if (srcBitmap != null) {
      srcBitmap.recycle();
      srcBitmap = null;
    }
    if (retBitmap != null) {
      retBitmap.recycle();
      retBitmap = null;
    }
  }

}
