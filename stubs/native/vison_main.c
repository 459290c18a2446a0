/*
 * Stand-in for the camera maker's native library "vison_main" (behind com.valdelix.sdk.VNDK).
 * It cuts the camera's byte stream into frames and decodes H.264/H.265 with libavcodec.
 *
 * Rules it follows:
 * - Stream types (createVideoStream): 0 H.264, 1 H.265, 2 JPEG, 3 YUV (Y plane only), 4 H.264 VGA
 *   (cut like H.264). addVideoStream and add872Stream both append plain bytes.
 * - H.264/H.265 frames are Annex-B access units. A new access unit begins, once the current one
 *   holds a picture (VCL NAL), at an AUD, SPS, PPS, VPS or SEI NAL or at the first slice of the
 *   next picture (first_mb_in_slice 0 / first_slice_segment_in_pic_flag 1), so parameter sets
 *   stay with the picture after them. A frame is handed out only once the next one has begun.
 * - JPEG frames run from SOI (FF D8) to the first EOI (FF D9) after it; bytes before an SOI are
 *   dropped. YUV: every add call carries one whole Y plane and is queued as one frame.
 * - Key frames: getVideoOneFrame(true) drops H.264/H.265 access units without a key picture
 *   (H.264 IDR, type 5; H.265 IRAP, types 16..21) until one is seen after createVideoStream.
 *   While it waits it returns the 5-byte KEY_REQUEST (the app then asks the camera for a key
 *   frame), at most once per second.
 * - With no frame ready, getVideoOneFrame waits up to 20 ms for more data, then returns null.
 * - More than 16 MB of stream without a whole frame, or more than 32 queued chunks, is dropped.
 * - decodeFrame returns tightly packed I420 (Y w*h, U and V (w/2)*(h/2) each) converted from any
 *   8-bit planar, semi-planar or packed YUV or grey format; others give FrameInfo(null, 0, 0).
 *   Samples keep their range (no limited/full range conversion).
 * - Audio is not used by the app: a queue of chunks, returned oldest first.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <libavcodec/avcodec.h>
#include <libavcodec/version.h>
#include <libavutil/pixdesc.h>

static const jbyte KEY_REQUEST[5] = {0x00, 0x00, 0x00, 0x01, 0x27};
enum { T_H264, T_H265, T_JPEG, T_YUV, T_H264_VGA };
#define MAX_BUF (16u << 20)
#define MAX_CHUNKS 32

static int show_log;
#define LOG(...) do { if (show_log) { fprintf(stderr, "vison_main: " __VA_ARGS__); fputc('\n', stderr); } } while (0)

/* A queue of byte chunks (YUV frames, audio). */
typedef struct chunk { struct chunk *next; jsize len; jbyte data[]; } chunk;
typedef struct { chunk *head, *tail; int count; } queue;

static void q_push(queue *q, JNIEnv *env, jbyteArray a, jsize len) {
    chunk *c = malloc(sizeof *c + len);
    if (!c) return;
    c->next = NULL; c->len = len;
    (*env)->GetByteArrayRegion(env, a, 0, len, c->data);
    if (q->tail) q->tail->next = c; else q->head = c;
    q->tail = c;
    if (++q->count > MAX_CHUNKS) { chunk *o = q->head; q->head = o->next; q->count--; free(o); }
}

static chunk *q_pop(queue *q) {
    chunk *c = q->head;
    if (c) { q->head = c->next; if (!q->head) q->tail = NULL; q->count--; }
    return c;
}

static void q_clear(queue *q) { chunk *c; while ((c = q_pop(q))) free(c); }

static jsize clamp_len(JNIEnv *env, jbyteArray a, jint len) {
    if (!a || len <= 0) return 0;
    jsize n = (*env)->GetArrayLength(env, a);
    return len < n ? len : n;
}

/* ---- video stream ---- */
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t more = PTHREAD_COND_INITIALIZER;
static int type = -1;                 /* -1: no stream */
static uint8_t *buf; static size_t len, cap;
static queue yuv_frames;
/* scan state of the frame at the front of buf */
static size_t pos, start; static int begun, has_vcl, has_key;
static int key_seen; static int64_t last_request_ms = INT64_MIN / 2;

static void reset_scan(void) { pos = start = 0; begun = has_vcl = has_key = 0; }

static int64_t now_ms(void) {
    struct timespec t; clock_gettime(CLOCK_MONOTONIC, &t);
    return (int64_t) t.tv_sec * 1000 + t.tv_nsec / 1000000;
}

/* Scans buf for the end of the first H.264/H.265 access unit; returns its end or 0. */
static size_t cut_au(int hevc) {
    size_t i = pos, hdr = hevc ? 2 : 1;
    for (; i + 3 <= len; i++) {
        if (buf[i] || buf[i + 1] || buf[i + 2] != 1) continue;
        if (i + 3 + hdr >= len) break;                  /* header and first slice byte not here yet */
        const uint8_t *n = buf + i + 3;
        size_t sc = (i > 0 && buf[i - 1] == 0) ? i - 1 : i;
        int t = hevc ? (n[0] >> 1) & 0x3f : n[0] & 0x1f;
        int vcl = hevc ? t < 32 : (t >= 1 && t <= 5);
        int key = hevc ? (t >= 16 && t <= 21) : t == 5;
        int first_slice = vcl && (n[hdr] & 0x80);
        int opens = hevc ? ((t >= 32 && t <= 35) || t == 39) : (t >= 6 && t <= 9);
        if (!begun) { begun = 1; start = sc; }
        else if (has_vcl && (opens || first_slice)) return sc;
        has_vcl |= vcl; has_key |= key;
        i += 2;
    }
    pos = i;
    return 0;
}

/* Scans buf for a whole JPEG; returns its end or 0. */
static size_t cut_jpeg(void) {
    size_t i = pos;
    for (; i + 2 <= len; i++) {
        if (buf[i] != 0xFF) continue;
        if (!begun && buf[i + 1] == 0xD8) { begun = 1; start = i; i++; }
        else if (begun && buf[i + 1] == 0xD9) return i + 2;
    }
    pos = i;
    return 0;
}

/* Takes the next whole frame out of the stream, or returns NULL. Caller holds mu. */
static jbyteArray next_frame(JNIEnv *env, int want_key, int *request) {
    *request = 0;
    if (type == T_YUV) {
        chunk *c = q_pop(&yuv_frames);
        if (!c) return NULL;
        jbyteArray a = (*env)->NewByteArray(env, c->len);
        if (a) (*env)->SetByteArrayRegion(env, a, 0, c->len, c->data);
        free(c);
        return a;
    }
    for (;;) {
        size_t end = type == T_JPEG ? cut_jpeg() : type >= 0 ? cut_au(type == T_H265) : 0;
        if (!end) return NULL;
        size_t s = start;
        jbyteArray a = NULL;
        key_seen |= has_key;
        if (type == T_JPEG || !want_key || key_seen) {
            a = (*env)->NewByteArray(env, (jsize) (end - s));
            if (a) (*env)->SetByteArrayRegion(env, a, 0, (jsize) (end - s), (const jbyte *) buf + s);
        }
        memmove(buf, buf + end, len - end);
        len -= end;
        reset_scan();
        if (a) return a;
        int64_t t = now_ms();
        if (t - last_request_ms >= 1000) { last_request_ms = t; *request = 1; return NULL; }
    }
}

static void release_stream(void) {
    free(buf); buf = NULL; len = cap = 0;
    q_clear(&yuv_frames);
    reset_scan();
    type = -1;
}

static void add_stream(JNIEnv *env, jbyteArray data, jint n_in) {
    jsize n = clamp_len(env, data, n_in);
    if (!n) return;
    pthread_mutex_lock(&mu);
    if (type == T_YUV) {
        q_push(&yuv_frames, env, data, n);
    } else if (type >= 0) {
        if (len + n > MAX_BUF) { len = 0; reset_scan(); LOG("no frame in %u bytes, dropped", MAX_BUF); }
        if (len + n > cap) {
            size_t c = cap ? cap : 65536;
            while (c < len + n) c *= 2;
            uint8_t *b = realloc(buf, c);
            if (!b) { pthread_mutex_unlock(&mu); return; }
            buf = b; cap = c;
        }
        (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) buf + len);
        len += n;
    }
    pthread_cond_broadcast(&more);
    pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL Java_com_valdelix_sdk_VNDK_setShowLog(JNIEnv *env, jclass c, jboolean on) {
    show_log = on;
}

JNIEXPORT jstring JNICALL Java_com_valdelix_sdk_VNDK_getVersion(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, "vison_main stand-in 1.0 (libavcodec " LIBAVCODEC_IDENT ")");
}

JNIEXPORT void JNICALL Java_com_valdelix_sdk_VNDK_createVideoStream(JNIEnv *env, jclass c, jint codec) {
    pthread_mutex_lock(&mu);
    release_stream();
    type = codec >= T_H264 && codec <= T_H264_VGA ? codec : -1;
    if (type == T_H264_VGA) type = T_H264;
    key_seen = 0;
    last_request_ms = INT64_MIN / 2;
    LOG("video stream type %d", (int) codec);
    pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL Java_com_valdelix_sdk_VNDK_add872Stream(JNIEnv *env, jclass c, jbyteArray d, jint n) {
    add_stream(env, d, n);
}

JNIEXPORT void JNICALL Java_com_valdelix_sdk_VNDK_addVideoStream(JNIEnv *env, jclass c, jbyteArray d, jint n) {
    add_stream(env, d, n);
}

JNIEXPORT jbyteArray JNICALL Java_com_valdelix_sdk_VNDK_getVideoOneFrame(JNIEnv *env, jclass c, jboolean want_key) {
    int request, waited = 0;
    jbyteArray a;
    pthread_mutex_lock(&mu);
    while (!(a = next_frame(env, want_key, &request)) && !request && !waited) {
        struct timespec t;
        clock_gettime(CLOCK_REALTIME, &t);
        t.tv_nsec += 20 * 1000000;
        if (t.tv_nsec >= 1000000000) { t.tv_sec++; t.tv_nsec -= 1000000000; }
        pthread_cond_timedwait(&more, &mu, &t);
        waited = 1;
    }
    pthread_mutex_unlock(&mu);
    if (request) {
        LOG("waiting for a key frame");
        if ((a = (*env)->NewByteArray(env, sizeof KEY_REQUEST)))
            (*env)->SetByteArrayRegion(env, a, 0, sizeof KEY_REQUEST, KEY_REQUEST);
    }
    return a;
}

JNIEXPORT void JNICALL Java_com_valdelix_sdk_VNDK_releaseVideoStream(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&mu);
    release_stream();
    pthread_cond_broadcast(&more);
    pthread_mutex_unlock(&mu);
}

/* ---- audio (unused by the app) ---- */
static pthread_mutex_t audio_mu = PTHREAD_MUTEX_INITIALIZER;
static queue audio;

JNIEXPORT void JNICALL Java_com_valdelix_sdk_VNDK_createAudioStream(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&audio_mu); q_clear(&audio); pthread_mutex_unlock(&audio_mu);
}

JNIEXPORT void JNICALL Java_com_valdelix_sdk_VNDK_addAudioStream(JNIEnv *env, jclass c, jbyteArray d, jint n) {
    jsize k = clamp_len(env, d, n);
    if (!k) return;
    pthread_mutex_lock(&audio_mu); q_push(&audio, env, d, k); pthread_mutex_unlock(&audio_mu);
}

JNIEXPORT jbyteArray JNICALL Java_com_valdelix_sdk_VNDK_getAudioOneFrame(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&audio_mu);
    chunk *k = q_pop(&audio);
    pthread_mutex_unlock(&audio_mu);
    if (!k) return NULL;
    jbyteArray a = (*env)->NewByteArray(env, k->len);
    if (a) (*env)->SetByteArrayRegion(env, a, 0, k->len, k->data);
    free(k);
    return a;
}

JNIEXPORT void JNICALL Java_com_valdelix_sdk_VNDK_releaseAudioStream(JNIEnv *env, jclass c) {
    Java_com_valdelix_sdk_VNDK_createAudioStream(env, c);
}

/* ---- decoder ---- */
static pthread_mutex_t dec_mu = PTHREAD_MUTEX_INITIALIZER;
static AVCodecContext *dec;
static AVPacket *pkt;
static AVFrame *got, *tmp;

static void close_decoder(void) {
    avcodec_free_context(&dec);
    av_packet_free(&pkt);
    av_frame_free(&got);
    av_frame_free(&tmp);
}

static uint8_t sample(const AVFrame *f, const AVComponentDescriptor *k, int x, int y) {
    return f->data[k->plane][(ptrdiff_t) y * f->linesize[k->plane] + k->offset + x * k->step];
}

/* Writes frame f as I420 into out; returns 0 for pixel formats it cannot read. */
static int to_i420(const AVFrame *f, uint8_t *out) {
    const AVPixFmtDescriptor *d = av_pix_fmt_desc_get(f->format);
    if (!d || d->flags & (AV_PIX_FMT_FLAG_RGB | AV_PIX_FMT_FLAG_PAL | AV_PIX_FMT_FLAG_HWACCEL
                          | AV_PIX_FMT_FLAG_BITSTREAM | AV_PIX_FMT_FLAG_FLOAT | AV_PIX_FMT_FLAG_BAYER))
        return 0;
    int grey = d->nb_components < 3, w = f->width, h = f->height, cw = w / 2, ch = h / 2;
    for (int c = 0; c < (grey ? 1 : 3); c++)
        if (d->comp[c].depth != 8) return 0;
    const AVComponentDescriptor *k = &d->comp[0];
    for (int y = 0; y < h; y++) {
        uint8_t *o = out + (size_t) y * w;
        if (k->step == 1) memcpy(o, f->data[k->plane] + (ptrdiff_t) y * f->linesize[k->plane] + k->offset, w);
        else for (int x = 0; x < w; x++) o[x] = sample(f, k, x, y);
    }
    for (int c = 1; c <= 2; c++) {
        uint8_t *o = out + (size_t) w * h + (size_t) (c - 1) * cw * ch;
        for (int y = 0; y < ch; y++)
            for (int x = 0; x < cw; x++)
                *o++ = grey ? 128 : sample(f, &d->comp[c], (2 * x) >> d->log2_chroma_w, (2 * y) >> d->log2_chroma_h);
    }
    return 1;
}

JNIEXPORT jboolean JNICALL Java_com_valdelix_sdk_VNDK_initDecode(JNIEnv *env, jclass c, jint kind) {
    pthread_mutex_lock(&dec_mu);
    close_decoder();
    const AVCodec *codec = kind == 0 ? avcodec_find_decoder(AV_CODEC_ID_H264)
                         : kind == 1 ? avcodec_find_decoder(AV_CODEC_ID_HEVC) : NULL;
    int ok = codec && (dec = avcodec_alloc_context3(codec)) && (pkt = av_packet_alloc())
             && (got = av_frame_alloc()) && (tmp = av_frame_alloc());
    ok = ok && avcodec_open2(dec, codec, NULL) == 0;
    if (!ok) close_decoder();
    LOG("decoder %d %s", (int) kind, ok ? "open" : "failed");
    pthread_mutex_unlock(&dec_mu);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jobject JNICALL Java_com_valdelix_sdk_VNDK_decodeFrame(JNIEnv *env, jclass c, jbyteArray data) {
    jclass info = (*env)->FindClass(env, "com/valdelix/sdk/Define$FrameInfo");
    if (!info) return NULL;
    jmethodID ctor = (*env)->GetMethodID(env, info, "<init>", "([BII)V");
    if (!ctor) return NULL;
    jbyteArray pic = NULL;
    int w = 0, h = 0;
    jsize n = data ? (*env)->GetArrayLength(env, data) : 0;
    pthread_mutex_lock(&dec_mu);
    if (dec && n > 0 && av_new_packet(pkt, n) == 0) {
        (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) pkt->data);
        int have = 0;
        if (avcodec_send_packet(dec, pkt) == 0)
            while (avcodec_receive_frame(dec, tmp) == 0) { av_frame_unref(got); av_frame_move_ref(got, tmp); have = 1; }
        av_packet_unref(pkt);
        size_t size = (size_t) got->width * got->height + 2 * (size_t) (got->width / 2) * (got->height / 2);
        uint8_t *out = have ? malloc(size) : NULL;
        if (out && to_i420(got, out) && (pic = (*env)->NewByteArray(env, (jsize) size))) {
            (*env)->SetByteArrayRegion(env, pic, 0, (jsize) size, (jbyte *) out);
            w = got->width; h = got->height;
        } else if (have) {
            LOG("no I420 for pixel format %d", got->format);
        }
        free(out);
        av_frame_unref(got);
    }
    pthread_mutex_unlock(&dec_mu);
    return (*env)->NewObject(env, info, ctor, pic, w, h);
}

JNIEXPORT void JNICALL Java_com_valdelix_sdk_VNDK_releaseDecode(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&dec_mu);
    close_decoder();
    pthread_mutex_unlock(&dec_mu);
}
