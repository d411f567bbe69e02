/*
 * Holds a welcome text and up to four text/URI choice pairs, filled from a JSONObject by data().
 * Keys "select1" to "select4" each hold an object with optional "text" and "uri" members. An
 * absent key leaves the matching fields as they were, which is null on a fresh instance.
 * MomentsPopupWindow reads only the welcome text and the first two pairs.
 */
package com.obmevia.photo.popupwindow;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupInfo {
    /**
     * May contain HTML markup, since MomentsPopupWindow passes it through Html.fromHtml.
     */
    private String welcome;
    private String text1;
    private String uri1;
    private String text2;
    private String uri2;
    private String text3;
    private String uri3;
    private String text4;
    private String uri4;
    /**
     * Each section is guarded by its own has() check, so {"welcome":"Hi","select2":{"text":"B"}}
     * sets only welcome and text2 and leaves every other field untouched.
     */
    public void data(JSONObject plist)
    {
        try
        {
            if(plist.has("welcome"))
            {
                setWelcome(plist.getString("welcome"));
            }
            if(plist.has("select1"))
            {
                // getJSONObject throws JSONException if "select1" is not an object. The catch at
                // the end then stops parsing, so later sections are skipped while fields already
                // set are kept.
                JSONObject plist1=plist.getJSONObject("select1");
                if(plist1.has("text"))setText1(plist1.getString("text"));
                if(plist1.has("uri"))setUri1(plist1.getString("uri"));
            }
            if(plist.has("select2"))
            {
                JSONObject plist1=plist.getJSONObject("select2");
                if(plist1.has("text"))setText2(plist1.getString("text"));
                if(plist1.has("uri"))setUri2(plist1.getString("uri"));
            }
            if(plist.has("select3"))
            {
                JSONObject plist1=plist.getJSONObject("select3");
                if(plist1.has("text"))setText3(plist1.getString("text"));
                if(plist1.has("uri"))setUri3(plist1.getString("uri"));
            }
            if(plist.has("select4"))
            {
                JSONObject plist1=plist.getJSONObject("select4");
                if(plist1.has("text"))setText4(plist1.getString("text"));
                if(plist1.has("uri"))setUri4(plist1.getString("uri"));
            }
        }catch(JSONException e){}
    }
    public String getWelcome() {
        return welcome;
    }

    public void setWelcome(String welcome) {
        this.welcome = welcome;
    }

    public String getText1() {
        return text1;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    public String getUri1() {
        return uri1;
    }

    public void setUri1(String uri1) {
        this.uri1 = uri1;
    }

    public String getText2() {
        return text2;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

    public String getUri2() {
        return uri2;
    }

    public void setUri2(String uri2) {
        this.uri2 = uri2;
    }

    public String getText3() {
        return text3;
    }

    public void setText3(String text3) {
        this.text3 = text3;
    }

    public String getUri3() {
        return uri3;
    }

    public void setUri3(String uri3) {
        this.uri3 = uri3;
    }

    public String getText4() {
        return text4;
    }

    public void setText4(String text4) {
        this.text4 = text4;
    }

    public String getUri4() {
        return uri4;
    }

    public void setUri4(String uri4) {
        this.uri4 = uri4;
    }
}
