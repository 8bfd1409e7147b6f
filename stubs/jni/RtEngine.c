/*
 * Stand-in for the native traffic library libRtEngine (System.loadLibrary("RtEngine")), loaded by
 * both com.autonavi.xmgd.realtraffic46.RtEngine (UDP datagrams) and
 * com.autonavi.xmgd.realtraffic50.RtEngine (HTTP urls), each with its own state. It packs the logon
 * and data requests and parses the answers of the traffic stand-in server
 * (stubs/java/stubserver/TrafficServer.java) in the plain text format that file describes, and
 * hands the events of the last answer back as EventContentEx_RT objects.
 *
 * Requests (values percent-encoded):
 *   46 logon   "LOGON provider=P&user=U&sid=S&pwd=W"
 *   46 data    "DATA session=T&city=C"
 *   46 re-get  "REGET session=T&city=C&groups=I,J"       (groups still missing)
 *   50 logon   "/rt/logon?provider=P&user=U&sid=S&pwd=W"  (NUL-terminated url path)
 *   50 data    "/rt/data?session=T&city=C&mode=M"
 * Answers (lines ending in '\n'):
 *   "LOGON OK <session>" | "LOGON FAIL <code>"
 *   46 datagram "GROUP <i> <n> <city>" then event lines (group i of n, 1-based)
 *   50 body     "DATA <city> <mode> <count>" then count event lines
 *   either      "DATA FAIL <code>"
 *   event line  "EVENT <locationID> <direction> <distance> <eventID> <startEIflag> <endEIflag>
 *                <lasttime> <suggestdiv> <detail>"   (detail: GBK text up to the line end)
 * In mode 1 (incremental) an event line replaces the kept event with the same location and
 * direction, and eventID 0 removes it.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_EVENTS 512
#define MAX_DETAIL 128
#define MAX_GROUPS 64

typedef struct {
	int loc, dir, dist, id, start, end, last, sugg;
	int dlen;
	char detail[MAX_DETAIL];
} Event;

typedef struct {
	char session[64];
	int city;
	int errcode;
	int count;
	Event events[MAX_EVENTS];
	int changed;
	int gexpected;
	int gcount;
	char *group[MAX_GROUPS + 1];
	int glen[MAX_GROUPS + 1];
} State;

static State st46, st50;

static void groups_clear(State *s)
{
	int i;
	for (i = 0; i <= MAX_GROUPS; i++) {
		free(s->group[i]);
		s->group[i] = NULL;
		s->glen[i] = 0;
	}
	s->gexpected = 0;
	s->gcount = 0;
}

static void state_reset(State *s)
{
	groups_clear(s);
	memset(s, 0, sizeof(*s));
}

/* Copies a Java byte[] (or len bytes of it) into a NUL-terminated C buffer. */
static char *copy_in(JNIEnv *env, jbyteArray arr, jint len)
{
	jsize n;
	char *buf;
	if (arr == NULL)
		return NULL;
	n = (*env)->GetArrayLength(env, arr);
	if (len < 0 || len > n)
		len = n;
	buf = malloc(len + 1);
	(*env)->GetByteArrayRegion(env, arr, 0, len, (jbyte *)buf);
	buf[len] = 0;
	return buf;
}

/* Appends s to out (capacity cap) percent-encoded; returns the new length or -1 when full. */
static int put_enc(char *out, int pos, int cap, const unsigned char *s, int n)
{
	static const char hex[] = "0123456789ABCDEF";
	int i;
	for (i = 0; i < n && pos >= 0; i++) {
		unsigned char c = s[i];
		if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
				|| c == '-' || c == '_' || c == '.') {
			if (pos + 1 >= cap)
				return -1;
			out[pos++] = c;
		} else {
			if (pos + 3 >= cap)
				return -1;
			out[pos++] = '%';
			out[pos++] = hex[c >> 4];
			out[pos++] = hex[c & 15];
		}
	}
	if (pos >= 0)
		out[pos] = 0;
	return pos;
}

static int put_str(char *out, int pos, int cap, const char *s)
{
	int n = strlen(s);
	if (pos < 0 || pos + n >= cap)
		return -1;
	memcpy(out + pos, s, n + 1);
	return pos + n;
}

static int put_field(JNIEnv *env, jobject obj, const char *name, char *out, int pos, int cap)
{
	jfieldID fid = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "[B");
	jbyteArray arr = (jbyteArray)(*env)->GetObjectField(env, obj, fid);
	char *v = copy_in(env, arr, -1);
	if (v != NULL) {
		pos = put_enc(out, pos, cap, (unsigned char *)v, (*env)->GetArrayLength(env, arr));
		free(v);
	}
	return pos;
}

/* Builds "<head>provider=P&user=U&sid=S&pwd=W" from an RT_Logon. */
static int comb_logon(JNIEnv *env, jobject logon, const char *head, char *out, int cap)
{
	int pos = put_str(out, 0, cap, head);
	pos = put_str(out, pos, cap, "provider=");
	pos = put_field(env, logon, "szProvider", out, pos, cap);
	pos = put_str(out, pos, cap, "&user=");
	pos = put_field(env, logon, "szUserID", out, pos, cap);
	pos = put_str(out, pos, cap, "&sid=");
	pos = put_field(env, logon, "szSID", out, pos, cap);
	pos = put_str(out, pos, cap, "&pwd=");
	pos = put_field(env, logon, "szPwd", out, pos, cap);
	return pos;
}

/* Writes len bytes of text into a Java byte[]; with nul, a terminating NUL too. */
static int copy_out(JNIEnv *env, jbyteArray arr, const char *text, int len, int nul)
{
	if (arr == NULL || len < 0 || len + nul > (*env)->GetArrayLength(env, arr))
		return 0;
	(*env)->SetByteArrayRegion(env, arr, 0, len + nul, (const jbyte *)text);
	return 1;
}

static int logon_parse(State *s, JNIEnv *env, jbyteArray data, jint len)
{
	char *buf = copy_in(env, data, len);
	char session[64];
	int code;
	int ok = 0;
	if (buf == NULL)
		return 0;
	if (sscanf(buf, "LOGON OK %63s", session) == 1) {
		strcpy(s->session, session);
		s->errcode = 0;
		ok = 1;
	} else if (sscanf(buf, "LOGON FAIL %d", &code) == 1) {
		s->errcode = code;
	} else {
		s->errcode = -1;
	}
	free(buf);
	return ok;
}

static Event *find_event(State *s, int loc, int dir)
{
	int i;
	for (i = 0; i < s->count; i++)
		if (s->events[i].loc == loc && s->events[i].dir == dir)
			return &s->events[i];
	return NULL;
}

/*
 * Reads the event lines of text (up to end); merge keeps the events already held, replacing those
 * of the same location and direction and removing those with eventID 0. Returns the number of
 * event lines, or -1 for a malformed line.
 */
static int parse_events(State *s, const char *text, const char *end, int merge)
{
	int lines = 0;
	while (text < end) {
		const char *eol = memchr(text, '\n', end - text);
		Event e;
		int used = 0;
		if (eol == NULL)
			eol = end;
		if (eol > text && eol[-1] == '\r')
			eol--;
		if (eol > text) {
			char line[512];
			int n = eol - text;
			Event *old;
			if (n >= (int)sizeof(line))
				return -1;
			memcpy(line, text, n);
			line[n] = 0;
			memset(&e, 0, sizeof(e));
			if (sscanf(line, "EVENT %d %d %d %d %d %d %d %d %n", &e.loc, &e.dir, &e.dist, &e.id,
					&e.start, &e.end, &e.last, &e.sugg, &used) < 8 || used == 0)
				return -1;
			e.dlen = n - used;
			if (e.dlen > MAX_DETAIL)
				e.dlen = MAX_DETAIL;
			memcpy(e.detail, line + used, e.dlen);
			old = merge ? find_event(s, e.loc, e.dir) : NULL;
			if (old != NULL && e.id == 0)
				*old = s->events[--s->count];
			else if (old != NULL)
				*old = e;
			else if (e.id != 0 && s->count < MAX_EVENTS)
				s->events[s->count++] = e;
			lines++;
		}
		text = eol;
		while (text < end && (*text == '\r' || *text == '\n'))
			text++;
	}
	return lines;
}

static void set_int(JNIEnv *env, jclass cls, jobject o, const char *name, int v)
{
	(*env)->SetIntField(env, o, (*env)->GetFieldID(env, cls, name, "I"), v);
}

/* Sets wrapper.eventContents to the kept events (null when allowEmpty is 0 and none are kept). */
static void get_road_info(State *s, JNIEnv *env, jobject wrapper, const char *elemClass,
		const char *elemSig, int allowEmpty)
{
	jclass wcls = (*env)->GetObjectClass(env, wrapper);
	jfieldID fid = (*env)->GetFieldID(env, wcls, "eventContents", elemSig);
	jclass ecls = (*env)->FindClass(env, elemClass);
	jmethodID ctor = (*env)->GetMethodID(env, ecls, "<init>", "()V");
	jobjectArray arr = NULL;
	int i;
	if (s->count > 0 || allowEmpty) {
		arr = (*env)->NewObjectArray(env, s->count, ecls, NULL);
		for (i = 0; i < s->count; i++) {
			Event *e = &s->events[i];
			jobject o = (*env)->NewObject(env, ecls, ctor);
			jbyteArray d = (*env)->NewByteArray(env, e->dlen);
			(*env)->SetByteArrayRegion(env, d, 0, e->dlen, (const jbyte *)e->detail);
			set_int(env, ecls, o, "distance", e->dist);
			set_int(env, ecls, o, "direction", e->dir);
			set_int(env, ecls, o, "endEIflag", e->end);
			set_int(env, ecls, o, "eventBitLength", e->dlen * 8);
			set_int(env, ecls, o, "eventID", e->id);
			set_int(env, ecls, o, "lasttime", e->last);
			set_int(env, ecls, o, "locationID", e->loc);
			set_int(env, ecls, o, "startEIflag", e->start);
			set_int(env, ecls, o, "suggestdiv", e->sugg);
			(*env)->SetObjectField(env, o, (*env)->GetFieldID(env, ecls, "enventDetail", "[B"), d);
			(*env)->SetObjectArrayElement(env, arr, i, o);
			(*env)->DeleteLocalRef(env, o);
			(*env)->DeleteLocalRef(env, d);
		}
	}
	(*env)->SetObjectField(env, wrapper, fid, arr);
}

/* ---------------- realtraffic46: UDP datagrams ---------------- */

#define RT46(name) Java_com_autonavi_xmgd_realtraffic46_RtEngine_##name

JNIEXPORT void JNICALL RT46(RT_1Parse_1Init)(JNIEnv *env, jclass c)
{
	state_reset(&st46);
}

JNIEXPORT void JNICALL RT46(RT_1Parse_1Release)(JNIEnv *env, jclass c)
{
	state_reset(&st46);
}

JNIEXPORT jint JNICALL RT46(Rt_1Setup_1CityCode)(JNIEnv *env, jclass c, jint city)
{
	st46.city = city;
	return 1;
}

static jint out_datagram(JNIEnv *env, const char *text, int len, jbyteArray out, jintArray outLen)
{
	jint n = len;
	if (len < 0 || !copy_out(env, out, text, len, 0))
		return 0;
	(*env)->SetIntArrayRegion(env, outLen, 0, 1, &n);
	return 1;
}

JNIEXPORT jint JNICALL RT46(RT_1Logon_1CombStr)(JNIEnv *env, jclass c, jobject logon,
		jbyteArray out, jintArray outLen)
{
	char buf[1024];
	int len = comb_logon(env, logon, "LOGON ", buf, sizeof(buf));
	return out_datagram(env, buf, len, out, outLen);
}

JNIEXPORT jint JNICALL RT46(RT_1Logon_1Parse)(JNIEnv *env, jclass c, jbyteArray data, jint len)
{
	return logon_parse(&st46, env, data, len);
}

JNIEXPORT jint JNICALL RT46(RT_1GetErrorCode)(JNIEnv *env, jclass c)
{
	return st46.errcode;
}

JNIEXPORT jint JNICALL RT46(RT_1GetRTData_1CombStr)(JNIEnv *env, jclass c, jbyteArray out,
		jintArray outLen)
{
	char buf[1024];
	int len = snprintf(buf, sizeof(buf), "DATA session=%s&city=%d", st46.session, st46.city);
	return out_datagram(env, buf, len, out, outLen);
}

JNIEXPORT jint JNICALL RT46(RT_1ReGetRTData_1CombStr)(JNIEnv *env, jclass c, jbyteArray out,
		jintArray outLen)
{
	char buf[1024];
	int len = snprintf(buf, sizeof(buf), "REGET session=%s&city=%d&groups=", st46.session,
			st46.city);
	int i, first = 1;
	for (i = 1; i <= st46.gexpected; i++) {
		if (st46.group[i] == NULL) {
			len += snprintf(buf + len, sizeof(buf) - len, first ? "%d" : ",%d", i);
			first = 0;
		}
	}
	return out_datagram(env, buf, len, out, outLen);
}

JNIEXPORT void JNICALL RT46(RT_1DataGroup_1DeleteAll)(JNIEnv *env, jclass c)
{
	groups_clear(&st46);
}

/* 0: bad answer, 1: more groups expected, 3: all groups in. */
JNIEXPORT jint JNICALL RT46(RT_1DataGroup_1Input)(JNIEnv *env, jclass c, jbyteArray data,
		jint len)
{
	char *buf = copy_in(env, data, len);
	int i, n, city, code, used = 0;
	jint result = 0;
	if (buf == NULL)
		return 0;
	if (sscanf(buf, "DATA FAIL %d", &code) == 1) {
		st46.errcode = code;
	} else if (sscanf(buf, "GROUP %d %d %d%n", &i, &n, &city, &used) == 3
			&& i >= 1 && i <= n && n <= MAX_GROUPS && city == st46.city
			&& (st46.gexpected == 0 || st46.gexpected == n)) {
		char *body = buf + used;
		int blen = strlen(buf) - used;
		if (blen > 0 && *body == '\n') {
			body++;
			blen--;
		}
		st46.gexpected = n;
		if (st46.group[i] == NULL) {
			st46.group[i] = malloc(blen + 1);
			memcpy(st46.group[i], body, blen + 1);
			st46.glen[i] = blen;
			st46.gcount++;
		}
		result = st46.gcount == st46.gexpected ? 3 : 1;
	}
	free(buf);
	return result;
}

JNIEXPORT void JNICALL RT46(RT_1GetDataState)(JNIEnv *env, jclass c, jintArray got,
		jintArray expected)
{
	jint g = st46.gcount, e = st46.gexpected;
	(*env)->SetIntArrayRegion(env, got, 0, 1, &g);
	(*env)->SetIntArrayRegion(env, expected, 0, 1, &e);
}

/* Decodes the groups that came in, in order; 0 when none came or a line is malformed. */
JNIEXPORT jint JNICALL RT46(RT_1RoadInfo_1Parse)(JNIEnv *env, jclass c)
{
	int i;
	st46.count = 0;
	if (st46.gcount == 0)
		return 0;
	for (i = 1; i <= st46.gexpected; i++) {
		if (st46.group[i] != NULL
				&& parse_events(&st46, st46.group[i], st46.group[i] + st46.glen[i], 0) < 0) {
			st46.count = 0;
			return 0;
		}
	}
	return 1;
}

JNIEXPORT jint JNICALL RT46(RT_1GetRoadInfo)(JNIEnv *env, jclass c, jobject wrapper)
{
	get_road_info(&st46, env, wrapper, "com/autonavi/xmgd/realtraffic46/EventContentEx_RT",
			"[Lcom/autonavi/xmgd/realtraffic46/EventContentEx_RT;", 0);
	return st46.count;
}

/* ---------------- realtraffic50: HTTP urls ---------------- */

#define RT50(name) Java_com_autonavi_xmgd_realtraffic50_RtEngine_##name

JNIEXPORT void JNICALL RT50(RT_1Parse_1Init)(JNIEnv *env, jclass c)
{
	state_reset(&st50);
}

JNIEXPORT void JNICALL RT50(RT_1Parse_1Release)(JNIEnv *env, jclass c)
{
	state_reset(&st50);
}

JNIEXPORT jint JNICALL RT50(RT_1Logon_1CombURL)(JNIEnv *env, jclass c, jobject logon,
		jbyteArray url)
{
	char buf[1024];
	int len = comb_logon(env, logon, "/rt/logon?", buf, sizeof(buf));
	return copy_out(env, url, buf, len, 1);
}

JNIEXPORT jint JNICALL RT50(RT_1Logon_1Parse)(JNIEnv *env, jclass c, jbyteArray data, jint len)
{
	return logon_parse(&st50, env, data, len);
}

JNIEXPORT jint JNICALL RT50(RT_1GetRTData_1CombURL)(JNIEnv *env, jclass c, jobject req,
		jbyteArray url)
{
	jclass cls = (*env)->GetObjectClass(env, req);
	int city = (*env)->GetIntField(env, req, (*env)->GetFieldID(env, cls, "nCityCode", "I"));
	int mode = (*env)->GetIntField(env, req, (*env)->GetFieldID(env, cls, "nMode", "I"));
	char buf[256];
	int len = snprintf(buf, sizeof(buf), "/rt/data?session=%s&city=%d&mode=%d", st50.session,
			city, mode);
	st50.city = city;
	return copy_out(env, url, buf, len, 1);
}

/*
 * Reads a "DATA <city> <mode> <count>" answer: mode 0 replaces the kept events, mode 1 updates
 * them. 0 for a refused or malformed answer, or one for another city.
 */
JNIEXPORT jint JNICALL RT50(RT_1RoadInfo_1Parse)(JNIEnv *env, jclass c, jbyteArray data,
		jint len)
{
	char *buf = copy_in(env, data, len);
	int city, mode, count, code, used = 0, lines;
	jint result = 0;
	if (buf == NULL)
		return 0;
	if (sscanf(buf, "DATA FAIL %d", &code) == 1) {
		st50.errcode = code;
	} else if (sscanf(buf, "DATA %d %d %d%n", &city, &mode, &count, &used) == 3
			&& city == st50.city) {
		static State saved;
		saved = st50;
		if (mode == 0)
			st50.count = 0;
		lines = parse_events(&st50, buf + used, buf + strlen(buf), mode != 0);
		if (lines != count) {
			st50 = saved;
		} else {
			st50.changed = lines;
			result = 1;
		}
	}
	free(buf);
	return result;
}

/* Hands back every kept event when the last answer changed any; returns the number changed. */
JNIEXPORT jint JNICALL RT50(RT_1GetRoadInfo)(JNIEnv *env, jclass c, jobject wrapper)
{
	int changed = st50.changed;
	st50.changed = 0;
	if (changed == 0)
		return 0;
	get_road_info(&st50, env, wrapper, "com/autonavi/xmgd/realtraffic50/EventContentEx_RT",
			"[Lcom/autonavi/xmgd/realtraffic50/EventContentEx_RT;", 1);
	return changed;
}
