/*
 * Binds a list of ContactItem objects to RecyclerView rows, each showing the contact's name and a
 * one-letter badge coloured by AudioUtils.pickColor. A tap on a row is handed to the owning
 * ChooseContactActivity through onContactSelected, with the adapter position. setContacts swaps in
 * a new list and refreshes every row, and a null list shows no rows.
 */
package com.ixralio.ringtonemaker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixralio.ringtonemaker.Activities.ChooseContactActivity;
import com.ixralio.ringtonemaker.Ringdroid.AudioUtils;
import com.ixralio.ringtonemaker.model.ContactItem;
import com.vidmusic.ringtonemaker.ixralio.R;

import java.util.ArrayList;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder> {

    private ChooseContactActivity activity;
    private ArrayList<ContactItem> contacts;

    public ContactsAdapter(ChooseContactActivity activity, ArrayList<ContactItem> contacts) {
        this.activity = activity;
        this.contacts = contacts;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView attaches the row to the parent itself.
        return new ContactViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_contacts, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ContactViewHolder contactViewHolder, int position) {
        contactViewHolder.nameView.setText(contacts.get(position).name);
        // An empty or null name throws at charAt. The catch keeps the bind going and clears the
        // letter that a recycled view last showed; the badge still gets a colour of its own.
        contactViewHolder.letterView.setBackgroundColor(AudioUtils.pickColor(activity.getApplicationContext()));
        try {
            contactViewHolder.letterView.setText(String.valueOf(contacts.get(position).name.charAt(0)));
        } catch (Exception e) {
            contactViewHolder.letterView.setText("");
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so the list shows nothing rather than throwing.
        return contacts == null ? 0 : contacts.size();
    }

    public void setContacts(ArrayList<ContactItem> contacts) {
        this.contacts = contacts;
        // Every row is rebound because the adapter is not told which items changed.
        notifyDataSetChanged();
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView, letterView;

        public ContactViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.text_view_name);
            letterView = view.findViewById(R.id.one_letter);
            // The holder is its own click listener, so the position is read when the tap happens
            // rather than when the row was bound.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a removal is still
            // pending, and that value is passed on unchanged.
            activity.onContactSelected(getAdapterPosition());
        }
    }
}
