/*
 * Parses a JSON object's typelist array into MomentType entries, which build up across calls and
 * skip any entry already held by equality.
 */
package com.obmevia.photo.moments;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TypeListParser {
    private List<MomentType> types;

    public TypeListParser() {
        types = new ArrayList<MomentType>();
    }

    /**
     * Returns the array length, duplicates included, or 0 when the data is not a JSON object with
     * a typelist array of objects; entries added before a failure stay in the list.
     */
    public int readData(String data) {
        int total = 0;

        try {
            JSONTokener jsonTokener = new JSONTokener(data);

            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

            JSONArray jsonArray = jsonObject.getJSONArray("typelist");

            total = jsonArray.length();

            for (int index = 0; index < total; index++) {
                JSONObject task = (JSONObject) jsonArray.get(index);

                MomentType type = new MomentType();
                type.data(task);

                if (!types.contains(type))
                    types.add(type);
            }

        } catch (JSONException e) {
            total = 0;
        } catch (ClassCastException e1) {
            total = 0;
        }

        return total;
    }

    public List<MomentType> getTypes() {
        return types;
    }
}
