/*
 * Gson model of a front page layout: background, menu colours, positioned text items with timed
 * process steps, ad strings and positioned buttons. The text and button keys are renamed to
 * textList and buttonList, and the nested types are non-static inner classes.
 */
package com.obmevia.photo.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FrontPage {
    public String background;
    public List<FrontPageMenu> menu;
    @SerializedName("text")
    public List<FrontPageText> textList;
    public List<String> ad;
    @SerializedName("button")
    public List<FrontPageButton> buttonList;

    public class FrontPageText {
        public String text, fontcolor;
        public float anchorx, anchory, fontsize;
        @SerializedName("process")
        public List<TextProcess> processList;

        public class TextProcess {
            public float start, end, cost;
        }
    }

    public class FrontPageButton {
        public String img, uri;
        public float anchorx, anchory, width, height;
        public int count;
    }

    public class FrontPageMenu {
        public String backcolor, fontcolor;
    }
}
