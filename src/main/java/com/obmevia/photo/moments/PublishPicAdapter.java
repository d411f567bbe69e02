/*
 * Displays the images chosen for a new post. A Photo with id -1 is drawn as an "add picture" tile,
 * and any other photo shows its decoded local file plus a delete button. Clicks go to the Handler
 * as messages: 1 for the add tile and 2 for delete, with arg1 set to the photo id and arg2 to the
 * position. The list starts empty; setList replaces it without refreshing the view.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obmevia.photo.R;

import java.util.ArrayList;
import java.util.List;

public class PublishPicAdapter extends BaseAdapter {

  private Context mContext;
  private LayoutInflater mInflater;

  private List<Photo> mList;

  private Handler mHandler;

  public PublishPicAdapter(Context context, Handler handler) {
    mContext = context;
    mHandler = handler;

    mInflater = LayoutInflater.from(mContext);

    mList = new ArrayList<Photo>();
  }

  @Override
  public int getCount() {
    // The null checks keep the adapter usable after setList(null), reporting zero items.
    return mList != null ? mList.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return mList != null ? mList.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    // The item id is the photo's id, so the add tile reports -1.
    return mList != null ? mList.get(position).getId() : 0;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    View view = null;
    if (convertView == null) {
      view = mInflater.inflate(R.layout.activity_qzq_qs_pic_item, null);
    } else {
      view = convertView;
    }

    // There is no holder, so both child views are looked up on every bind.
    ImageView imgView = (ImageView) view.findViewById(R.id.qiushang_publish_task_pic);
    ImageView imgDel = (ImageView) view.findViewById(R.id.qiushang_publish_task_pic_del);

    Photo photo = mList.get(position);
    Log.v("QsPubPic", photo.getId() + "--" + photo.getLocalPath());
    // An id of -1 marks the add tile rather than a real photo.
    if (photo.getId() == -1) {

      imgView.setImageResource(R.drawable.add_pic_blod);

      imgView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          // The photo is read from mList when clicked, not when bound, so the message carries
          // whatever sits at that position at that moment.
          mHandler.obtainMessage(1, mList.get(position).getId(), position).sendToTarget();
        }
      });

      // The add tile hides the delete button, which a recycled photo row may have left visible.
      imgDel.setVisibility(View.GONE);
    } else {

      // Each bind decodes the full file on the calling thread. If decoding fails, decodeFile
      // returns null and the image view is cleared.
      imgView.setImageBitmap(decodeBitmap(mList.get(position).getLocalPath()));

      // The empty listener overwrites the add-tile listener a recycled row may carry, so tapping a
      // real photo does nothing.
      imgView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

        }
      });

      imgDel.setVisibility(View.VISIBLE);
      imgDel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          // what = 2 asks the handler to remove the photo at arg2, with the photo's id in arg1.
          mHandler.obtainMessage(2, mList.get(position).getId(), position).sendToTarget();
        }
      });
    }

    return view;
  }

  private Bitmap decodeBitmap(String localPath) {
    return BitmapFactory.decodeFile(localPath);
  }

  public void setList(List<Photo> list) {
    mList = list;
  }
}
