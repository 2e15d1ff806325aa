/*
 * core.c - plain stand-in for the native engine jflashgen (not a renderer): the handle table,
 * shared helpers, and the natives of BufferPeer, ContextPeer and SerialPeer.
 *
 * Handles are ints, never 0. Every object counts its references: New gives one to the caller,
 * Release drops one, and a script or chart that holds an object holds one more, so a Java wrapper
 * that releases a handle it got from a getter never frees what its owner still uses. One mutex
 * guards everything, because finalizers call Release from other threads. Every native returns
 * non-zero on success and 0 on failure; values go out through the one-slot arrays it is given.
 */
#include <ctype.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include "jflashgen.h"

static pthread_mutex_t mu;
static Obj **tab;
static int ntab, cursor;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	pthread_mutexattr_t a;

	pthread_mutexattr_init(&a);
	pthread_mutexattr_settype(&a, PTHREAD_MUTEX_RECURSIVE);
	pthread_mutex_init(&mu, &a);
	return JNI_VERSION_1_6;
}

void lock(void)
{
	pthread_mutex_lock(&mu);
}

void unlock(void)
{
	pthread_mutex_unlock(&mu);
}

/* ---------------------------------------------------------------- handles */

/* Takes the next free slot after the last one given, so a released id is reused as late as possible. */
Obj *obj_new(int kind)
{
	Obj *o = calloc(1, sizeof *o);
	int i, k, id = 0;

	if (!o)
		return NULL;
	for (i = 1; i < ntab && !id; i++) {
		k = 1 + (cursor + i - 1) % (ntab - 1);
		if (!tab[k])
			id = k;
	}
	if (!id) {
		int n = ntab ? 2 * ntab : 1024;
		Obj **t = realloc(tab, n * sizeof *t);

		if (!t) {
			free(o);
			return NULL;
		}
		memset(t + ntab, 0, (n - ntab) * sizeof *t);
		id = ntab ? ntab : 1;
		tab = t;
		ntab = n;
	}
	cursor = id;
	tab[id] = o;
	o->id = id;
	o->kind = kind;
	o->refs = 1;
	if (kind == K_COLOR)
		o->iv[C_A] = 255;
	else if (kind == K_MATRIX)
		o->fv[M_XS] = o->fv[M_YS] = 1.0f;
	else if (kind == K_SCRIPT)
		script_init(o);
	else if (kind == K_CHART)
		chart_init(o);
	return o;
}

Obj *obj_get(int id, int kind)
{
	if (id <= 0 || id >= ntab || !tab[id] || tab[id]->kind != kind)
		return NULL;
	return tab[id];
}

Obj *obj_ref(Obj *o)
{
	if (o)
		o->refs++;
	return o;
}

void obj_drop(Obj *o)
{
	int i;

	if (!o || --o->refs > 0)
		return;
	tab[o->id] = NULL;
	if (o->kind == K_SCRIPT)
		script_free(o);
	else if (o->kind == K_CHART)
		chart_free(o);
	obj_drop(o->link);
	for (i = 0; i < 8; i++)
		free(o->sv[i]);
	free(o->buf.p);
	free(o);
}

/* Makes room for element n of an array that grows one element at a time (doubling at powers of two). */
void *grow(void *p, int n, int size)
{
	if (n & (n - 1))
		return p;
	if (!(p = realloc(p, (size_t)(n ? 2 * n : 1) * size)))
		abort();	/* out of memory */
	return p;
}

/* ---------------------------------------------------------------- text and bytes */

static int sroom(Str *s, int need)
{
	char *p;
	int cap;

	if (need < s->cap)
		return 1;
	cap = s->cap ? s->cap : 64;
	while (cap <= need)
		cap *= 2;
	if (!(p = realloc(s->p, cap)))
		return 0;
	s->p = p;
	s->cap = cap;
	return 1;
}

void sadd(Str *s, const void *p, int n)
{
	if (n <= 0 || !sroom(s, s->n + n))
		return;
	memcpy(s->p + s->n, p, n);
	s->n += n;
	s->p[s->n] = 0;
}

void sput(Str *s, const char *text)
{
	sadd(s, text, (int)strlen(text));
}

void sfmt(Str *s, const char *fmt, ...)
{
	va_list ap;
	int n;

	va_start(ap, fmt);
	n = vsnprintf(NULL, 0, fmt, ap);
	va_end(ap);
	if (n < 0 || !sroom(s, s->n + n))
		return;
	va_start(ap, fmt);
	vsnprintf(s->p + s->n, n + 1, fmt, ap);
	va_end(ap);
	s->n += n;
}

/* Writes v with at most three decimals and no locale ("12", "0.5", "-1.25"). */
char *fnum(char *b, double v)
{
	long long t, a;
	int n;

	if (!(v > -1e12 && v < 1e12))	/* NaN, infinite or out of range */
		v = v > 0 ? 1e12 : v < 0 ? -1e12 : 0;
	t = (long long)(v < 0 ? v * 1000 - 0.5 : v * 1000 + 0.5);
	a = t < 0 ? -t : t;

	n = sprintf(b, "%s%lld.%03lld", t < 0 ? "-" : "", a / 1000, a % 1000);
	while (b[n - 1] == '0')
		b[--n] = 0;
	if (b[n - 1] == '.')
		b[--n] = 0;
	return b;
}

/* Twips to pixels, as written in the movie format. */
char *px(char *b, int twips)
{
	return fnum(b, twips / 20.0);
}

/* Reads a number like "-12.5" at *p (after spaces) and moves *p past it; no locale. */
double num(char **p)
{
	char *q = *p;
	double v = 0, f = 0.1;
	int neg = 0;

	while (*q == ' ' || *q == '\t')
		q++;
	if (*q == '-' || *q == '+')
		neg = *q++ == '-';
	while (isdigit((unsigned char)*q))
		v = v * 10 + (*q++ - '0');
	if (*q == '.')
		for (q++; isdigit((unsigned char)*q); f /= 10)
			v += (*q++ - '0') * f;
	*p = q;
	if (v > 1e9)
		v = 1e9;
	return neg ? -v : v;
}

/* ---------------------------------------------------------------- JNI values */

char *cstr(JNIEnv *e, jstring js)
{
	const char *u;
	char *s;

	if (!js || !(u = (*e)->GetStringUTFChars(e, js, NULL)))
		return NULL;
	s = strdup(u);
	(*e)->ReleaseStringUTFChars(e, js, u);
	return s;
}

/* new String(bytes, "UTF-8"), so that any bytes read from a file make a valid string */
jstring jstr(JNIEnv *e, const char *s)
{
	jclass c = (*e)->FindClass(e, "java/lang/String");
	jmethodID m;
	jbyteArray b;
	int n = s ? (int)strlen(s) : 0;

	if (!c || !(m = (*e)->GetMethodID(e, c, "<init>", "([BLjava/lang/String;)V")))
		return NULL;
	if (!(b = (*e)->NewByteArray(e, n)))
		return NULL;
	(*e)->SetByteArrayRegion(e, b, 0, n, (const jbyte *)s);
	return (*e)->NewObject(e, c, m, b, (*e)->NewStringUTF(e, "UTF-8"));
}

int put_int(JNIEnv *e, jintArray a, int v)
{
	jint x = v;

	if (!a || (*e)->GetArrayLength(e, a) < 1)
		return 0;
	(*e)->SetIntArrayRegion(e, a, 0, 1, &x);
	return 1;
}

int put_str(JNIEnv *e, jobjectArray a, const char *s)
{
	jstring j;

	if (!a || (*e)->GetArrayLength(e, a) < 1 || !(j = jstr(e, s)))
		return 0;
	(*e)->SetObjectArrayElement(e, a, 0, j);
	return !(*e)->ExceptionCheck(e);
}

/* ---------------------------------------------------------------- files, colours, images */

int read_file(const char *path, Str *out)
{
	struct stat st;
	char b[8192];
	FILE *f;
	size_t n;

	if (!path || stat(path, &st) != 0 || !S_ISREG(st.st_mode) || !(f = fopen(path, "rb")))
		return 0;
	while ((n = fread(b, 1, sizeof b, f)) > 0)
		sadd(out, b, (int)n);
	fclose(f);
	return 1;
}

static const struct { const char *name; int rgb; } colors[] = {
	{ "black", 0x000000 }, { "white", 0xffffff }, { "red", 0xff0000 }, { "green", 0x008000 },
	{ "blue", 0x0000ff }, { "yellow", 0xffff00 }, { "cyan", 0x00ffff }, { "aqua", 0x00ffff },
	{ "magenta", 0xff00ff }, { "fuchsia", 0xff00ff }, { "gray", 0x808080 }, { "grey", 0x808080 },
	{ "silver", 0xc0c0c0 }, { "maroon", 0x800000 }, { "olive", 0x808000 }, { "lime", 0x00ff00 },
	{ "teal", 0x008080 }, { "navy", 0x000080 }, { "purple", 0x800080 }, { "orange", 0xffa500 },
};

/* "#rrggbb", "0xrrggbb", "rrggbb" or a colour name, any case, spaces around ignored */
int parse_color(const char *s, int *rgb)
{
	char b[64], *p = b, *end;
	int i, n;

	if (!s)
		return 0;
	while (isspace((unsigned char)*s))
		s++;
	for (n = 0; s[n] && n < 63; n++)
		b[n] = s[n];
	while (n > 0 && isspace((unsigned char)b[n - 1]))
		n--;
	b[n] = 0;
	for (i = 0; i < (int)(sizeof colors / sizeof colors[0]); i++)
		if (strcasecmp(b, colors[i].name) == 0) {
			*rgb = colors[i].rgb;
			return 1;
		}
	if (*p == '#')
		p++;
	else if (p[0] == '0' && (p[1] == 'x' || p[1] == 'X'))
		p += 2;
	else if (n != 6)
		return 0;
	if (!isxdigit((unsigned char)*p))
		return 0;
	*rgb = (int)(strtoul(p, &end, 16) & 0xffffff);
	return *end == 0;
}

/* Pixel size from a GIF, PNG or JPEG header. */
int image_size(const unsigned char *p, int n, int *w, int *h)
{
	int i = 2, m;

	if (n >= 10 && memcmp(p, "GIF8", 4) == 0) {
		*w = p[6] | p[7] << 8;
		*h = p[8] | p[9] << 8;
		return 1;
	}
	if (n >= 24 && memcmp(p, "\211PNG", 4) == 0) {
		*w = p[16] << 24 | p[17] << 16 | p[18] << 8 | p[19];
		*h = p[20] << 24 | p[21] << 16 | p[22] << 8 | p[23];
		return 1;
	}
	if (n < 4 || p[0] != 0xff || p[1] != 0xd8)
		return 0;
	while (i + 8 < n && p[i] == 0xff) {
		m = p[i + 1];
		if (m == 0xff || m == 0x01 || (m >= 0xd0 && m <= 0xd8)) {
			i += m == 0xff ? 1 : 2;	/* fill byte or a marker with no length */
			continue;
		}
		if (m >= 0xc0 && m <= 0xcf && m != 0xc4 && m != 0xc8 && m != 0xcc) {
			*h = p[i + 5] << 8 | p[i + 6];
			*w = p[i + 7] << 8 | p[i + 8];
			return 1;
		}
		i += 2 + (p[i + 2] << 8 | p[i + 3]);
	}
	return 0;
}

int new_rect(int xmin, int ymin, int xmax, int ymax)
{
	Obj *r = obj_new(K_RECT);

	if (!r)
		return 0;
	r->iv[R_XMIN] = xmin;
	r->iv[R_YMIN] = ymin;
	r->iv[R_XMAX] = xmax;
	r->iv[R_YMAX] = ymax;
	return r->id;
}

/* ---------------------------------------------------------------- entry helpers */

jint jnew(int kind)
{
	Obj *o;
	jint id;

	lock();
	o = obj_new(kind);
	id = o ? o->id : 0;
	unlock();
	return id;
}

jint jrelease(jint h, int kind)
{
	Obj *o;

	lock();
	o = obj_get(h, kind);
	obj_drop(o);
	unlock();
	return o != NULL;
}

jint jok(jint h, int kind)
{
	jint ok;

	lock();
	ok = obj_get(h, kind) != NULL;
	unlock();
	return ok;
}

jint jseti(jint h, int kind, int f, int v)
{
	Obj *o;

	lock();
	if ((o = obj_get(h, kind)))
		o->iv[f] = v;
	unlock();
	return o != NULL;
}

jint jgeti(JNIEnv *e, jint h, int kind, int f, jintArray out)
{
	Obj *o;
	int v = 0;

	lock();
	if ((o = obj_get(h, kind)))
		v = o->iv[f];
	unlock();
	return o && put_int(e, out, v);
}

jint jsetf(jint h, int kind, int f, float v)
{
	Obj *o;

	lock();
	if ((o = obj_get(h, kind)))
		o->fv[f] = v;
	unlock();
	return o != NULL;
}

jint jgetf(JNIEnv *e, jint h, int kind, int f, jfloatArray out)
{
	Obj *o;
	jfloat v = 0;

	lock();
	if ((o = obj_get(h, kind)))
		v = o->fv[f];
	unlock();
	if (!o || !out || (*e)->GetArrayLength(e, out) < 1)
		return 0;
	(*e)->SetFloatArrayRegion(e, out, 0, 1, &v);
	return 1;
}

jint jgetb(JNIEnv *e, jint h, int kind, int f, jbooleanArray out)
{
	Obj *o;
	jboolean v = 0;

	lock();
	if ((o = obj_get(h, kind)))
		v = o->iv[f] != 0;
	unlock();
	if (!o || !out || (*e)->GetArrayLength(e, out) < 1)
		return 0;
	(*e)->SetBooleanArrayRegion(e, out, 0, 1, &v);
	return 1;
}

jint jsets(JNIEnv *e, jint h, int kind, int f, jstring v)
{
	char *s = cstr(e, v);
	Obj *o;

	if (!s)
		return 0;
	lock();
	if ((o = obj_get(h, kind))) {
		free(o->sv[f]);
		o->sv[f] = s;
	}
	unlock();
	if (!o)
		free(s);
	return o != NULL;
}

jint jgets(JNIEnv *e, jint h, int kind, int f, jobjectArray out)
{
	Obj *o;
	char *s = NULL;
	int ok;

	lock();
	if ((o = obj_get(h, kind)))
		s = strdup(o->sv[f] ? o->sv[f] : "");
	unlock();
	ok = s && put_str(e, out, s);
	free(s);
	return ok;
}

/* ---------------------------------------------------------------- BufferPeer: one run of bytes */

PEER(BufferPeer, New)(JNIEnv *e, jclass c)
{
	return jnew(K_BUFFER);
}

PEER(BufferPeer, Release)(JNIEnv *e, jclass c, jint h)
{
	return jrelease(h, K_BUFFER);
}

PEER(BufferPeer, Reset)(JNIEnv *e, jclass c, jint h)
{
	Obj *o;

	lock();
	if ((o = obj_get(h, K_BUFFER)))
		o->buf.n = o->pos = 0;
	unlock();
	return o != NULL;
}

PEER(BufferPeer, Read)(JNIEnv *e, jclass c, jint h, jbyteArray b, jint size, jintArray read)
{
	Obj *o;
	int n = 0, ok = 0;

	lock();
	if ((o = obj_get(h, K_BUFFER)) && b && size >= 0) {
		n = (*e)->GetArrayLength(e, b);
		if (n > size)
			n = size;
		if (n > o->buf.n - o->pos)
			n = o->buf.n - o->pos;
		if (n > 0)
			(*e)->SetByteArrayRegion(e, b, 0, n, (const jbyte *)o->buf.p + o->pos);
		o->pos += n;
		ok = 1;
	}
	unlock();
	return ok && put_int(e, read, n);
}

PEER(BufferPeer, Write)(JNIEnv *e, jclass c, jint h, jbyteArray b, jint size, jintArray written)
{
	Obj *o;
	int n = 0, ok = 0;

	lock();
	if ((o = obj_get(h, K_BUFFER)) && b && size >= 0) {
		n = (*e)->GetArrayLength(e, b);
		if (n > size)
			n = size;
		if (sroom(&o->buf, o->pos + n)) {
			(*e)->GetByteArrayRegion(e, b, 0, n, (jbyte *)o->buf.p + o->pos);
			o->pos += n;
			if (o->pos > o->buf.n)
				o->buf.n = o->pos;
			o->buf.p[o->buf.n] = 0;
			ok = 1;
		}
	}
	unlock();
	return ok && put_int(e, written, n);
}

PEER(BufferPeer, Seek)(JNIEnv *e, jclass c, jint h, jint pos)
{
	Obj *o;
	int ok = 0;

	lock();
	if ((o = obj_get(h, K_BUFFER)) && pos >= 0 && pos <= o->buf.n) {
		o->pos = pos;
		ok = 1;
	}
	unlock();
	return ok;
}

PEER(BufferPeer, GetSize)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	Obj *o;
	int n = 0;

	lock();
	if ((o = obj_get(h, K_BUFFER)))
		n = o->buf.n;
	unlock();
	return o && put_int(e, out, n);
}

PEER(BufferPeer, GetPos)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	Obj *o;
	int n = 0;

	lock();
	if ((o = obj_get(h, K_BUFFER)))
		n = o->pos;
	unlock();
	return o && put_int(e, out, n);
}

/* The bytes are one part, or none while the buffer is empty. */
PEER(BufferPeer, GetBufferCount)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	Obj *o;
	int n = 0;

	lock();
	if ((o = obj_get(h, K_BUFFER)))
		n = o->buf.n > 0;
	unlock();
	return o && put_int(e, out, n);
}

PEER(BufferPeer, GetBufferSize)(JNIEnv *e, jclass c, jint h, jint index, jintArray out)
{
	Obj *o;
	int n = 0;

	lock();
	if ((o = obj_get(h, K_BUFFER)) && index == 0)
		n = o->buf.n;
	unlock();
	return n > 0 && put_int(e, out, n);
}

PEER(BufferPeer, GetBuffer)(JNIEnv *e, jclass c, jint h, jint index, jbyteArray b)
{
	Obj *o;
	int n, ok = 0;

	lock();
	if ((o = obj_get(h, K_BUFFER)) && index == 0 && o->buf.n > 0 && b) {
		n = (*e)->GetArrayLength(e, b);
		(*e)->SetByteArrayRegion(e, b, 0, n < o->buf.n ? n : o->buf.n, (const jbyte *)o->buf.p);
		ok = 1;
	}
	unlock();
	return ok;
}

/* ---------------------------------------------------------------- ContextPeer: "key\0value\0" pairs */

/* The newest value of key in c or its parents, or NULL. */
const char *ctx_get(Obj *c, const char *key)
{
	const char *p, *v, *found;
	int depth;

	for (depth = 0; c && depth < 100; c = c->link, depth++) {
		found = NULL;
		for (p = c->buf.p; p && p < c->buf.p + c->buf.n; p = v + strlen(v) + 1) {
			v = p + strlen(p) + 1;
			if (strcmp(p, key) == 0)
				found = v;
		}
		if (found)
			return found;
	}
	return NULL;
}

PEER(ContextPeer, New)(JNIEnv *e, jclass c)
{
	return jnew(K_CONTEXT);
}

PEER(ContextPeer, Release)(JNIEnv *e, jclass c, jint h)
{
	return jrelease(h, K_CONTEXT);
}

PEER(ContextPeer, SetValue)(JNIEnv *e, jclass c, jint h, jstring key, jstring value)
{
	char *k = cstr(e, key), *v = cstr(e, value);
	Obj *o = NULL;

	lock();
	if (k && (o = obj_get(h, K_CONTEXT))) {
		sadd(&o->buf, k, (int)strlen(k) + 1);
		sadd(&o->buf, v ? v : "", v ? (int)strlen(v) + 1 : 1);
	}
	unlock();
	free(k);
	free(v);
	return o != NULL;
}

PEER(ContextPeer, GetValue)(JNIEnv *e, jclass c, jint h, jstring key, jobjectArray out)
{
	char *k = cstr(e, key), *v = NULL;
	const char *found;
	Obj *o;
	int ok;

	lock();
	if (k && (o = obj_get(h, K_CONTEXT)) && (found = ctx_get(o, k)))
		v = strdup(found);
	unlock();
	ok = v && put_str(e, out, v);
	free(k);
	free(v);
	return ok;
}

PEER(ContextPeer, SetParent)(JNIEnv *e, jclass c, jint h, jint parent)
{
	Obj *o, *p = NULL;
	int ok = 0;

	lock();
	if ((o = obj_get(h, K_CONTEXT)) && parent != h && (parent == 0 || (p = obj_get(parent, K_CONTEXT)))) {
		obj_ref(p);
		obj_drop(o->link);
		o->link = p;
		ok = 1;
	}
	unlock();
	return ok;
}

/* The caller gets a reference of its own to the parent. */
PEER(ContextPeer, GetParent)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	Obj *o;
	int id = 0;

	lock();
	if ((o = obj_get(h, K_CONTEXT)) && o->link)
		id = obj_ref(o->link)->id;
	unlock();
	return id && put_int(e, out, id);
}

/* ---------------------------------------------------------------- SerialPeer: never a valid licence */

PEER(SerialPeer, New)(JNIEnv *e, jclass c)
{
	return jnew(K_SERIAL);
}

PEER(SerialPeer, Release)(JNIEnv *e, jclass c, jint h)
{
	return jrelease(h, K_SERIAL);
}

PEER(SerialPeer, Reset)(JNIEnv *e, jclass c, jint h)
{
	Obj *o;
	int i;

	lock();
	if ((o = obj_get(h, K_SERIAL)))
		for (i = 0; i < 5; i++) {
			free(o->sv[i]);
			o->sv[i] = NULL;
		}
	unlock();
	return o != NULL;
}

PEER(SerialPeer, GetFirstName)(JNIEnv *e, jclass c, jint h, jobjectArray out)
{
	return jgets(e, h, K_SERIAL, 0, out);
}

PEER(SerialPeer, GetMiddleName)(JNIEnv *e, jclass c, jint h, jobjectArray out)
{
	return jgets(e, h, K_SERIAL, 1, out);
}

PEER(SerialPeer, GetLastName)(JNIEnv *e, jclass c, jint h, jobjectArray out)
{
	return jgets(e, h, K_SERIAL, 2, out);
}

PEER(SerialPeer, GetOrganization)(JNIEnv *e, jclass c, jint h, jobjectArray out)
{
	return jgets(e, h, K_SERIAL, 3, out);
}

PEER(SerialPeer, GetServerNumber)(JNIEnv *e, jclass c, jint h, jobjectArray out)
{
	return jgets(e, h, K_SERIAL, 4, out);
}

PEER(SerialPeer, SetFirstName)(JNIEnv *e, jclass c, jint h, jstring v)
{
	return jsets(e, h, K_SERIAL, 0, v);
}

PEER(SerialPeer, SetMiddleName)(JNIEnv *e, jclass c, jint h, jstring v)
{
	return jsets(e, h, K_SERIAL, 1, v);
}

PEER(SerialPeer, SetLastName)(JNIEnv *e, jclass c, jint h, jstring v)
{
	return jsets(e, h, K_SERIAL, 2, v);
}

PEER(SerialPeer, SetOrganization)(JNIEnv *e, jclass c, jint h, jstring v)
{
	return jsets(e, h, K_SERIAL, 3, v);
}

PEER(SerialPeer, SetServerNumber)(JNIEnv *e, jclass c, jint h, jstring v)
{
	return jsets(e, h, K_SERIAL, 4, v);
}

PEER(SerialPeer, SetPublished)(JNIEnv *e, jclass c, jint h, jboolean v)
{
	return jseti(h, K_SERIAL, SER_PUBLISHED, v);
}

PEER(SerialPeer, GetPublished)(JNIEnv *e, jclass c, jint h, jbooleanArray out)
{
	return jgetb(e, h, K_SERIAL, SER_PUBLISHED, out);
}

static jint put_bool(JNIEnv *e, jint h, jbooleanArray out, jboolean v)
{
	if (!jok(h, K_SERIAL) || !out || (*e)->GetArrayLength(e, out) < 1)
		return 0;
	(*e)->SetBooleanArrayRegion(e, out, 0, 1, &v);
	return 1;
}

PEER(SerialPeer, GetLimited)(JNIEnv *e, jclass c, jint h, jbooleanArray out)
{
	return put_bool(e, h, out, JNI_TRUE);
}

PEER(SerialPeer, GetSerialNumberOK)(JNIEnv *e, jclass c, jint h, jbooleanArray out)
{
	return put_bool(e, h, out, JNI_FALSE);
}

/* 2: invalid, whatever was set */
PEER(SerialPeer, GetSerialNumberExpires)(JNIEnv *e, jclass c, jint h, jintArray out, jboolean publish)
{
	return jok(h, K_SERIAL) && put_int(e, out, 2);
}
