// Stand-in for the phone's media store: the songs on the phone, answered to MediaStore.Audio.Media queries by a
// small provider registered for the "media" authority; a song can be added with ContentResolver.insert.
package com.quavidex.host;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import org.robolectric.Robolectric;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaHost extends ContentProvider {

    private static final String[] COLUMNS = {Media._ID, Media.ALBUM_ID, Media.TITLE, Media.DURATION, Media.ARTIST,
            Media.ALBUM, Media.DATA};

    private final List<Object[]> songs = new ArrayList<>(Arrays.asList(
            new Object[]{1L, 1L, "Morning Light", PhoneHost.MEDIA_DURATION, "Lin Yu", "Dawn", "/sdcard/Music/morning_light.mp3"},
            new Object[]{2L, 1L, "Autumn Road", PhoneHost.MEDIA_DURATION, "Lin Yu", "Dawn", "/sdcard/Music/autumn_road.mp3"},
            new Object[]{3L, 2L, "River Song", PhoneHost.MEDIA_DURATION, "Chen Mo", "Water", "/sdcard/Music/river_song.flac"},
            new Object[]{4L, 3L, "Clip", PhoneHost.MEDIA_DURATION, "Chen Mo", "Video", "/sdcard/Movies/clip.mp4"}));

    public static void setUp(Application app) {
        Robolectric.setupContentProvider(MediaHost.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Sorted by title, as the app asks
        final Collator collator = Collator.getInstance();
        // Selection, projection and sortOrder are ignored: every query gets all rows and columns,
        // sorted by title, where the real media provider filters and orders as asked.
        songs.sort((a, b) -> collator.compare(a[2], b[2]));
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (Object[] song : songs) {
            cursor.addRow(song);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = songs.size() + 1;
        songs.add(new Object[]{id, values.get(Media.ALBUM_ID), values.get(Media.TITLE), values.get(Media.DURATION),
                values.get(Media.ARTIST), values.get(Media.ALBUM), values.get(Media.DATA)});
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Delete and update return 0 and change nothing, unlike the real provider.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
