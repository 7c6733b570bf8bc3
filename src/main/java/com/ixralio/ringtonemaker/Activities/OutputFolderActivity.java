/*
 * Shows the app's output folders as swipeable tabs. onCreate fills a list of FolderItem entries,
 * each pairing a tab title with a numeric type code. FolderPagerAdapter turns each entry into an
 * OutputFolderFragment for that code, and TabLayout takes the tab labels from getPageTitle.
 */
package com.ixralio.ringtonemaker.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixralio.ringtonemaker.model.FolderItem;
import com.vidmusic.ringtonemaker.ixralio.R;

import java.util.ArrayList;

public class OutputFolderActivity extends AppCompatActivity {
    /**
     * The list order is the tab order. It is filled before the adapter is attached because
     * getCount and getItem read it.
     */
    private ArrayList<FolderItem> folders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_output);
        folders.add(new FolderItem("AUDIO CUTTER", 10002));
        folders.add(new FolderItem("AUDIO MERGER", 10003));
        // The code 10006 here matches the one MixEditActivity passes to OutputDirs.getOutputDir,
        // so this tab lines up with mixer output.
        folders.add(new FolderItem("AUDIO MIXER", 10006));
        folders.add(new FolderItem("RECORD AUDIO", 10015));
        folders.add(new FolderItem("VIDEO TO AUDIO", 10005));

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.output_folder);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        FolderPagerAdapter pagerAdapter = new FolderPagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        // Runs after setAdapter, so the tabs are built from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * An inner, non-static class, so it reads the activity's folders list directly.
     */
    public class FolderPagerAdapter extends FragmentPagerAdapter {

        FolderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it has no fragment yet for the position,
            // and each call builds a new fragment for that entry's type.
            return OutputFolderFragment.newInstance(folders.get(position).getType());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return folders.get(position).getTitle();
        }

        @Override
        public int getCount() {
            return folders.size();
        }
    }
}
