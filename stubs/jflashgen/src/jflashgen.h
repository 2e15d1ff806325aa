/*
 * jflashgen.h - shared declarations of the stand-in for the native engine jflashgen.
 *
 * This is a plain stand-in for the engine behind the api.peer classes and utils.ChartPeer,
 * not a renderer: it keeps objects behind int handles, reads and writes its own text movie
 * format (described in jflashgen-standin.md of the project's shared folder), and does the
 * simplest real work that lets the project's Java code run.
 */
#ifndef JFLASHGEN_H
#define JFLASHGEN_H

#include <jni.h>

/* JNI names: PEER(ScriptPeer, Write) is Java_com_lanvadex_generator_api_peer_ScriptPeer_Write */
#define PEER(cls, name) JNIEXPORT jint JNICALL Java_com_lanvadex_generator_api_peer_##cls##_##name

/* object kinds */
enum { K_ACTION = 1, K_BITMAP, K_BUFFER, K_COLOR, K_CONTEXT, K_FILL, K_LINE, K_MATRIX, K_RECT,
	K_SCRIPT, K_SERIAL, K_SHAPE, K_GIF, K_JPEG, K_PNG, K_TEXTB, K_PROJ, K_CHART };

/* int fields (iv) and float fields (fv) by kind */
enum { C_R, C_G, C_B, C_A };				/* colour */
enum { R_XMIN, R_XMAX, R_YMIN, R_YMAX };		/* rect, shape bounds (twips) */
enum { S_HAS = 4, S_FILL, S_HASFILL, S_LINE, S_LW };	/* shape, after its bounds */
enum { M_XO, M_YO };					/* matrix ints */
enum { M_ANGLE, M_XS, M_YS };				/* matrix floats */
enum { F_RGB, F_SET };					/* fill and line styles */
enum { L_WIDTH = 2 };
enum { BM_W, BM_H, BM_QUALITY, BM_EXPORT };		/* bitmap */
enum { SC_W, SC_H, SC_FRAMES, SC_VERSION, SC_SERIAL, SC_ISCMD, SC_PROCESSED, SC_TOPDOWN,
	SC_OPAQUE, SC_BUSY };				/* script (twips); its frame rate in fv[0] */
enum { SER_PUBLISHED };					/* serial; names in sv[0..4] */
enum { B_W, B_H, B_BGSET, B_BG, B_SERIAL, B_EXACT, B_INTERLACE, B_DITHER, B_SMOOTH, B_DTYPE,
	B_GRAD, B_COPT, B_PTYPE, B_MAXC, B_QUALITY, B_TRANS, B_TSMART, B_THRESH, B_LOOP, B_ANIM,
	B_PROG, B_TYPE, B_OPTION, B_OS };		/* builders; palette or player file in sv[0] */

typedef struct { char *p; int n, cap; } Str;		/* growable bytes, kept NUL-terminated */

typedef struct Obj {
	int id, kind, refs;
	int iv[32];
	float fv[8];
	char *sv[8];
	Str buf;		/* buffer bytes, opaque movie bytes, action list, context pairs */
	int pos;		/* buffer position */
	struct Obj *link;	/* context parent, chart clip script (one reference held) */
	void *ext;		/* script or chart data */
} Obj;

/* core.c: handles (call only with the lock held, except lock/unlock and the j* entry helpers) */
void lock(void);
void unlock(void);
Obj *obj_new(int kind);
Obj *obj_get(int id, int kind);
Obj *obj_ref(Obj *o);
void obj_drop(Obj *o);
void *grow(void *p, int n, int size);
void sadd(Str *s, const void *p, int n);
void sput(Str *s, const char *text);
void sfmt(Str *s, const char *fmt, ...);
char *fnum(char *b, double v);
char *px(char *b, int twips);
double num(char **p);
char *cstr(JNIEnv *e, jstring js);
jstring jstr(JNIEnv *e, const char *s);
int put_int(JNIEnv *e, jintArray a, int v);
int put_str(JNIEnv *e, jobjectArray a, const char *s);
int read_file(const char *path, Str *out);
int parse_color(const char *s, int *rgb);
int image_size(const unsigned char *p, int n, int *w, int *h);
int new_rect(int xmin, int ymin, int xmax, int ymax);
const char *ctx_get(Obj *c, const char *key);

/* entry helpers: each takes the lock itself */
jint jnew(int kind);
jint jrelease(jint h, int kind);
jint jok(jint h, int kind);
jint jseti(jint h, int kind, int f, int v);
jint jgeti(JNIEnv *e, jint h, int kind, int f, jintArray out);
jint jsetf(jint h, int kind, int f, float v);
jint jgetf(JNIEnv *e, jint h, int kind, int f, jfloatArray out);
jint jgetb(JNIEnv *e, jint h, int kind, int f, jbooleanArray out);
jint jsets(JNIEnv *e, jint h, int kind, int f, jstring v);
jint jgets(JNIEnv *e, jint h, int kind, int f, jobjectArray out);

/* script.c */
void script_init(Obj *o);
void script_free(Obj *o);
void script_add(Obj *o, const char *line, const int *bounds);

/* chart.c */
void chart_init(Obj *o);
void chart_free(Obj *o);

#endif
