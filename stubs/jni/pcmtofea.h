/*
 * Stand-in for the recognizer front end behind com.prilaren.android.pcmtofea (shared by
 * pcm-to-fea-16k-e.c and pcm-to-fea-8k.c, which set FEA_RATE and FEA_FN). The real library turns
 * 16-bit mono PCM into the recognizer's speech features; this one computes plain features: for
 * every 10 ms frame, 4 bytes (log energy, zero crossings, first autocorrelation coefficient,
 * log peak). Handles index a small table; 0 is never a handle.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define FEA_FRAME (FEA_RATE / 100)   /* samples per 10 ms frame */
#define FEA_BYTES 4                  /* feature bytes per frame */
#define FEA_CAP (100 * FEA_BYTES)    /* features held between two getData calls: 1 s */
#define FEA_HANDLES 16

typedef struct {
    int used, started, finished;
    short pending[FEA_FRAME];
    int npending;
    unsigned char out[FEA_CAP];
    int nout;
} FeaState;

static FeaState fea_table[FEA_HANDLES];

static FeaState *fea_get(jint h)
{
    if (h < 1 || h > FEA_HANDLES || !fea_table[h - 1].used)
        return NULL;
    return &fea_table[h - 1];
}

static unsigned char fea_clamp(double v)
{
    if (v < 0) return 0;
    if (v > 255) return 255;
    return (unsigned char)(v + 0.5);
}

/* log2 for v >= 1, the mantissa taken linearly: plain, and no libm needed */
static double fea_log2(double v)
{
    int e = 0;
    while (v >= 2) {
        v /= 2;
        e++;
    }
    return e + (v - 1);
}

static void fea_frame(FeaState *s)
{
    double r0 = 0, r1 = 0;
    int zc = 0, peak = 0, i;
    unsigned char *o = s->out + s->nout;
    for (i = 0; i < FEA_FRAME; i++) {
        int x = s->pending[i];
        r0 += (double)x * x;
        if (i > 0) {
            r1 += (double)x * s->pending[i - 1];
            if ((x >= 0) != (s->pending[i - 1] >= 0)) zc++;
        }
        if (abs(x) > peak) peak = abs(x);
    }
    o[0] = fea_clamp(20 * 0.30103 * fea_log2(r0 / FEA_FRAME + 1));
    o[1] = fea_clamp(zc);
    o[2] = fea_clamp(r0 > 0 ? (r1 / r0 + 1) * 127.5 : 127.5);
    o[3] = fea_clamp(8 * fea_log2(peak + 1));
    s->nout += FEA_BYTES;
    s->npending = 0;
}

JNIEXPORT jint JNICALL FEA_FN(createHandle)(JNIEnv *env, jclass cls)
{
    int i;
    for (i = 0; i < FEA_HANDLES; i++) {
        if (!fea_table[i].used) {
            memset(&fea_table[i], 0, sizeof(FeaState));
            fea_table[i].used = 1;
            return i + 1;
        }
    }
    return 0;
}

JNIEXPORT jint JNICALL FEA_FN(destroyHandle)(JNIEnv *env, jclass cls, jint h)
{
    FeaState *s = fea_get(h);
    if (!s) return -1;
    s->used = 0;
    return 0;
}

JNIEXPORT jint JNICALL FEA_FN(getMaxDataSize)(JNIEnv *env, jclass cls, jint h)
{
    return fea_get(h) ? FEA_CAP : -1;
}

JNIEXPORT jint JNICALL FEA_FN(startWaveToFea)(JNIEnv *env, jclass cls, jint h)
{
    FeaState *s = fea_get(h);
    if (!s) return -1;
    s->started = 1;
    s->finished = 0;
    s->npending = 0;
    s->nout = 0;
    return 0;
}

/* Returns the number of frames made, or -1 (bad state) or -2 (features not fetched, no room). */
JNIEXPORT jint JNICALL FEA_FN(addSample)(JNIEnv *env, jclass cls, jint h, jshortArray pcm)
{
    FeaState *s = fea_get(h);
    jsize n, i;
    jshort *p;
    int frames = 0;
    if (!s || !s->started || s->finished || !pcm) return -1;
    n = (*env)->GetArrayLength(env, pcm);
    if (s->nout + (s->npending + n) / FEA_FRAME * FEA_BYTES > FEA_CAP) return -2;
    p = (*env)->GetShortArrayElements(env, pcm, NULL);
    for (i = 0; i < n; i++) {
        s->pending[s->npending++] = p[i];
        if (s->npending == FEA_FRAME) {
            fea_frame(s);
            frames++;
        }
    }
    (*env)->ReleaseShortArrayElements(env, pcm, p, JNI_ABORT);
    return frames;
}

/* The last part frame is padded with silence; no input is taken afterwards. */
JNIEXPORT void JNICALL FEA_FN(setFinish)(JNIEnv *env, jclass cls, jint h)
{
    FeaState *s = fea_get(h);
    if (!s || !s->started || s->finished) return;
    if (s->npending > 0 && s->nout + FEA_BYTES <= FEA_CAP) {
        memset(s->pending + s->npending, 0, (FEA_FRAME - s->npending) * sizeof(short));
        fea_frame(s);
    }
    s->finished = 1;
}

JNIEXPORT jboolean JNICALL FEA_FN(isFinish)(JNIEnv *env, jclass cls, jint h)
{
    FeaState *s = fea_get(h);
    return (!s || (s->finished && s->nout == 0)) ? JNI_TRUE : JNI_FALSE;
}

/* Hands over the features made since the last call, or null when there are none. */
JNIEXPORT jbyteArray JNICALL FEA_FN(getData)(JNIEnv *env, jclass cls, jint h)
{
    FeaState *s = fea_get(h);
    jbyteArray a;
    if (!s || s->nout == 0) return NULL;
    a = (*env)->NewByteArray(env, s->nout);
    (*env)->SetByteArrayRegion(env, a, 0, s->nout, (const jbyte *)s->out);
    s->nout = 0;
    return a;
}
