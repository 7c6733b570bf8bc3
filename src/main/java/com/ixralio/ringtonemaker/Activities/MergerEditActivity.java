/*
 * Shows the files picked for merging so the user can reorder them by dragging, remove them and
 * play them, then merges them in the list's order into one mp3 file. The list arrives in the
 * "SongsSelected" intent extra and is stored in selectedSongs, which is the same list object the
 * adapter holds as songs. Because of that, drag moves, dismissals and delete taps all change what
 * will be merged. The merge button asks for a file name through FileNameDialog, then runs
 * AudioMerger, showing progress in a ProgressDialog and the outcome in a toast.
 */
package com.ixralio.ringtonemaker.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ixralio.ringtonemaker.App;
import com.ixralio.ringtonemaker.Ringdroid.AudioUtils;
import com.ixralio.ringtonemaker.dialog.AudioPlayerDialog;
import com.ixralio.ringtonemaker.dialog.FileNameDialog;
import com.ixralio.ringtonemaker.dialog.ProgressDialog;
import com.ixralio.ringtonemaker.media.OutputDirs;
import com.ixralio.ringtonemaker.model.AudioFile;
import com.ixralio.ringtonemaker.task.AudioMerger;
import com.ixralio.ringtonemaker.task.CommandTask;
import com.ixralio.ringtonemaker.touch.DragCallback;
import com.ixralio.ringtonemaker.touch.ItemTouchAdapter;
import com.vidmusic.ringtonemaker.ixralio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MergerEditActivity extends AppCompatActivity {

    private MergerEditAdapter fileAdapter;
    /**
     * Replaced in onCreate by the list from the intent, and from then on the same object as the
     * adapter's songs.
     */
    private ArrayList<AudioFile> selectedSongs = new ArrayList<>();

    /**
     * Built in onCreate around a DragCallback for the adapter; the drag handle calls it to start a
     * drag by hand.
     */
    private ItemTouchHelper touchHelper;
    /**
     * This activity, kept so the adapter can open AudioPlayerDialog with it.
     */
    private Context context;

    /**
     * name is only the suggested file name; nothing is merged until the user saves in the dialog,
     * and cancel does nothing.
     */
    private void mergeAndSave(String name) {

        ProgressDialog progressDialog = new ProgressDialog(this);
        FileNameDialog fileNameDialog = new FileNameDialog(this, name, 10003);

        fileNameDialog.setListener(new FileNameDialog.OnFileNameListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSave(String fileName) {

                final StringBuilder path = new StringBuilder();
                // Example: fileName "song" gives the output folder, a separator and "song.mp3";
                // the extension is always mp3 whatever the inputs are.
                path.append(OutputDirs.getOutputDir(10003)).append(File.separator).append(fileName).append(".").append("mp3");

                // The merger gets selectedSongs as it stands at save time, so the on-screen order
                // after any drags is the merge order.
                AudioMerger audioMerger = new AudioMerger(selectedSongs, path.toString());
                audioMerger.setListener(new CommandTask.TaskListener() {
                    @Override
                    public void onStart() {
                        progressDialog.show();
                    }

                    @Override
                    public void onProgress(String message) {
                        progressDialog.setProgressText(message);
                    }

                    @Override
                    public void onSuccess() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Asks the system to scan the new file so it appears in media listings.
                        FileUtils.notifySystemToScan(path.toString());
                        Toast.makeText(App.getContext(), R.string.common_save_successfully, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(String message) {
                        // Dismissed only if still showing, the same guard as in onSuccess.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(App.getContext(), R.string.common_save_failed, Toast.LENGTH_LONG).show();
                    }
                });
                audioMerger.start();
            }
        });
        fileNameDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge);

        context = this;
        // Reads the list MergerActivity sent; that screen only opens this one once two or more
        // files are picked.
        selectedSongs = getIntent().getParcelableArrayListExtra("SongsSelected");
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title counts the files once, at creation.
        toolbar.setTitle(selectedSongs.size() + " files to be merged");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        TextView addView = findViewById(R.id.add_file);
        addView.setText(R.string.add_files);
        // Goes back to the previous screen so more files can be added there.
        addView.setOnClickListener(v -> {
            onBackPressed();
        });

        CheckedTextView convertView = findViewById(R.id.convert);
        convertView.setText(R.string.merge);
        // Starts checked, unlike the button on the selection screen, since files to merge are
        // already present.
        convertView.setChecked(true);
        convertView.setOnClickListener(v -> {
            // Nothing to merge once every row was removed.
            if (selectedSongs.isEmpty()) return;
            mergeAndSave("AudioMerger_" + selectedSongs.get(0).title);
        });

        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        // The adapter gets selectedSongs itself, so its edits are edits to the merge list.
        fileAdapter = new MergerEditAdapter(selectedSongs);

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(fileAdapter);

        DragCallback callback = new DragCallback(fileAdapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    public class MergerEditAdapter extends RecyclerView.Adapter<MergerEditAdapter.MergerEditViewHolder> implements ItemTouchAdapter {

        private ArrayList<AudioFile> songs;

        MergerEditAdapter(ArrayList<AudioFile> audioFiles) {
            this.songs = audioFiles;
        }

        @Override
        public int getItemCount() {
            return songs == null ? 0 : songs.size();
        }

        /**
         * Called through ItemTouchAdapter; removing from songs also drops the file from
         * selectedSongs, since both are the same list.
         */
        @Override
        public void onItemDismiss(int position) {
            songs.remove(position);
            notifyItemRemoved(position);
        }

        @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
        @Override
        public void onBindViewHolder(MergerEditViewHolder myViewHolder, int position) {
            // Same size, separator and duration text as the selection screen, with duration
            // divided by 1000 before formatting.
            String size = FileUtils.getSize(songs.get(position).path);
            String totalTime = AudioUtils.formatDuration(getApplicationContext(), songs.get(position).duration / 1000L);
            myViewHolder.descriptionText.setText(size + "｜" + totalTime);
            myViewHolder.titleText.setText(songs.get(position).title);

            RequestBuilder<Drawable> requestBuilder = Glide.with(getApplicationContext()).load(AudioUtils.getAlbumArtUri(songs.get(position).albumId).toString())
                    .placeholder(R.color.sub_color);
            requestBuilder.error(R.color.sub_color).into(myViewHolder.coverImage);

            // The row's current position, not the bound one: a swipe above it shifts it without a
            // rebind.
            myViewHolder.deleteButton.setOnClickListener(v -> {
                int current = myViewHolder.getAdapterPosition();
                // selectedSongs is the adapter's list, so this takes the row's file out of the
                // merge.
                selectedSongs.remove(current);
                fileAdapter.notifyItemRemoved(current);
                // Then rebinds all rows so every row's text and listeners match the shortened
                // list.
                fileAdapter.notifyDataSetChanged();
            });

            myViewHolder.playButton.setOnClickListener(v -> {
                // Also reads the current position, so the file that plays is the one now shown in
                // this row.
                new AudioPlayerDialog(context, songs.get(myViewHolder.getAdapterPosition())).show();
            });

            // Touching the handle starts dragging the row
            myViewHolder.dragHandle.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // Returning false leaves the touch unconsumed, so the handle still gets its
                    // normal touch handling.
                    touchHelper.startDrag(myViewHolder);
                }
                return false;
            });
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Swaps the two entries so the list, and with it the merge order, follows the drag.
            Collections.swap(songs, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            // Rebinds every row between the two positions. Example: from 3 to 2 starts at min(3,
            // 2) = 2 and covers |3 - 2| + 1 = 2 rows, rows 2 and 3.
            notifyItemRangeChanged(Math.min(fromPosition, toPosition), Math.abs(fromPosition - toPosition) + 1);
            return true;
        }

        @Override
        public MergerEditViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            // Inflates item_merge_file, which holds the drag handle and delete button that
            // MergerEditViewHolder looks up.
            View itemView = inflater.inflate(R.layout.item_merge_file, viewGroup, false);
            return new MergerEditViewHolder(itemView);
        }

        class MergerEditViewHolder extends RecyclerView.ViewHolder {

            private ImageView playButton;
            private ImageView coverImage;
            private TextView titleText;
            private TextView descriptionText;
            private ImageView dragHandle;
            private ImageView deleteButton;

            public MergerEditViewHolder(View view) {
                super(view);
                playButton = view.findViewById(R.id.play_view);
                coverImage = view.findViewById(R.id.cover_view);
                titleText = view.findViewById(R.id.title_view);
                descriptionText = view.findViewById(R.id.description_view);
                dragHandle = view.findViewById(R.id.drag_view);
                deleteButton = view.findViewById(R.id.delete_view);
            }
        }
    }
}
