/*
 * Holds a word's id, action and character range in the text, which LinkTextView turns into a span
 * and reports back through LinkAdapter when tapped.
 */
package com.valnedor.sg.eightdayseat.ui.custom;

import java.util.ArrayList;
import java.util.List;

public class Link {
    private List<Integer[]> linkList = new ArrayList<Integer[]>();
    private String word = null;
    private int action = -1;
    private long id = -1;
    /**
     * When false, the word is still styled as a link but taps on it are ignored.
     */
    private boolean clickable = true;

    public Link(long id, String word, int action, int position) {
        this.id = id;
        this.word = word;
        this.action = action;
        // The range end is exclusive and comes from word.length(), so word must not be null;
        // position 4 with the word "seat" gives the range from 4 to 8.
        linkList
                .add(new Integer[]{position, position + word.length()});
    }

    public Link(long id, String word, int action, int position, boolean clickable) {
        this.id = id;
        this.word = word;
        this.action = action;
        linkList
                .add(new Integer[]{position, position + word.length()});
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    public List<Integer[]> getLinkPositions() {
        return linkList;
    }

    public long getId() {
        return id;
    }

    public String getWord() {
        return word;
    }

    public int getAction() {
        return action;
    }

}
