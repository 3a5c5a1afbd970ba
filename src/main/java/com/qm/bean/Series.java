/*
 * Plain holder for a series' value, event, bg, size, text Bound and ViewItem list, with a getter
 * and setter per field and no validation or copying.
 */
package com.qm.bean;

import cn.tallenix.xbook.util.Bound;

import java.util.ArrayList;

public class Series {
    private String value;
    private String event;
    private String bg;
    private int size;
    private Bound textBound;
    private ArrayList<ViewItem> viewItems;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public Bound getTextBound() {
        return textBound;
    }

    public void setTextBound(Bound textBound) {
        this.textBound = textBound;
    }

    /**
     * Returns the stored list itself, so changes made through it affect this object; it is null
     * until setViewItems is called.
     */
    public ArrayList<ViewItem> getViewItems() {
        return viewItems;
    }

    public void setViewItems(ArrayList<ViewItem> viewItems) {
        this.viewItems = viewItems;
    }
}
