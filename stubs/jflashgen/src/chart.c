/*
 * chart.c - plain stand-in for the native engine jflashgen (not a renderer): the natives of
 * utils.ChartPeer.
 *
 * A chart keeps its data values in one row (each data set, stack or series after the one
 * before), their colours, its rect and clip script, and the value and label scripts given to it.
 * Its min and max are those of the data with 0 included, its major interval (max - min) divided
 * by the major divisions. Each process call inserts into the clip script one rectangle shape per
 * value, side by side across the chart rect, from the zero line to the value.
 */
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "jflashgen.h"

#define CHART(name) JNIEXPORT jint JNICALL Java_com_lanvadex_generator_utils_ChartPeer_##name

enum { CH_MAJOR };	/* iv: major divisions */

typedef struct {
	float *v;
	int *col;
	int n, cap;
	int base, stride, dims;	/* start of the data set; values per stack; values per point */
	int *sc, nsc;		/* stack series colours */
	Obj **keep;		/* value and label scripts held */
	int nkeep;
	float min, max, step;
	int sized, r[4];
} Chart;

#define CH(o) ((Chart *)(o)->ext)

void chart_init(Obj *o)
{
	if (!(o->ext = calloc(1, sizeof(Chart))))
		abort();	/* out of memory */
}

void chart_free(Obj *o)
{
	Chart *ch = CH(o);
	int i;

	for (i = 0; i < ch->nkeep; i++)
		obj_drop(ch->keep[i]);
	free(ch->keep);
	free(ch->v);
	free(ch->col);
	free(ch->sc);
	free(ch);
}

/* Takes the lock and finds chart h; the caller unlocks. */
static Obj *find(jint h)
{
	lock();
	return obj_get(h, K_CHART);
}

static jint ok(jint h)
{
	return jok(h, K_CHART);
}

/* Sets the value and or the colour at pos, making room as needed. */
static void put(Chart *ch, long long pos, float v, int setv, int color, int setc)
{
	int cap = ch->cap ? ch->cap : 16;

	if (pos < 0 || pos >= 1 << 24)
		return;
	if (pos >= ch->cap) {
		while (cap <= pos)
			cap *= 2;
		if (!(ch->v = realloc(ch->v, cap * sizeof *ch->v)) || !(ch->col = realloc(ch->col, cap * sizeof *ch->col)))
			abort();	/* out of memory */
		memset(ch->v + ch->cap, 0, (cap - ch->cap) * sizeof *ch->v);
		memset(ch->col + ch->cap, 0, (cap - ch->cap) * sizeof *ch->col);
		ch->cap = cap;
	}
	if (setv)
		ch->v[pos] = isfinite(v) ? v : 0;
	if (setc)
		ch->col[pos] = color & 0xffffff;
	if (pos >= ch->n)
		ch->n = pos + 1;
}

static jint value(jint h, int i, float v, int setv, int color, int setc)
{
	Obj *o = find(h);

	if (o)
		put(CH(o), CH(o)->base + (long long)i, v, setv, color, setc);
	unlock();
	return o != NULL;
}

static void compute(Obj *o)
{
	Chart *ch = CH(o);
	float lo = 0, hi = 0;
	int i;

	for (i = 0; i < ch->n; i++) {
		if (ch->v[i] < lo)
			lo = ch->v[i];
		if (ch->v[i] > hi)
			hi = ch->v[i];
	}
	if (hi - lo < 1e-6f)
		hi = lo + 1;
	ch->min = lo;
	ch->max = hi;
	ch->step = (hi - lo) / (o->iv[CH_MAJOR] > 0 ? o->iv[CH_MAJOR] : 1);
	ch->sized = 1;
}

/* One rectangle per value into the clip script, its height in proportion to the value. */
static jint draw(jint h)
{
	Obj *o = find(h);
	Chart *ch;
	char line[160], t[4][32];
	double range, top, bottom;
	int i, b[4], w, ht, done = 0;

	if (o && o->link) {
		ch = CH(o);
		compute(o);
		range = ch->max - ch->min;
		w = ch->r[R_XMAX] - ch->r[R_XMIN];
		ht = ch->r[R_YMAX] - ch->r[R_YMIN];
		for (i = 0; i < ch->n; i++) {
			top = ch->v[i] > 0 ? ch->v[i] : 0;
			bottom = ch->v[i] < 0 ? ch->v[i] : 0;
			b[R_XMIN] = ch->r[R_XMIN] + (int)((long long)w * i / ch->n);
			b[R_XMAX] = ch->r[R_XMIN] + (int)((long long)w * (i + 1) / ch->n);
			b[R_YMIN] = ch->r[R_YMAX] - (int)((top - ch->min) * ht / range + 0.5);
			b[R_YMAX] = ch->r[R_YMAX] - (int)((bottom - ch->min) * ht / range + 0.5);
			sprintf(line, "shape %s %s %s %s %06x", px(t[0], b[R_XMIN]), px(t[1], b[R_YMIN]),
				px(t[2], b[R_XMAX]), px(t[3], b[R_YMAX]), ch->col[i]);
			script_add(o->link, line, b);
		}
		done = 1;
	}
	unlock();
	return done;
}

static jint keep(jint h, jint script)
{
	Obj *o = find(h), *s = NULL;
	Chart *ch;
	int done = o && (script == 0 || (s = obj_get(script, K_SCRIPT)));

	if (done && s) {
		ch = CH(o);
		ch->keep = grow(ch->keep, ch->nkeep, sizeof *ch->keep);
		ch->keep[ch->nkeep++] = obj_ref(s);
	}
	unlock();
	return done;
}

static jfloat result(jint h, int which)
{
	Obj *o = find(h);
	jfloat v = 0;

	if (o) {
		if (!CH(o)->sized)
			compute(o);
		v = which == 0 ? CH(o)->min : which == 1 ? CH(o)->max : CH(o)->step;
	}
	unlock();
	return v;
}

CHART(New)(JNIEnv *e, jclass c)
{
	return jnew(K_CHART);
}

CHART(Release)(JNIEnv *e, jclass c, jint h)
{
	return jrelease(h, K_CHART);
}

CHART(setClip)(JNIEnv *e, jclass c, jint h, jint script, jint lastFrame)
{
	Obj *o = find(h), *s = obj_get(script, K_SCRIPT);
	int done = o && (s || script == 0);

	if (done) {
		obj_ref(s);
		obj_drop(o->link);
		o->link = s;
	}
	unlock();
	return done;
}

CHART(setChartRect)(JNIEnv *e, jclass c, jint h, jint rect)
{
	Obj *o = find(h), *r = obj_get(rect, K_RECT);

	if (o && r)
		memcpy(CH(o)->r, r->iv, sizeof CH(o)->r);
	unlock();
	return o && r;
}

CHART(setDivisions)(JNIEnv *e, jclass c, jint h, jint major, jint minor)
{
	return jseti(h, K_CHART, CH_MAJOR, major);
}

CHART(setDataValue__IIF)(JNIEnv *e, jclass c, jint h, jint i, jfloat v)
{
	return value(h, i, v, 1, 0, 0);
}

/* The last argument is the value's colour, as the chart commands pass it. */
CHART(setDataValue__IIFI)(JNIEnv *e, jclass c, jint h, jint i, jfloat v, jint color)
{
	return value(h, i, v, 1, color, 1);
}

CHART(setDataColor)(JNIEnv *e, jclass c, jint h, jint i, jint color)
{
	return value(h, i, 0, 0, color, 1);
}

CHART(set2DData)(JNIEnv *e, jclass c, jint h, jint i, jfloat x, jfloat y, jint script)
{
	return value(h, i, y, 1, 0, 0) && keep(h, script);
}

CHART(setStackCount)(JNIEnv *e, jclass c, jint h, jint count, jint perStack)
{
	Obj *o = find(h);

	if (o)
		CH(o)->stride = perStack;
	unlock();
	return o != NULL;
}

CHART(setStackColor)(JNIEnv *e, jclass c, jint h, jint i, jint color)
{
	Obj *o = find(h);
	Chart *ch;

	if (o && i >= 0 && i < 1 << 16) {
		ch = CH(o);
		for (; ch->nsc <= i; ch->nsc++) {
			ch->sc = grow(ch->sc, ch->nsc, sizeof *ch->sc);
			ch->sc[ch->nsc] = 0;
		}
		ch->sc[i] = color;
	}
	unlock();
	return o != NULL;
}

/* Value i of stack s; its colour is that of series i. */
CHART(setStackValue)(JNIEnv *e, jclass c, jint h, jint s, jint i, jfloat v)
{
	Obj *o = find(h);
	Chart *ch;

	if (o) {
		ch = CH(o);
		put(ch, ch->base + (long long)s * ch->stride + i, v, 1, i >= 0 && i < ch->nsc ? ch->sc[i] : 0, 1);
	}
	unlock();
	return o != NULL;
}

CHART(setMultiDimenDataCount)(JNIEnv *e, jclass c, jint h, jint series, jint dims)
{
	Obj *o = find(h);

	if (o)
		CH(o)->dims = dims;
	unlock();
	return o != NULL;
}

/* The first count values of the array (all of it when count is not within its length). */
CHART(setMultiDimenValue)(JNIEnv *e, jclass c, jint h, jint series, jfloatArray values, jint count)
{
	Obj *o;
	Chart *ch;
	jfloat *v;
	int i, n = values ? (*e)->GetArrayLength(e, values) : 0;

	if (count > 0 && count < n)
		n = count;
	if (!(v = malloc((n + 1) * sizeof *v)))
		return 0;
	if (n > 0)
		(*e)->GetFloatArrayRegion(e, values, 0, n, v);
	if ((o = find(h))) {
		ch = CH(o);
		for (i = 0; i < n; i++)
			put(ch, ch->base + (long long)series * ch->dims + i, v[i], 1, 0, 0);
	}
	unlock();
	free(v);
	return o != NULL;
}

/* Values set after this go after those set so far. */
CHART(pushDataSet)(JNIEnv *e, jclass c, jint h)
{
	Obj *o = find(h);

	if (o)
		CH(o)->base = CH(o)->n;
	unlock();
	return o != NULL;
}

CHART(computeChartSize)(JNIEnv *e, jclass c, jint h)
{
	Obj *o = find(h);

	if (o)
		compute(o);
	unlock();
	return o != NULL;
}

JNIEXPORT jfloat JNICALL Java_com_lanvadex_generator_utils_ChartPeer_getChartMin(JNIEnv *e, jclass c, jint h)
{
	return result(h, 0);
}

JNIEXPORT jfloat JNICALL Java_com_lanvadex_generator_utils_ChartPeer_getChartMax(JNIEnv *e, jclass c, jint h)
{
	return result(h, 1);
}

JNIEXPORT jfloat JNICALL Java_com_lanvadex_generator_utils_ChartPeer_getMajorInterval(JNIEnv *e, jclass c, jint h)
{
	return result(h, 2);
}

CHART(process)(JNIEnv *e, jclass c, jint h)
{
	return draw(h);
}

CHART(processLines)(JNIEnv *e, jclass c, jint h)
{
	return draw(h);
}

CHART(processStock)(JNIEnv *e, jclass c, jint h, jint flipOrder)
{
	return draw(h);
}

CHART(processPie)(JNIEnv *e, jclass c, jint h)
{
	return draw(h);
}

CHART(setLabel)(JNIEnv *e, jclass c, jint h, jfloat offset, jint script)
{
	return keep(h, script);
}

CHART(addValueScript)(JNIEnv *e, jclass c, jint h, jint id, jint script)
{
	return keep(h, script);
}

CHART(addHorizontalLabelScript)(JNIEnv *e, jclass c, jint h, jint id, jint script)
{
	return keep(h, script);
}

CHART(addStackValueScript)(JNIEnv *e, jclass c, jint h, jint id, jint stack, jint script)
{
	return keep(h, script);
}

/* Display settings: accepted for a live chart; the stand-in draws no labels, lines or links. */
CHART(setLabels)(JNIEnv *e, jclass c, jint h, jboolean on) { return ok(h); }
CHART(setBorder)(JNIEnv *e, jclass c, jint h, jboolean on) { return ok(h); }
CHART(setGridLines)(JNIEnv *e, jclass c, jint h, jint n) { return ok(h); }
CHART(setSpacing)(JNIEnv *e, jclass c, jint h, jint group, jint bar) { return ok(h); }
CHART(setUserLimits)(JNIEnv *e, jclass c, jint h, jfloat a, jboolean b, jfloat d, jboolean f) { return ok(h); }
CHART(setUserXLimits)(JNIEnv *e, jclass c, jint h, jfloat a, jboolean b, jfloat d, jboolean f) { return ok(h); }
CHART(setPieLabelPosition)(JNIEnv *e, jclass c, jint h, jint n) { return ok(h); }
CHART(setValuePlacement)(JNIEnv *e, jclass c, jint h, jint n) { return ok(h); }
CHART(setOrigin)(JNIEnv *e, jclass c, jint h, jfloat v) { return ok(h); }
CHART(setURL)(JNIEnv *e, jclass c, jint h, jint i, jstring url, jstring window) { return ok(h); }
CHART(setGoTo)(JNIEnv *e, jclass c, jint h, jint i, jint frame, jstring window) { return ok(h); }
CHART(setGoToLabel)(JNIEnv *e, jclass c, jint h, jint i, jstring label, jstring window) { return ok(h); }
CHART(setValueDisplay)(JNIEnv *e, jclass c, jint h, jint label, jint scale, jfloat size) { return ok(h); }
CHART(setHorizontalLabelDisplay)(JNIEnv *e, jclass c, jint h, jint o, jint scale, jfloat size) { return ok(h); }
CHART(setAutoScale)(JNIEnv *e, jclass c, jint h, jboolean on) { return ok(h); }
CHART(setLineStyle)(JNIEnv *e, jclass c, jint h, jint style, jint width, jint alpha, jint by) { return ok(h); }
CHART(setChartLineThickness)(JNIEnv *e, jclass c, jint h, jint n) { return ok(h); }
CHART(setDataCount)(JNIEnv *e, jclass c, jint h, jint n) { return ok(h); }
CHART(setAreaFill)(JNIEnv *e, jclass c, jint h, jboolean on) { return ok(h); }
CHART(setDepth3D)(JNIEnv *e, jclass c, jint h, jfloat v) { return ok(h); }
CHART(setEffect3D)(JNIEnv *e, jclass c, jint h, jboolean on) { return ok(h); }
CHART(drawScatterLines)(JNIEnv *e, jclass c, jint h, jboolean on) { return ok(h); }
CHART(setMaxDataEntries)(JNIEnv *e, jclass c, jint h, jint n) { return ok(h); }
