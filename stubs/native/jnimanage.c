/*
 * Stand-in for the maker's native vision library "jnimanage" (behind
 * com.valdelix.macrochip.sdk.JNIManage): a visual tracker, a panorama stitcher and a hand detector
 * working on I420 frames (Y w*h, then U and V (w/2)*(h/2) each).
 *
 * Rules it follows:
 * - Tracker (setYUVData): boxes are {x, y, w, h} in 1280x720 coordinates. With follow true and a
 *   selection that differs from the last one taken (or none held), the box, scaled to the frame,
 *   is cut into at most 32x32 blocks and the blocks' mean Y values become the template. On later
 *   frames the box is searched within half its size (at least 8 px) around the last position,
 *   first a block apart, then pixel by pixel around the best; the template is never updated. The
 *   found box goes to resultRect. The target counts as lost (return true, selection forgotten)
 *   when the best match's block means differ from the template's by more than LOST_MAD (32) per
 *   pixel on average, or when the selection is smaller than 4x4 frame pixels. With follow false
 *   the selection is forgotten, resultRect is left as is and the result is false.
 * - Stitcher (imageStitchByYUVs): the frames, each width x height, are put side by side, left to
 *   right in list order, into one JPEG of quality 90 (samples written as they are); 1 on success,
 *   0 on an empty list, a short frame, a size JPEG cannot hold or a write error (a partly
 *   written regular file is removed).
 * - Hand detector (detectHand): a U/V sample is skin-toned when 77 <= U <= 127 and
 *   133 <= V <= 173 (a common Cb/Cr skin range). The frame shows a hand (1) when its largest
 *   4-connected skin-toned region covers between 2% and 40% of the chroma plane; otherwise 0.
 */
#include <jni.h>
#include <jpeglib.h>
#include <setjmp.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

static int i420_ok(JNIEnv *env, jbyteArray a, int w, int h) {
    return a && w >= 2 && h >= 2 && (long) w * h <= (1L << 26)
           && (*env)->GetArrayLength(env, a) >= (jsize) ((long) w * h + 2L * (w / 2) * (h / 2));
}

/* ---- tracker ---- */
#define LOST_MAD 32
#define GRID 32
static int sel[4], held;              /* last selection taken (1280x720), whether one is held */
static int fw, fh;                    /* frame size */
static int bx, by, bw, bh;            /* current box in frame pixels */
static int sx, sy, tw, th;            /* block size, template size in blocks */
static uint32_t tpl[GRID * GRID];     /* block sums of the template */
static uint32_t *ii;                  /* integral image of the Y plane, (fw+1)*(fh+1); sums wrap safely */

static int integrate(JNIEnv *env, jbyteArray yuv) {
    size_t W = fw + 1;
    uint32_t *p = realloc(ii, W * (fh + 1) * sizeof *ii);
    unsigned char *row = malloc(fw);
    if (!p || !row) { if (p) ii = p; free(row); return 0; }
    ii = p;
    memset(ii, 0, W * sizeof *ii);
    for (int y = 0; y < fh; y++) {
        (*env)->GetByteArrayRegion(env, yuv, y * fw, fw, (jbyte *) row);
        uint32_t sum = 0, *o = ii + (y + 1) * W;
        o[0] = 0;
        for (int x = 0; x < fw; x++) { sum += row[x]; o[x + 1] = o[x + 1 - W] + sum; }
    }
    free(row);
    return 1;
}

static uint32_t block(int x, int y) {
    size_t W = fw + 1;
    return ii[(y + sy) * W + x + sx] - ii[y * W + x + sx] - ii[(y + sy) * W + x] + ii[y * W + x];
}

/* Mean absolute difference per pixel between the template's block means and those at (x, y). */
static int mad(int x, int y) {
    uint64_t sum = 0;
    for (int j = 0, n = 0; j < th; j++)
        for (int i = 0; i < tw; i++, n++) {
            uint32_t b = block(x + i * sx, y + j * sy);
            sum += b > tpl[n] ? b - tpl[n] : tpl[n] - b;
        }
    return (int) (sum / ((uint64_t) tw * th * sx * sy));
}

/* Tries (x0 + i*stx, y0 + j*sty) for |i*stx|, |j*sty| <= rx, ry; keeps the best in *x, *y, *best. */
static void search(int x0, int y0, int rx, int ry, int stx, int sty, int *x, int *y, int *best) {
    for (int v = y0 - ry / sty * sty; v <= y0 + ry; v += sty)
        for (int u = x0 - rx / stx * stx; u <= x0 + rx; u += stx) {
            if (u < 0 || v < 0 || u + bw > fw || v + bh > fh) continue;
            int m = mad(u, v);
            if (m < *best) { *best = m; *x = u; *y = v; }
        }
}

JNIEXPORT jboolean JNICALL Java_com_valdelix_macrochip_sdk_JNIManage_setYUVData(JNIEnv *env, jclass c,
        jbyteArray yuv, jint w, jint h, jintArray result, jboolean follow, jintArray follow_data) {
    if (!follow) { held = 0; return JNI_FALSE; }
    int f[4];
    if (!i420_ok(env, yuv, w, h) || !follow_data || (*env)->GetArrayLength(env, follow_data) < 4) return JNI_FALSE;
    (*env)->GetIntArrayRegion(env, follow_data, 0, 4, f);
    int fresh = !held || memcmp(f, sel, sizeof sel) || w != fw || h != fh;
    fw = w; fh = h;
    if (!integrate(env, yuv)) return JNI_FALSE;
    int lost;
    if (fresh) {
        memcpy(sel, f, sizeof sel);
        bw = (int) ((long) f[2] * w / 1280); bh = (int) ((long) f[3] * h / 720);
        bx = (int) ((long) f[0] * w / 1280); by = (int) ((long) f[1] * h / 720);
        if (bw > w) bw = w;
        if (bh > h) bh = h;
        bx = bx < 0 ? 0 : bx + bw > w ? w - bw : bx;
        by = by < 0 ? 0 : by + bh > h ? h - bh : by;
        held = bw >= 4 && bh >= 4;
        lost = !held;
        if (held) {
            sx = (bw + GRID - 1) / GRID; sy = (bh + GRID - 1) / GRID;
            tw = bw / sx; th = bh / sy;
            for (int j = 0, n = 0; j < th; j++)
                for (int i = 0; i < tw; i++) tpl[n++] = block(bx + i * sx, by + j * sy);
        }
    } else {
        int r = (bw > bh ? bw : bh) / 2, best = 256, x = bx, y = by;
        if (r < 8) r = 8;
        search(bx, by, r, r, sx, sy, &x, &y, &best);
        search(x, y, sx - 1, sy - 1, 1, 1, &x, &y, &best);
        bx = x; by = y;
        lost = best > LOST_MAD;
        held = !lost;
    }
    if (!lost && result && (*env)->GetArrayLength(env, result) >= 4) {
        jint r[4] = {(jint) ((long) bx * 1280 / w), (jint) ((long) by * 720 / h),
                     (jint) ((long) bw * 1280 / w), (jint) ((long) bh * 720 / h)};
        (*env)->SetIntArrayRegion(env, result, 0, 4, r);
    }
    return lost ? JNI_TRUE : JNI_FALSE;
}

/* ---- stitcher ---- */
struct jerr { struct jpeg_error_mgr mgr; jmp_buf jump; };

static void on_jpeg_error(j_common_ptr cinfo) { longjmp(((struct jerr *) cinfo->err)->jump, 1); }

JNIEXPORT jint JNICALL Java_com_valdelix_macrochip_sdk_JNIManage_imageStitchByYUVs(JNIEnv *env, jclass c,
        jint w, jint h, jobject list, jstring path) {
    if (!list || !path || w < 2 || h < 2) return 0;
    jclass lc = (*env)->FindClass(env, "java/util/List");
    jmethodID size_m = (*env)->GetMethodID(env, lc, "size", "()I");
    jmethodID get_m = (*env)->GetMethodID(env, lc, "get", "(I)Ljava/lang/Object;");
    int n = (*env)->CallIntMethod(env, list, size_m);
    if (n <= 0 || (long) w * n > 65500 || h > 65500) return 0;
    size_t frame = (size_t) w * h + 2 * (size_t) (w / 2) * (h / 2);
    unsigned char *all = malloc(frame * n), *row = malloc((size_t) w * n * 3);
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *out = NULL;
    volatile int written = 0;
    int ok = all && row && p;
    for (int i = 0; ok && i < n; i++) {
        jbyteArray a = (jbyteArray) (*env)->CallObjectMethod(env, list, get_m, i);
        ok = !(*env)->ExceptionCheck(env) && i420_ok(env, a, w, h);
        if (ok) (*env)->GetByteArrayRegion(env, a, 0, (jsize) frame, (jbyte *) all + frame * i);
        if (a) (*env)->DeleteLocalRef(env, a);
    }
    struct jpeg_compress_struct ci;
    struct jerr err;
    ci.err = jpeg_std_error(&err.mgr);
    err.mgr.error_exit = on_jpeg_error;
    jpeg_create_compress(&ci);
    if (ok) out = fopen(p, "wb");
    if (out && setjmp(err.jump) == 0) {
        jpeg_stdio_dest(&ci, out);
        ci.image_width = w * n; ci.image_height = h;
        ci.input_components = 3; ci.in_color_space = JCS_YCbCr;
        jpeg_set_defaults(&ci);
        jpeg_set_quality(&ci, 90, TRUE);
        jpeg_start_compress(&ci, TRUE);
        int cw = w / 2, ch = h / 2;
        while (ci.next_scanline < ci.image_height) {
            int y = ci.next_scanline, cy = y / 2 < ch ? y / 2 : ch - 1;
            unsigned char *o = row;
            for (int i = 0; i < n; i++) {
                const unsigned char *yp = all + frame * i, *u = yp + (size_t) w * h, *v = u + (size_t) cw * ch;
                for (int x = 0; x < w; x++) {
                    int cx = x / 2 < cw ? x / 2 : cw - 1;
                    *o++ = yp[(size_t) y * w + x]; *o++ = u[cy * cw + cx]; *o++ = v[cy * cw + cx];
                }
            }
            JSAMPROW r = row;
            jpeg_write_scanlines(&ci, &r, 1);
        }
        jpeg_finish_compress(&ci);
        written = 1;
    }
    jpeg_destroy_compress(&ci);
    struct stat st;
    int regular = out && fstat(fileno(out), &st) == 0 && S_ISREG(st.st_mode);
    ok = out && fclose(out) == 0 && written;
    if (!ok && regular) remove(p);             /* drop a partial file, never anything else */
    if (p) (*env)->ReleaseStringUTFChars(env, path, p);
    free(all); free(row);
    return ok;
}

/* ---- hand detector ---- */
JNIEXPORT jint JNICALL Java_com_valdelix_macrochip_sdk_JNIManage_detectHand(JNIEnv *env, jclass c,
        jbyteArray yuv, jint w, jint h) {
    if (!i420_ok(env, yuv, w, h)) return 0;
    int cw = w / 2, ch = h / 2, n = cw * ch, largest = 0;
    unsigned char *uv = malloc(2 * (size_t) n), *skin = malloc(n);
    int *stack = malloc(n * sizeof *stack);
    if (!uv || !skin || !stack) { free(uv); free(skin); free(stack); return 0; }
    (*env)->GetByteArrayRegion(env, yuv, w * h, 2 * n, (jbyte *) uv);
    for (int i = 0; i < n; i++)
        skin[i] = uv[i] >= 77 && uv[i] <= 127 && uv[n + i] >= 133 && uv[n + i] <= 173;
    for (int s = 0; s < n; s++) {              /* flood fill; visited samples are cleared */
        if (!skin[s]) continue;
        int top = 0, size = 0;
        stack[top++] = s; skin[s] = 0;
        while (top) {
            int k = stack[--top], x = k % cw;
            size++;
            int nb[4] = {x > 0 ? k - 1 : -1, x < cw - 1 ? k + 1 : -1, k - cw, k + cw < n ? k + cw : -1};
            for (int j = 0; j < 4; j++)
                if (nb[j] >= 0 && skin[nb[j]]) { skin[nb[j]] = 0; stack[top++] = nb[j]; }
        }
        if (size > largest) largest = size;
    }
    free(uv); free(skin); free(stack);
    return largest * 50 >= n && largest * 5 <= n * 2;
}
