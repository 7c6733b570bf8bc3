/*
 * Immutable value for one video, carried between screens as a Parcelable.
 */
package com.ixralio.ringtonemaker.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video row of the media store, sent to the converter as "VIDEO_INFO".
 */
public class VideoInfo implements Parcelable {
    private final String title;
    private final String path;
    /** Length in milliseconds. */
    private final long duration;

    public VideoInfo(String title, String path, long duration) {
        this.title = title;
        this.path = path;
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Title, path and duration are written in the order the Creator reads them back. Changing one
     * order without the other mixes up the fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(path);
        dest.writeLong(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads follow the write order
            // exactly.
            return new VideoInfo(in.readString(), in.readString(), in.readLong());
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
