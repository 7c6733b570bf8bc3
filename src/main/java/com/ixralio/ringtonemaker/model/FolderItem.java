package com.ixralio.ringtonemaker.model;

/**
 * One tab of the output folder screen: its label and the output type code it lists.
 */
public class FolderItem {
    private final String title;
    private final int type;

    public FolderItem(String title, int type) {
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
