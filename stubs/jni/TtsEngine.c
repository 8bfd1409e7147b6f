/*
 * Stand-in for the native speech synthesizer library "TtsEngine" behind
 * com.meltadex.tts.TtsEngine (ivTTS_Create, ivTTS_SetParam, ivTTS_SynthText, ivTTS_Destroy,
 * getPcmStream). It does not speak: it turns GBK text into 16-bit little-endian mono PCM at
 * 16529 Hz (the rate PcmTtsEngine plays), one short tone per character whose pitch follows the
 * character code and the speaker role (param 0x500), and a pause per punctuation mark or space,
 * so the sound's length follows the text. Control tags in square brackets ("[z1]") are skipped
 * and the text ends at its first NUL byte.
 * Return codes: 0 = ok; TTS_ERR_STATE = engine not created; TTS_ERR_PARAM = bad argument;
 * TTS_ERR_RESOURCE = resource folder missing; TTS_ERR_MEMORY = out of memory;
 * TTS_ERR_EMPTY = nothing to say.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define TTS_ERR_STATE 1
#define TTS_ERR_PARAM 2
#define TTS_ERR_RESOURCE 3
#define TTS_ERR_MEMORY 4
#define TTS_ERR_EMPTY 5

#define SAMPLE_RATE 16529
#define TONE_MS 110
#define GAP_MS 20
#define PAUSE_MS 150
#define AMPLITUDE 8000
#define PARAM_LANGUAGE 0x100
#define PARAM_ROLE 0x500
#define MAX_PARAMS 32

static int created = 0;
static int param_ids[MAX_PARAMS];
static int param_values[MAX_PARAMS];
static int param_count = 0;
static short *synth_pcm = NULL;
static size_t synth_samples = 0;

static int get_param(int id, int fallback)
{
	int i;
	for (i = 0; i < param_count; i++) {
		if (param_ids[i] == id)
			return param_values[i];
	}
	return fallback;
}

/* 1 for a punctuation mark or blank (ASCII, or GBK symbol rows 0xA1-0xA9), else 0. */
static int is_pause(unsigned int code, int two_bytes)
{
	if (!two_bytes)
		return !((code >= '0' && code <= '9') || (code >= 'A' && code <= 'Z') ||
			 (code >= 'a' && code <= 'z'));
	return (code >> 8) >= 0xA1 && (code >> 8) <= 0xA9;
}

/* Next character of GBK text from *pos: its code and width, skipping "[...]" tags; 0 at end. */
static int next_char(const unsigned char *text, size_t len, size_t *pos,
		     unsigned int *code, int *two_bytes)
{
	while (*pos < len && text[*pos] != 0) {
		unsigned char c = text[*pos];
		if (c == '[') {
			size_t end = *pos + 1;
			while (end < len && text[end] != 0 && text[end] != ']')
				end++;
			if (end < len && text[end] == ']') {
				*pos = end + 1;
				continue;
			}
		}
		if (c >= 0x81 && *pos + 1 < len && text[*pos + 1] != 0) {
			*code = ((unsigned int)c << 8) | text[*pos + 1];
			*two_bytes = 1;
			*pos += 2;
		} else {
			*code = c;
			*two_bytes = 0;
			*pos += 1;
		}
		return 1;
	}
	return 0;
}

/* Triangle-wave tone with 5 ms fades at both ends. */
static void tone(short *out, size_t n, unsigned int freq)
{
	size_t i, fade = SAMPLE_RATE / 200;
	unsigned int period = SAMPLE_RATE / freq;
	for (i = 0; i < n; i++) {
		unsigned int ph = (unsigned int)(i % period);
		long v = (long)(4 * AMPLITUDE) * (long)ph / (long)period;
		long s;
		if (v < AMPLITUDE)
			s = v;
		else if (v < 3 * AMPLITUDE)
			s = 2 * AMPLITUDE - v;
		else
			s = v - 4 * AMPLITUDE;
		if (i < fade)
			s = s * (long)i / (long)fade;
		else if (n - i < fade)
			s = s * (long)(n - i) / (long)fade;
		out[i] = (short)s;
	}
}

/* Synthesizes text into a new buffer; returns 0 and sets pcm and count, or an error code. */
static int synthesize(const unsigned char *text, size_t len, short **pcm, size_t *count)
{
	size_t pos = 0, total = 0, at = 0;
	unsigned int code;
	int two, chars = 0;
	size_t tone_n = (size_t)SAMPLE_RATE * TONE_MS / 1000;
	size_t gap_n = (size_t)SAMPLE_RATE * GAP_MS / 1000;
	size_t pause_n = (size_t)SAMPLE_RATE * PAUSE_MS / 1000;
	unsigned int base = 180 + (unsigned int)(get_param(PARAM_ROLE, 0) & 0xF) * 15;
	short *out;

	while (next_char(text, len, &pos, &code, &two)) {
		total += is_pause(code, two) ? pause_n : tone_n + gap_n;
		chars++;
	}
	if (chars == 0)
		return TTS_ERR_EMPTY;
	out = (short *)calloc(total, sizeof(short));
	if (out == NULL)
		return TTS_ERR_MEMORY;
	pos = 0;
	while (next_char(text, len, &pos, &code, &two)) {
		if (is_pause(code, two)) {
			at += pause_n;
		} else {
			tone(out + at, tone_n, base + (code % 32) * 12);
			at += tone_n + gap_n;
		}
	}
	*pcm = out;
	*count = total;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_meltadex_tts_TtsEngine_ivTTS_1Create(JNIEnv *env, jclass cls,
		jstring path, jstring config, jstring lic)
{
	const char *p;
	struct stat st;
	int ok;

	(void)cls;
	(void)lic;
	if (path == NULL || config == NULL)
		return TTS_ERR_PARAM;
	p = (*env)->GetStringUTFChars(env, path, NULL);
	if (p == NULL)
		return TTS_ERR_MEMORY;
	ok = stat(p, &st) == 0 && S_ISDIR(st.st_mode);
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (!ok)
		return TTS_ERR_RESOURCE;
	created = 1;
	param_count = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_meltadex_tts_TtsEngine_ivTTS_1SetParam(JNIEnv *env, jclass cls,
		jint id, jint value)
{
	int i;

	(void)env;
	(void)cls;
	if (!created)
		return TTS_ERR_STATE;
	for (i = 0; i < param_count; i++) {
		if (param_ids[i] == id) {
			param_values[i] = value;
			return 0;
		}
	}
	if (param_count == MAX_PARAMS)
		return TTS_ERR_PARAM;
	param_ids[param_count] = id;
	param_values[param_count] = value;
	param_count++;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_meltadex_tts_TtsEngine_ivTTS_1Destroy(JNIEnv *env, jclass cls)
{
	(void)env;
	(void)cls;
	if (!created)
		return TTS_ERR_STATE;
	created = 0;
	param_count = 0;
	free(synth_pcm);
	synth_pcm = NULL;
	synth_samples = 0;
	return 0;
}

/* synthesize() on the bytes of a Java byte[]. */
static int synthesize_array(JNIEnv *env, jbyteArray text, short **pcm, size_t *count)
{
	jsize len = (*env)->GetArrayLength(env, text);
	jbyte *bytes = (*env)->GetByteArrayElements(env, text, NULL);
	int ret;

	if (bytes == NULL)
		return TTS_ERR_MEMORY;
	ret = synthesize((const unsigned char *)bytes, (size_t)len, pcm, count);
	(*env)->ReleaseByteArrayElements(env, text, bytes, JNI_ABORT);
	return ret;
}

/* Synthesizes into the engine's own buffer (kept until the next call or ivTTS_Destroy). */
JNIEXPORT jint JNICALL Java_com_meltadex_tts_TtsEngine_ivTTS_1SynthText(JNIEnv *env, jclass cls,
		jbyteArray text)
{
	short *pcm;
	size_t count;
	int ret;

	(void)cls;
	if (!created)
		return TTS_ERR_STATE;
	if (text == NULL)
		return TTS_ERR_PARAM;
	ret = synthesize_array(env, text, &pcm, &count);
	if (ret != 0)
		return ret;
	free(synth_pcm);
	synth_pcm = pcm;
	synth_samples = count;
	return 0;
}

/* Sets sample.buffer to a new byte[] of 16-bit little-endian PCM; leaves it alone on failure. */
JNIEXPORT jint JNICALL Java_com_meltadex_tts_TtsEngine_getPcmStream(JNIEnv *env, jclass cls,
		jbyteArray text, jobject sample)
{
	short *pcm;
	size_t count, i;
	unsigned char *le;
	jbyteArray out;
	jfieldID fid;
	int ret;

	(void)cls;
	if (!created)
		return TTS_ERR_STATE;
	if (text == NULL || sample == NULL)
		return TTS_ERR_PARAM;
	fid = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, sample), "buffer", "[B");
	if (fid == NULL)
		return TTS_ERR_PARAM;
	ret = synthesize_array(env, text, &pcm, &count);
	if (ret != 0)
		return ret;
	le = (unsigned char *)malloc(count * 2);
	if (le == NULL) {
		free(pcm);
		return TTS_ERR_MEMORY;
	}
	for (i = 0; i < count; i++) {
		le[2 * i] = (unsigned char)(pcm[i] & 0xFF);
		le[2 * i + 1] = (unsigned char)((pcm[i] >> 8) & 0xFF);
	}
	free(pcm);
	out = (*env)->NewByteArray(env, (jsize)(count * 2));
	if (out != NULL)
		(*env)->SetByteArrayRegion(env, out, 0, (jsize)(count * 2), (const jbyte *)le);
	free(le);
	if (out == NULL)
		return TTS_ERR_MEMORY;
	(*env)->SetObjectField(env, sample, fid, out);
	return 0;
}
