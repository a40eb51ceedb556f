/*
 * Exposes a native bitmap filter, taking strength, tint and brightness, from the ISPImaging
 * library.
 */
package jp.co.lanbetor.ispimaging;

import android.graphics.Bitmap;

public class ISPBihada {
    public static native int ISPBihadaFilter(
            Bitmap bitmap,
            int iStrong,
            int tint,
            int bright

    );

    static {
        System.loadLibrary("ISPImaging");
    }
}
