package com.ixralio.ringtonemaker.model;

/**
 * One device contact: its ContactsContract id and display name.
 */
public class ContactItem {
    public long id;
    public String name;

    public ContactItem(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
