/*
 * Turns resources and drawables into bitmaps for the album views.
 */
package com.quavidex.alicsmart.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.quavidex.alicsmart.R;

public class ImageUtils {

    /**
     * The default album image; small gives a quarter-size copy for the mini player.
     */
    public static Bitmap getDefaultBitmap(Context context, boolean small) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // An inSampleSize of 4 divides each side by four, so a 400x400 image decodes to 100x100, a
        // sixteenth of the pixels.
        opts.inSampleSize = small ? 4 : 1;
        return BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_album_normal, opts);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // The drawable must report a positive intrinsic size, because createBitmap rejects zero or
        // negative sizes; a ColorDrawable, for example, reports -1.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Drawing paints inside the drawable's bounds, so they are set to fill the whole bitmap.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
