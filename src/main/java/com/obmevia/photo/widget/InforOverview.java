/*
 * Builds the message list: createList fills a RefreshListView from the messages cached in InforDb,
 * shows a placeholder row when the cache is empty, and installs a refresh listener. A pull refresh
 * (fetchData) and reaching the end (onLoadMore) each send an asynchronous GET through FinalHttp
 * with the application's cookie, and the response is passed to idb.readinfor. On success,
 * load-more calls onDataFetched, which rebuilds the whole adapter from idb. State is shared
 * through idb, which both request paths write and every redraw reads back.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.InforDb;
import com.obmevia.photo.model.NewInfor;
import com.obmevia.photo.util.FinalHttpUtils;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Shows the cached messages from InforDb in a RefreshListView and reloads them from the server on
 * pull or on reaching the end.
 */
public class InforOverview {

  private Context thecontext = null;
  private PhotoApplication app = null;
  /**
   * Taken from the application once in the constructor; every fill of the adapter reads messages
   * back through this same object.
   */
  private InforDb idb;
  private int netflag = 1;// 0 when the network is unavailable

  public InforOverview(Context context, PhotoApplication appt, int neth) {
    thecontext = context;
    app = appt;
    idb = app.getInforDb();
    netflag = neth;
  }

  public RefreshListView createList() {
    RefreshListView list = new RefreshListView(thecontext);
    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    list.setLayoutParams(linearParams);
    List<NewInfor> ilist = idb.getInfor();
    // With an empty cache a placeholder header is added, its text chosen by netflag, and dividers
    // are hidden.
    if (ilist.size() == 0) {
      FrameLayout none_ll = (FrameLayout) LayoutInflater.from(thecontext).inflate(R.layout.none_task_content, null);
      list.addHeaderView(none_ll);
      TextView tt = (TextView) none_ll.findViewById(R.id.none_content_title);
      if (netflag == 0) {
        tt.setText("网络错误，请检查网络设置。");
      } else {
        tt.setText("你还没有消息");
      }
      list.setDividerHeight(0);
    }
    TSampleAdapter adapter = new TSampleAdapter(thecontext);
    list.setAdapter(adapter);
    adapter.clear();
    // Nothing is loaded, so the load-more footer is removed.
    if (ilist.size() == 0) {
      list.removeFooter();
    }
    // Six is the threshold: for example, with 3 messages the header is removed, the footer
    // finished and row 0 selected; with 6 or more, row 1 is selected so position 0 starts scrolled
    // off.
    if (ilist.size() < 6) {
      list.removeHeader();
      list.finishFootView();
      list.setSelection(0);
    } else {
      list.setSelection(1);
    }
    for (int i = 0; i < ilist.size(); i++) {
      NewInfor mes = ilist.get(i);
      adapter.add(new TSampleItem(mes));
    }
    list.setOnRefreshListener(new RefreshListView.RefreshListener() {
      @Override
      public Object fetchData() {
        String url = "https://www.photoapp.example/qzxs/il.php?b=0&s=" + 16
          + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // The URL goes through app.changeurl before it is sent; the uppercase tokens are left as
        // written here.
        url = app.changeurl(url);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(thecontext);
        fh.addHeader("Cookie", app.getCookiestr());
        fh.get(url, new AjaxCallBack() {
          @Override
          public void onStart() {
          }
          @Override
          public void onFailure(Throwable t, int errorNo, String strMsg) {
            list.refreshFailed();
            Toast.makeText(thecontext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
          }
          @Override
          public void onLoading(long count, long current) {
          }
          @Override
          public void onSuccess(Object t) {
            idb.readinfor((String) t);
            list.refreshdone();
          }
        });
        // The GET is asynchronous, so this returns before any response; results arrive only
        // through the callbacks above.
        return null;
      }
      @Override
      public void onDataFetched(Object obj) {
        // Rebuilds the adapter from the full cached list rather than appending, so messages
        // already shown are not duplicated; obj is not used.
        adapter.clear();
        List<NewInfor> ilist = idb.getInfor();
        for (int i = 0; i < ilist.size(); i++) {
          NewInfor ii = ilist.get(i);
          adapter.add(new TSampleItem(ii));
        }
        adapter.notifyDataSetChanged();
        list.finishFootView();
        // Mirrors the six-message threshold in createList: once the list grows to 6 or more and
        // has no header, the header is restored and row 1 selected.
        if (ilist.size() >= 6 && list.getHeaderViewsCount() == 0) {
          list.addHeader();
          list.setSelection(1);
        }
      }
      @Override
      public void onLoadMore() {
        String url = "https://www.photoapp.example/qzxs/il.php?b=0&s=" + 16
          + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // Only the begin value changes: with idb.begin at 16, "b=0&" becomes "b=16&", so the
        // request continues from where the cache ends.
        url = url.replaceAll("b=0&", "b=" + idb.begin + "&");
        url = app.changeurl(url);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(thecontext);
        fh.addHeader("Cookie", app.getCookiestr());
        fh.get(url, new AjaxCallBack() {
          @Override
          public void onStart() {
          }
          @Override
          public void onFailure(Throwable t, int errorNo, String strMsg) {
            // Even on failure the list is redrawn from the cache, which also finishes the footer.
            onDataFetched(null);
            Toast.makeText(thecontext, "网络故障，请检查网络设置!", Toast.LENGTH_LONG).show();
          }
          @Override
          public void onLoading(long count, long current) {
          }
          @Override
          public void onSuccess(Object t) {
            idb.readinfor((String) t);
            onDataFetched(null);
          }
        });
      }
    });

    return list;
  }

  /**
   * Copies the fields of one NewInfor; getView reads only content and created.
   */
  private class TSampleItem {
    public int iid;
    public String content;
    public int created;
    public int stat;
    public int tid;
    public int type;

    public TSampleItem(NewInfor mes) {
      iid = mes.getIid();
      content = mes.getContent();
      created = mes.getCreated();
      stat = mes.getStat();
      tid = mes.getTid();
      type = mes.getType();
    }
  }

  public class TSampleAdapter extends ArrayAdapter<TSampleItem> {

    public TSampleAdapter(Context context) {
      // Resource id 0 is passed because getView inflates infor_item itself.
      super(context, 0);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Recycled rows are reused; infor_item is inflated only when no row is offered.
      if (convertView == null) {
        convertView = LayoutInflater.from(thecontext).inflate(R.layout.infor_item, null);
      }
      String mes = getItem(position).content;
      int created = getItem(position).created;
      // created is in seconds, and multiplying by 1000L in long arithmetic avoids int overflow:
      // 1,500,000,000 × 1000 exceeds the int range. For example, 86400 becomes 86,400,000 ms,
      // which is one day after the epoch, shown in the default time zone.
      java.util.Date start_date = new Date(created * 1000L);
      java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH: mm", Locale.getDefault());
      String cTime = format.format(start_date);

      TextView contentv = (TextView) convertView.findViewById(R.id.infor_item_content);
      TextView timev = (TextView) convertView.findViewById(R.id.infor_item_time);

      contentv.setText(mes);
      timev.setText(cTime);
      return convertView;
    }
  }

}
