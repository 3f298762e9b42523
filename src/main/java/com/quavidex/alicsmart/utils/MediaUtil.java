package com.quavidex.alicsmart.utils;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;

import java.io.InputStream;

/**
 * Media volume, local album art and the blurred player background.
 */
public class MediaUtil {

    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    /**
     * The music-stream volume on a 0..100 scale, rounded so a step survives the way back.
     */
    public static int getLocalVolume(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Float math before rounding: volume 7 of 15 is 46.67, reported as 47.
        return Math.round(am.getStreamVolume(AudioManager.STREAM_MUSIC) * 100f
                / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * The album's art from the media store, else the art embedded in the song; null if neither.
     */
    public static Bitmap getArtwork(Context context, long songId, long albumId) {
        Uri[] uris = {ContentUris.withAppendedId(ALBUM_ART, albumId),
                Uri.parse("content://media/external/audio/media/" + songId + "/albumart")};
        for (Uri uri : uris) {
            // Each stream is closed. A missing or undecodable image moves on to the next uri.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    return bitmap;
                }
            } catch (Exception e) {
                // no art at this uri
            }
        }
        return null;
    }

    /**
     * Shrinks the bitmap, box-blurs it and sets it as the view's background.
     */
    public static void blur(Context context, Bitmap bitmap, View view) {
        // A 1/8 copy keeps the blur cheap; max(1, …) stops a tiny bitmap scaling to zero size,
        // which createScaledBitmap rejects.
        int w = Math.max(1, bitmap.getWidth() / 8);
        int h = Math.max(1, bitmap.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        int[] src = new int[w * h];
        int[] dst = new int[w * h];
        small.getPixels(src, 0, w, 0, 0, w, h);
        // The window is up to 7×7. It is cut at the edges, and dividing by n keeps edge pixels at
        // full brightness.
        int r = 3;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, red = 0, green = 0, blue = 0, n = 0;
                for (int dy = Math.max(0, y - r); dy <= Math.min(h - 1, y + r); dy++) {
                    for (int dx = Math.max(0, x - r); dx <= Math.min(w - 1, x + r); dx++) {
                        int p = src[dy * w + dx];
                        // Unsigned shift, so alpha 0xff reads as 255 rather than −1.
                        a += p >>> 24;
                        red += (p >> 16) & 0xff;
                        green += (p >> 8) & 0xff;
                        blue += p & 0xff;
                        n++;
                    }
                }
                dst[y * w + x] = (a / n) << 24 | (red / n) << 16 | (green / n) << 8 | blue / n;
            }
        }
        Bitmap blurred = Bitmap.createBitmap(dst, w, h, Bitmap.Config.ARGB_8888);
        view.setBackground(new BitmapDrawable(context.getResources(), blurred));
    }
}
