/*
 * Stands in for libISPImaging, the native skin filter behind jp.co.lanbetor.ispimaging.ISPBihada,
 * which is not to be had. It filters the Bitmap's pixels in place through the Bitmap's own Java
 * methods (Robolectric has no AndroidBitmap API):
 *   iStrong  smoothing of skin: each pixel takes the mean of the neighbours within 2 * iStrong
 *            that differ little from it, so edges stay; 0 leaves the photo as it is;
 *   bright   brightness level, 3 neutral, each level adds or takes 16 on every channel;
 *   tint     colour level, 3 neutral, each level above makes it warmer (red up, blue down).
 * Returns 0, or -1 with the Java exception pending when the Bitmap can't be read or written.
 */
#include <jni.h>
#include <stdlib.h>

#define SIMILAR 48

static int clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

static int channel(jint p, int shift) { return (p >> shift) & 0xff; }

static void smooth(const jint *src, jint *dst, int w, int h, int radius)
{
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            jint c = src[y * w + x];
            int sum[3] = {0, 0, 0}, n = 0;
            for (int dy = -radius; dy <= radius; dy++) {
                int yy = y + dy;
                if (yy < 0 || yy >= h) continue;
                for (int dx = -radius; dx <= radius; dx++) {
                    int xx = x + dx;
                    if (xx < 0 || xx >= w) continue;
                    jint q = src[yy * w + xx];
                    int diff = abs(channel(q, 16) - channel(c, 16)) + abs(channel(q, 8) - channel(c, 8))
                            + abs(channel(q, 0) - channel(c, 0));
                    if (diff > SIMILAR) continue;
                    sum[0] += channel(q, 16); sum[1] += channel(q, 8); sum[2] += channel(q, 0);
                    n++;
                }
            }
            dst[y * w + x] = (c & (jint)0xff000000) | (sum[0] / n) << 16 | (sum[1] / n) << 8 | sum[2] / n;
        }
    }
}

JNIEXPORT jint JNICALL Java_jp_co_lanbetor_ispimaging_ISPBihada_ISPBihadaFilter(
        JNIEnv *env, jclass clazz, jobject bitmap, jint iStrong, jint tint, jint bright)
{
    (void)clazz;
    if (iStrong <= 0) return 0;
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID getWidth = (*env)->GetMethodID(env, cls, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, cls, "getHeight", "()I");
    jmethodID getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    jmethodID setPixels = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
    if (!getWidth || !getHeight || !getPixels || !setPixels) return -1;
    jint w = (*env)->CallIntMethod(env, bitmap, getWidth);
    jint h = (*env)->CallIntMethod(env, bitmap, getHeight);
    if ((*env)->ExceptionCheck(env)) return -1;
    if (w <= 0 || h <= 0) return 0;

    jintArray array = (*env)->NewIntArray(env, w * h);
    if (!array) return -1;
    (*env)->CallVoidMethod(env, bitmap, getPixels, array, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) return -1;
    jint *src = (*env)->GetIntArrayElements(env, array, NULL);
    jint *dst = malloc(sizeof(jint) * (size_t)w * (size_t)h);
    if (!src || !dst) {
        free(dst);
        if (src) (*env)->ReleaseIntArrayElements(env, array, src, JNI_ABORT);
        return -1;
    }
    smooth(src, dst, w, h, 2 * iStrong);
    int lift = (bright - 3) * 16, warm = (tint - 3) * 8;
    for (jint i = 0; i < w * h; i++) {
        jint p = dst[i];
        src[i] = (p & (jint)0xff000000) | clamp(channel(p, 16) + lift + warm) << 16
                | clamp(channel(p, 8) + lift) << 8 | clamp(channel(p, 0) + lift - warm);
    }
    free(dst);
    (*env)->ReleaseIntArrayElements(env, array, src, 0);
    (*env)->CallVoidMethod(env, bitmap, setPixels, array, 0, w, 0, 0, w, h);
    return (*env)->ExceptionCheck(env) ? -1 : 0;
}
