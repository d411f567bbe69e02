/*
 * Wraps one emoji message string given at construction, with a getter and a setter.
 */
package com.obmevia.photo.model;

public class EmojiBean {
    String emojiMsg;

    public EmojiBean(String s){emojiMsg = s;}

    public String getEmojiMsg() {
        return emojiMsg;
    }

    public void setEmojiMsg(String emojiMsg) {
        this.emojiMsg = emojiMsg;
    }
}
