/*
 * Lets the user pick between two and ten audio files from the device list for merging, then hands
 * the picks to MergerEditActivity. The inherited audioList is filled from AudioLoader and shared
 * by reference with MergerFileAdapter, while the picks live in selectedSongs. Each checkbox change
 * goes through onItemChecked, which updates the file's selected flag, selectedSongs, the counter
 * text and the merge button together. Search refills audioList in place and restores check marks
 * from selectedSongs. The record menu item opens TrimEditActivity and forwards its OK result as
 * this activity's own result.
 */
package com.ixralio.ringtonemaker.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatTextView;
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
import com.ixralio.ringtonemaker.media.AudioLoader;
import com.ixralio.ringtonemaker.model.AudioFile;
import com.vidmusic.ringtonemaker.ixralio.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MergerActivity extends AudioListActivity {

    /**
     * Shows how many files are picked, as "N FILES"; onItemChecked rewrites it on each checkbox
     * change.
     */
    private AppCompatTextView addFileText;
    private MergerFileAdapter fileAdapter;
    /**
     * Acts as the merge button: onItemChecked marks it checked and clickable only while two or
     * more files are picked.
     */
    private AppCompatCheckedTextView convertButton;


    /**
     * Files picked so far, in the order they were checked, and that order becomes the starting
     * order on the edit screen. onItemChecked holds it to at most ten entries.
     */
    private ArrayList<AudioFile> selectedSongs = new ArrayList<>();


    /**
     * Opens TrimEditActivity in record mode under request code 1, which onActivityResult handles;
     * if starting it throws, the error is only logged.
     */
    private void startRecord() {
        try {
            Intent intent = new Intent(this, TrimEditActivity.class);
            intent.putExtra("FILE_PATH", "record");
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            Log.e("Ringdroid", "Couldn't start editor");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        // Only request code 1, the recording, is handled: a result other than RESULT_OK is
        // dropped, and an OK result is set as this activity's result with the same data so its
        // caller can read it.
        switch (requestCode) {

            case 1: {
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                setResult(Activity.RESULT_OK, dataIntent);
                break;
            }
            default:
                break;
        }
    }


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_merge);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.select_audio);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        addFileText = findViewById(R.id.add_file);
        convertButton = findViewById(R.id.convert);
        // Sends the picks, in pick order, under the key "SongsSelected", which MergerEditActivity
        // reads back.
        convertButton.setOnClickListener(v -> {
            Intent intent = new Intent(MergerActivity.this, MergerEditActivity.class);
            intent.putParcelableArrayListExtra("SongsSelected", selectedSongs);
            startActivity(intent);
        });
        // Stays not clickable until onItemChecked counts two picks.
        convertButton.setClickable(false);

        // The adapter holds audioList itself, so later in-place changes to audioList show once the
        // adapter is notified.
        fileAdapter = new MergerFileAdapter(this, audioList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(fileAdapter);
        // Files are loaded only when storage permission is already granted; without it the list
        // stays empty and no rows show.
        if (AudioUtils.checkStoragePermission(this, false)) {
            audioList.addAll(AudioLoader.loadAudioFiles(this));
            fileAdapter.setSongs(audioList);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.select_options, menu);

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));

        boolean havePermission = AudioUtils.checkStoragePermission(this, false);

        MenuItem item = menu.findItem(R.id.menu_search);

        // Search is hidden without storage permission, matching the empty list that onCreate
        // leaves in that case.
        if (havePermission) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }

        // Keeps the search field expanded in the toolbar instead of collapsed to an icon, and
        // clearFocus leaves it unfocused when the menu first appears.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.clearFocus();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to SearchView's own handling; filtering already
                // happens on every text change below.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Refills audioList in place instead of swapping in a new list, because the
                // adapter and the activity share this one list. selectedSongs is not touched, so
                // earlier picks stay picked even when their rows are not in the results, and their
                // rows come back checked.
                audioList.clear();
                audioList.addAll(AudioLoader.searchAudioFiles(getApplicationContext(), s));
                // contains relies on AudioFile.equals, so a result row counts as picked when it
                // equals an entry already in selectedSongs.
                for (AudioFile file : audioList) file.selected = selectedSongs.contains(file);
                fileAdapter.setSongs(audioList);
                return false;
            }
        });
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items return true even when the record permission check fails and nothing
        // starts; any other item returns false so the framework handles it.
        switch (item.getItemId()) {
            case R.id.action_about:
                TrimEditActivity.showAboutDialog(this);
                return true;
            case R.id.action_record:
                if (AudioUtils.checkRecordPermission(this)) {
                    startRecord();
                }
                return true;
            default:
                return false;
        }
    }


    /**
     * Binds audioList rows with a checkbox, play button and cover art, and writes each pick
     * straight into the enclosing activity's selectedSongs, counter text and merge button.
     */
    public class MergerFileAdapter extends RecyclerView.Adapter<MergerFileAdapter.MergerFileViewHolder> {

        private List<AudioFile> songs;
        /**
         * Used as the context for toasts, the duration text and AudioPlayerDialog.
         */
        private AudioListActivity activity;

        MergerFileAdapter(AudioListActivity activity, List<AudioFile> audioFiles) {
            this.activity = activity;
            this.songs = audioFiles;
        }

        // At most 10 files can be selected; merging is enabled from two on
        @SuppressLint("SetTextI18n")
        private void onItemChecked(CompoundButton compoundButton, boolean isChecked, int position) {
            // Example of the cap: with ten picked, checking an eleventh row fails the size check
            // and is unchecked again; the nested call finds no equal entry to remove, so the count
            // stays at 10.
            if (isChecked) {
                if (selectedSongs.size() < 10) {
                    selectedSongs.add(songs.get(position));
                    songs.get(position).selected = true;
                } else {
                    // Undoes the check that would go past 10. This setChecked(false) runs the
                    // listener again with isChecked false, which goes through the removal branch
                    // and refreshes the counter.
                    compoundButton.setChecked(false);
                    songs.get(position).selected = false;
                    Toast.makeText(activity, R.string.you_select_10, Toast.LENGTH_SHORT).show();
                }
            } else {
                songs.get(position).selected = false;
                // Removes every entry equal to this row's file under AudioFile.equals, going
                // through the iterator so the list can change while it is walked.
                Iterator<AudioFile> iterator = selectedSongs.iterator();
                while (iterator.hasNext()) {
                    AudioFile selectedSong = iterator.next();
                    if (selectedSong.equals(songs.get(position))) {
                        iterator.remove();
                    }
                }
            }
            addFileText.setText(selectedSongs.size() + " FILES");

            // With one pick the button stays unchecked and not clickable; with two through ten it
            // becomes checked and clickable.
            if (selectedSongs.size() > 1) {
                convertButton.setChecked(true);
                convertButton.setClickable(true);
            } else {
                convertButton.setChecked(false);
                convertButton.setClickable(false);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return songs == null ? 0 : songs.size();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(MergerFileViewHolder myViewHolder, int position) {
            // The description reads the file size, a separator, then the duration, which is
            // divided by 1000 before formatting; for example 185000 becomes 185.
            String size = FileUtils.getSize(songs.get(position).path);
            String totalTime = AudioUtils.formatDuration(activity.getApplicationContext(), songs.get(position).duration / 1000L);
            myViewHolder.descriptionText.setText(size + "｜" + totalTime);
            myViewHolder.titleText.setText(songs.get(position).title);

            // The listener is removed before the check mark is restored; otherwise setChecked on a
            // recycled row would fire the old listener with its old position and add or drop a
            // pick.
            myViewHolder.checkBox.setOnCheckedChangeListener(null);

            if (songs.get(position).selected) {
                myViewHolder.checkBox.setChecked(true);
            } else {
                myViewHolder.checkBox.setChecked(false);
            }

            // position is captured at bind time and used to index songs when the box changes.
            myViewHolder.checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> onItemChecked(compoundButton, isChecked, position));

            // Tapping anywhere in the row flips the checkbox, which runs the same listener and the
            // same ten-file cap.
            myViewHolder.itemView.setOnClickListener(v -> {
                myViewHolder.checkBox.setChecked(!myViewHolder.checkBox.isChecked());
            });

            myViewHolder.playButton.setOnClickListener(v -> {
                new AudioPlayerDialog(activity, songs.get(position)).show();
            });

            // Cover art is looked up from the file's albumId; the same color fills the image while
            // it loads and when loading fails.
            RequestBuilder<Drawable> requestBuilder = Glide.with(getApplicationContext()).load(AudioUtils.getAlbumArtUri(songs.get(position).albumId).toString())
                    .placeholder(R.color.sub_color);
            requestBuilder.error(R.color.sub_color).into(myViewHolder.coverImage);
        }

        /**
         * Replaces the list reference and redraws every row; the activity passes audioList itself,
         * so selected flags set on its entries show on rebind.
         */
        public void setSongs(List<AudioFile> songs) {
            this.songs = songs;
            notifyDataSetChanged();
        }


        @Override

        public MergerFileViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View itemView = inflater.inflate(R.layout.item_file, viewGroup, false);
            return new MergerFileViewHolder(itemView);
        }

        class MergerFileViewHolder extends RecyclerView.ViewHolder {

            private ImageView playButton;
            private ImageView coverImage;
            private TextView titleText;
            private TextView descriptionText;
            private AppCompatCheckBox checkBox;

            MergerFileViewHolder(View view) {
                super(view);
                playButton = view.findViewById(R.id.play_view);
                coverImage = view.findViewById(R.id.cover_view);
                titleText = view.findViewById(R.id.title_view);
                descriptionText = view.findViewById(R.id.description_view);
                checkBox = view.findViewById(R.id.check_box);
            }
        }
    }
}
