/*
 * Sorts three songs with SongsComparator and checks that titles sharing a first word are ordered
 * by the rest of the title. The Chinese title is expected to sort ahead of both English ones.
 */
package com.quavidex.alicsmart.utils;

import com.quavidex.alicsmart.bean.MusicInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SongsComparatorTest {

    @Test
    public void titlesSharingAFirstWordSortByTheRest() {
        List<MusicInfo> songs = new ArrayList<>();
        for (String title : new String[]{"Love Story", "Love Me", "爱 你"}) {
            // Only the title differs between the songs, so the order depends on titles alone.
            songs.add(new MusicInfo(songs.size(), 1, title, "", 0, "", "", null, null));
        }
        Collections.sort(songs, new SongsComparator());
        List<String> titles = new ArrayList<>();
        for (MusicInfo song : songs) {
            titles.add(song.getTitle());
        }
        assertEquals(Arrays.asList("爱 你", "Love Me", "Love Story"), titles);
    }
}
