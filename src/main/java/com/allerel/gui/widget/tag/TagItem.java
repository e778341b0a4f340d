package com.allerel.gui.widget.tag;

/**
 * A tag of TagView: its id and its text.
 */
public class TagItem {

    private int id;
    private String text;

    public TagItem(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

}
