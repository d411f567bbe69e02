/*
 * Collects moments from successive page responses into one list and remembers the "begin" value of
 * the last response. readData reads the array "piclist" and requires "begin"; readList takes the
 * array name and treats "begin" as optional. Both skip moments already held, as judged by
 * Moment2.equals (same id), and return the array's length rather than the number added. clear()
 * empties the list before a fresh load.
 */
package com.obmevia.photo.moments;

import com.obmevia.photo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MomentPage {

  private int begin;

  private List<Moment2> mList = new ArrayList<Moment2>();

  public void clear() {
    if (mList != null) {
      mList.clear();
    }
  }

  public int readData(String json) {

    // When StringUtils.isNumeric accepts the body, it is not parsed and 0 is returned.
    if (!StringUtils.isNumeric(json)) {

      try {
        JSONObject results = (JSONObject) new JSONTokener(json).nextValue();

        // A missing "begin" throws; the exception is caught and 0 is returned with nothing added.
        begin = results.getInt("begin");

        JSONArray array = results.getJSONArray("piclist");
        for (int i = 0; i < array.length(); i++) {
          JSONObject content = (JSONObject) array.get(i);

          Moment2 moment = new Moment2();
          moment.data(content);
          // contains scans the whole list, so each new moment costs a pass over all moments
          // already held.
          if (!mList.contains(moment)) {
            mList.add(moment);
          }
        }
        // Duplicates still count: 10 items with 3 already held return 10 while the list grows by
        // 7. A failure partway through keeps the moments already added but returns 0.
        return array.length();
      } catch (JSONException | ClassCastException e) {

      }
    }

    return 0;
  }

  public int readList(String json, String arrayName) {

    if (!StringUtils.isNumeric(json)) {

      try {
        JSONObject results = (JSONObject) new JSONTokener(json).nextValue();

        if (results.has("begin")) {
          begin = results.getInt("begin");
        }

        JSONArray array = results.getJSONArray(arrayName);
        for (int i = 0; i < array.length(); i++) {
          JSONObject content = (JSONObject) array.get(i);

          Moment2 moment = new Moment2();
          moment.data(content);
          if (!mList.contains(moment)) {
            mList.add(moment);
          }
        }
        return array.length();
      } catch (JSONException | ClassCastException e) {

      }
    }

    return 0;
  }

  public int getBegin() {
    return begin;
  }

  public List<Moment2> getList() {
    return mList;
  }
}
