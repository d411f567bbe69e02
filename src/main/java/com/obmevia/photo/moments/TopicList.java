/*
 * Collects topics from one or more JSON responses into a single list, skipping any whose id is
 * already present (Topic.equals). readData reads the array "list", and readList reads the named
 * array; both also store "classcount" when it is present. Each returns the array's length, or 0
 * when parsing fails.
 */
package com.obmevia.photo.moments;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TopicList {

  private int classCount;

  private List<Topic> topics = new ArrayList<Topic>();

  public void clear() {
    if (topics != null) {
      topics.clear();
    }
  }

  public int readData(String json) {
    try {
      int length = 0;
      // A body that is not a JSON object, such as "5", fails the cast; the ClassCastException is
      // caught and 0 is returned.
      JSONObject results = (JSONObject) new JSONTokener(json).nextValue();

      if (results.has("classcount")) {
        classCount = results.getInt("classcount");
      }
      // A missing array throws; the exception is caught, nothing is added and 0 is returned.
      JSONArray array = results.getJSONArray("list");

      for (int i = 0; i < array.length(); i++) {
        JSONObject content = (JSONObject) array.get(i);

        Topic topic = new Topic();
        topic.data(content);
        if (!topics.contains(topic)) {
          topics.add(topic);
        }
      }
      // The count includes duplicates that were skipped, so it can exceed the number of topics
      // actually added.
      length = array.length();
      return length;
    } catch (JSONException | ClassCastException e) {

    }
    return 0;
  }

  public int readList(String json, String arrayName) {
    try {
      int length = 0;
      JSONObject results = (JSONObject) new JSONTokener(json).nextValue();

      if (results.has("classcount")) {
        classCount = results.getInt("classcount");
      }
      JSONArray array = results.getJSONArray(arrayName);

      for (int i = 0; i < array.length(); i++) {
        JSONObject content = (JSONObject) array.get(i);

        Topic topic = new Topic();
        topic.data(content);
        if (!topics.contains(topic)) {
          topics.add(topic);
        }
      }
      length = array.length();
      return length;
    } catch (JSONException | ClassCastException e) {

    }
    return 0;
  }

  public List<Topic> getTopics() {
    return topics;
  }
}
