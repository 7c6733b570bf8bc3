/*
 * Lists the device's videos so the user can pick one to turn into audio. The activity fills a
 * videos list from AudioUtils.queryVideos, and VideoAdapter renders that same list object. Each
 * search keystroke re-queries with the typed text. The play icon hands the file to an external
 * viewer through this package's FileProvider. Tapping a row opens VideoToAudioEditActivity with
 * the chosen VideoInfo under "VIDEO_INFO".
 */
package com.ixralio.ringtonemaker.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.MenuItemCompat;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ixralio.ringtonemaker.Ringdroid.AudioUtils;
import com.ixralio.ringtonemaker.Views.MusicIndicator;
import com.ixralio.ringtonemaker.model.VideoInfo;
import com.vidmusic.ringtonemaker.ixralio.R;

import java.io.File;
import java.util.ArrayList;

public class VideoToAudioActivity extends AppCompatActivity {

    private VideoAdapter adapter;
    /**
     * Shared with VideoAdapter by reference, so every change is made in place and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<VideoInfo> videos = new ArrayList<>();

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
        adapter = new VideoAdapter(videos);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
        // Runs on every create without a permission check here; only the search item depends on
        // permission.
        loadVideos();
    }

    private void loadVideos() {
        // Passes null as the filter, where search passes the typed text, and appends the results
        // to the list.
        videos.addAll(AudioUtils.queryVideos(this, null));
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_options, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        // check permission to show / hide search menu
        boolean havePermission = AudioUtils.checkStoragePermission(this, false);
        MenuItem menuSearch = menu.findItem(R.id.menu_search);
        if (havePermission) {
            menuSearch.setVisible(true);
        } else {
            menuSearch.setVisible(false);
        }

        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                // Each change replaces the whole list with the new query's results.
                videos.clear();
                videos.addAll(AudioUtils.queryVideos(getApplicationContext(), s));
                adapter.notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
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
            // Consumed without any action on this screen.
            case R.id.action_record:
                return true;
            default:
                return false;
        }
    }

    public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
        /**
         * Shadows the activity's field of the same name, but holds the same list object passed in
         * onCreate.
         */
        private ArrayList<VideoInfo> videos;

        VideoAdapter(ArrayList<VideoInfo> videos) {
            this.videos = videos;
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false));
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final VideoViewHolder holder, int position) {
            String size = FileUtils.getSize(videos.get(position).getPath());
            // Duration is converted from milliseconds to whole seconds before formatting.
            String duration = AudioUtils.formatDuration(getApplicationContext(), videos.get(position).getDuration() / 1000L);
            holder.descriptionView.setText(size + "\uff5c" + duration);
            holder.titleView.setText(videos.get(position).getTitle());
            holder.playView.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // A content Uri of this package's FileProvider, which the player is allowed to read.
                Uri uri = FileProvider.getUriForFile(VideoToAudioActivity.this, getPackageName(), new File(videos.get(position).getPath()));
                intent.setDataAndType(uri, "video/*");
                // Without this grant, the receiving app could not open the content Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            });

            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(VideoToAudioActivity.this, VideoToAudioEditActivity.class);
                // The whole VideoInfo object is passed, so the edit screen gets path, title and
                // duration without re-querying. This works only because VideoInfo can travel as an
                // intent extra.
                intent.putExtra("VIDEO_INFO", VideoToAudioActivity.this.videos.get(position));
                startActivity(intent);
            });

            // A plain file Uri is used here, because Glide reads the file inside this app and
            // needs no grant.
            Uri uri = Uri.fromFile(new File(videos.get(position).getPath()));
            RequestBuilder<Drawable> builder = Glide.with(getApplicationContext())
                    .load(uri).placeholder(R.color.sub_color)
                    .error(R.color.sub_color);
            builder.into(holder.coverView);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return videos == null ? 0 : videos.size();
        }

        public class VideoViewHolder extends RecyclerView.ViewHolder {
            private MusicIndicator indicator;
            private ImageView playView;
            private ImageView coverView;
            private TextView titleView;
            private TextView descriptionView;
            private ImageView moreView;
            private RelativeLayout checkBoxLayout;

            VideoViewHolder(final View itemView) {
                super(itemView);
                indicator = itemView.findViewById(R.id.indicator);
                playView = itemView.findViewById(R.id.play_view);
                coverView = itemView.findViewById(R.id.cover_view);
                titleView = itemView.findViewById(R.id.title_view);
                descriptionView = itemView.findViewById(R.id.description_view);
                moreView = itemView.findViewById(R.id.more_view);
                checkBoxLayout = itemView.findViewById(R.id.check_box_layout);
                // The shared row layout's selection box and indicator are hidden, because this
                // list only needs a cover, title, details and play button.
                checkBoxLayout.setVisibility(View.GONE);
                indicator.setVisibility(View.GONE);
                moreView.setOnClickListener(v -> {
                });
            }
        }
    }
}
