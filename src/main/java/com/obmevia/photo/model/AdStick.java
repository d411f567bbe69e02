/*
 * Row class for a pinned ad, mapped by FinalDb to Adstick_Table. AdInforDb fills it from sticklist
 * entries and matches stored rows by taID.
 */
package com.obmevia.photo.model;

import net.tsz.afinal.annotation.sqlite.Table;

@Table(name="Adstick_Table")
public class AdStick {

    /**
     * Not set from JSON; AdInforDb leaves it at 0 and keys rows by taID instead.
     */
    private int id = 0;
    private int taID = 0;
    /**
     * Strings default to empty rather than null, so the getters return "" for any field never set.
     */
    private String taSubject = "";
    private String taPrice = "";
    private String taDescription = "";
    private String taLogo = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTaID() {
        return taID;
    }

    public void setTaID(int taID) {
        this.taID = taID;
    }

    public String getTaSubject() {
        return taSubject;
    }

    public void setTaSubject(String taSubject) {
        this.taSubject = taSubject;
    }

    public String getTaPrice() {
        return taPrice;
    }

    public void setTaPrice(String taPrice) {
        this.taPrice = taPrice;
    }

    public String getTaDescription() {
        return taDescription;
    }

    public void setTaDescription(String taDescription) {
        this.taDescription = taDescription;
    }

    public String getTaLogo() {
        return taLogo;
    }

    public void setTaLogo(String taLogo) {
        this.taLogo = taLogo;
    }
}
