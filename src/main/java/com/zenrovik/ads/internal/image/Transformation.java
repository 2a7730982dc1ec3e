/*
 * Maps a downloaded bitmap to the bitmap that is shown, for example by cropping or scaling.
 */
package com.zenrovik.ads.internal.image;

import android.graphics.Bitmap;

public interface Transformation {
    Bitmap transform(Bitmap source);
}
