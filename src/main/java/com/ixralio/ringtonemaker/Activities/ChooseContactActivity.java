/*
 * Lets the user pick one contact and stores the audio file passed as the "FILE_PATH" extra as that
 * contact's custom ringtone. onCreate sets up the toolbar and a RecyclerView whose ContactsAdapter
 * shares the contacts list, then loadContacts fills that list from the contacts provider once
 * contact permission is held. Without that permission, loading waits for
 * onRequestPermissionsResult to call it again. The adapter reports a pick through
 * onContactSelected, which writes the ringtone column and closes the screen.
 */
package com.ixralio.ringtonemaker.Activities;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixralio.ringtonemaker.adapter.ContactsAdapter;
import com.ixralio.ringtonemaker.media.AudioLoader;
import com.ixralio.ringtonemaker.media.RingtoneSetter;
import com.ixralio.ringtonemaker.model.AudioFile;
import com.ixralio.ringtonemaker.model.ContactItem;
import com.vidmusic.ringtonemaker.ixralio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's contacts; the one picked gets the audio file at FILE_PATH as its ringtone.
 */
public class ChooseContactActivity extends AppCompatActivity {

    /**
     * The adapter gets this same instance at creation, and loadContacts clears and refills it in
     * place, so a position passed to onContactSelected indexes it directly.
     */
    private final ArrayList<ContactItem> contacts = new ArrayList<>();
    private ContactsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_select);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.choose_contact);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        adapter = new ContactsAdapter(this, contacts);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        loadContacts();
    }

    private void loadContacts() {
        // The gate tests WRITE_CONTACTS; read and write are asked for together, and loading
        // resumes from onRequestPermissionsResult after the user answers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 1);
            return;
        }
        // Cleared first so that a second load, after a permission grant, does not append the same
        // contacts again.
        contacts.clear();
        // Rows arrive sorted by display name, and the projection order makes column 0 the id and
        // column 1 the name read below. try-with-resources closes the cursor, and a null cursor
        // leaves the list empty.
        try (Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                null, null, ContactsContract.Contacts.DISPLAY_NAME)) {
            while (cursor != null && cursor.moveToNext()) {
                contacts.add(new ContactItem(cursor.getLong(0), cursor.getString(1)));
            }
        }
        adapter.setContacts(contacts);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant is read again from the platform, not from grantResults or requestCode, so any
        // permission result reloads once write access is held.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        }
    }

    /**
     * Sets the file as the contact's custom ringtone, by its media store Uri once it is indexed.
     */
    public void onContactSelected(int position) {
        ContactItem contact = contacts.get(position);
        // The path goes to the media store as a LIKE pattern. With no matching row, a file Uri of
        // the path is stored instead of the content Uri built from the row id.
        String path = getIntent().getStringExtra("FILE_PATH");
        List<AudioFile> files = AudioLoader.queryAudioFiles(this, new String[]{path});
        Uri ringtone = files.isEmpty() ? Uri.fromFile(new File(path)) : RingtoneSetter.audioUri(files.get(0).id);
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtone.toString());
        // Appending the contact id to the contacts Uri limits the update to that single contact.
        getContentResolver().update(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.id),
                values, null, null);
        Toast.makeText(this, getString(R.string.x_has_been_set_as_contact_ringtone, contact.name), Toast.LENGTH_SHORT).show();
        finish();
    }
}
