/*
 * Lists the device's audio files so the user can pick one to trim. The inherited audioList is
 * filled from AudioLoader only when storage permission is granted, and FileAdapter renders that
 * same list object. Each keystroke in the search box reloads the list from
 * AudioLoader.searchAudioFiles. Tapping a row opens TrimEditActivity with the file path. The play
 * icon previews the file in an AudioPlayerDialog. The record menu item opens TrimEditActivity in
 * record mode for a result and passes a successful result back to this activity's caller.
 */
package com.ixralio.ringtonemaker.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.MenuItemCompat;

import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ixralio.ringtonemaker.Ringdroid.AudioUtils;
import com.ixralio.ringtonemaker.dialog.AudioPlayerDialog;
import com.ixralio.ringtonemaker.model.AudioFile;
import com.ixralio.ringtonemaker.media.AudioLoader;
import com.vidmusic.ringtonemaker.ixralio.R;

import java.util.List;

public class TrimActivity extends AudioListActivity {
    private FileAdapter adapter;

    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        setContentView(R.layout.activity_audio_select);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.select_audio);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // The adapter holds the very same audioList object. Later calls to setItems(audioList)
        // therefore keep that reference and only trigger a refresh.
        adapter = new FileAdapter(this, audioList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
        // Without permission the list stays empty and the search item is hidden in
        // onCreateOptionsMenu.
        if (AudioUtils.checkStoragePermission(this, false)) {
            audioList.addAll(AudioLoader.loadAudioFiles(this));
            adapter.setItems(audioList);
        }
    }

    private void startRecording() {
        try {
            Intent intent = new Intent(TrimActivity.this, TrimEditActivity.class);
            // The literal "record" is passed in place of a file path to start the editor in record
            // mode.
            intent.putExtra("FILE_PATH", "record");
            // Request code 1 is the one onActivityResult handles.
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            Log.e("Ringdroid", "Couldn't start editor");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 1:
                // A cancelled or failed recording forwards nothing.
                if (resultCode != RESULT_OK) {
                    return;
                }
                // Passes the editor's result intent on as this activity's own result. The activity
                // is not finished here, so the caller receives it only when this screen closes.
                setResult(RESULT_OK, intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_options, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        // check permission to show / hide search menu
        boolean havePermission = AudioUtils.checkStoragePermission(this, false);
        MenuItem menuSearch = menu.findItem(R.id.menu_search);
        // Search is offered only when the list could have been loaded.
        if (havePermission) {
            menuSearch.setVisible(true);
        } else {
            menuSearch.setVisible(false);
        }

        // Keeps the field expanded but unfocused, so the keyboard does not open when the menu is
        // built.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                // Each change clears the list and refills it from a fresh search. Returning false
                // leaves the SearchView's default handling in place.
                audioList.clear();
                audioList.addAll(AudioLoader.searchAudioFiles(getApplicationContext(), s));
                adapter.setItems(audioList);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting adds nothing, because the list has already been filtered on every
                // change.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_about:
                TrimEditActivity.showAboutDialog(this);
                return true;
            case R.id.action_record:
                // Recording starts only when the permission check returns true; either way the
                // item counts as handled.
                if (AudioUtils.checkRecordPermission(this)) {
                    startRecording();
                }
                return true;
            default:
                return false;
        }
    }

    public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {
        private AudioListActivity activity;
        private List<AudioFile> items;

        FileAdapter(AudioListActivity activity, List<AudioFile> items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false));
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final FileViewHolder holder, int position) {
            // The size and duration are joined by a full-width vertical bar, and the duration is
            // converted from milliseconds to whole seconds first.
            String size = FileUtils.getSize(items.get(position).path);
            String duration = AudioUtils.formatDuration(activity.getApplicationContext(), items.get(position).duration / 1000L);
            holder.descriptionView.setText(size + "\uff5c" + duration);
            holder.titleView.setText(items.get(position).title);
            holder.playView.setOnClickListener(v -> {
                new AudioPlayerDialog(activity, items.get(position)).show();
            });
            // This reads audioList rather than items. In this class they are the same list,
            // because the adapter is only ever given audioList.
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(activity, TrimEditActivity.class);
                intent.putExtra("FILE_PATH", audioList.get(position).path);
                startActivity(intent);
            });

            // Loads album art by album id through Glide, and shows the sub_color placeholder both
            // while loading and on error.
            Uri uri = AudioUtils.getAlbumArtUri(items.get(position).albumId);
            RequestBuilder<Drawable> builder = Glide.with(activity)
                    .load(uri.toString())
                    .placeholder(R.color.sub_color)
                    .error(R.color.sub_color);
            builder.into(holder.coverView);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return items == null ? 0 : items.size();
        }

        void setItems(List<AudioFile> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        class FileViewHolder extends RecyclerView.ViewHolder {
            private ImageView playView;
            private ImageView coverView;
            private TextView titleView;
            private TextView descriptionView;
            private RelativeLayout checkBoxLayout;

            FileViewHolder(final View itemView) {
                super(itemView);
                playView = itemView.findViewById(R.id.play_view);
                coverView = itemView.findViewById(R.id.cover_view);
                titleView = itemView.findViewById(R.id.title_view);
                descriptionView = itemView.findViewById(R.id.description_view);
                checkBoxLayout = itemView.findViewById(R.id.check_box_layout);
                // Hides the selection box, so rows act as single taps rather than checkable items.
                checkBoxLayout.setVisibility(View.GONE);
            }
        }
    }
}
