/*
 * Replacement for the maker's editor library (com.dralavo.shareimageview), which no registry
 * serves: the members the app calls, written for it here.
 */
package com.dralavo.shareimageview.model;

/**
 * A background the editor offers: its drawable and the thumbnail shown in the picker.
 */
public class BackgroundItem {

    private final int id;
    private final int resId;
    private final int thumbResId;

    public BackgroundItem(int id, int resId, int thumbResId) {
        this.id = id;
        this.resId = resId;
        this.thumbResId = thumbResId;
    }

    public int getId() {
        return id;
    }

    public int getResId() {
        return resId;
    }

    public int getThumbResId() {
        return thumbResId;
    }
}
