/*
 * script.c - plain stand-in for the native engine jflashgen (not a renderer): the natives of
 * ScriptPeer, on the stand-in's own text movie format.
 *
 * A template that starts with a "movie" line is read line by line:
 *   movie WIDTH HEIGHT RATE FRAMES          pixels, frames per second, frame count
 *   command FRAME COUNT X0 Y0 X1 Y1 TEXT    a command and its rect (pixels); TEXT is its command string
 *   symbol NAME ... end                     a named symbol: a script of its own
 *   text FRAME X Y TEXT                     a text item; {name} in it is filled by ApplyContext
 * Blank lines are skipped; any other line is kept and written again.
 * Other bytes are an opaque movie: kept as they are and written back unchanged, no commands, size 0.
 *
 * Write gives the movie line, the text items, one line per thing inserted (shape, bitmap, action,
 * frames, sound, background, tag; an inserted script as "symbol NAME", its content and "end"), and
 * for each command its script as "symbol command.I" ... "end" and the settings applied to it.
 * Sizes are kept in twips (pixels * 20) and written in pixels.
 */
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "jflashgen.h"

typedef struct { int frame, x, y; char *s; } Txt;
typedef struct { int frame, count, r[4]; char *text; Obj *script; Str set; } Cmd;
typedef struct { char *line, *name; Obj *ref; int b[4], hasb; } Item;	/* a line, or a script held */
typedef struct {
	char *name;
	Txt *txt;
	Cmd *cmd;
	Obj **sym;
	Item *item;
	int ntxt, ncmd, nsym, nitem;
} Script;

#define SC(o) ((Script *)(o)->ext)

/* an empty movie: no size, one frame, 12 frames a second */
static void defaults(Obj *o)
{
	o->iv[SC_W] = o->iv[SC_H] = o->iv[SC_OPAQUE] = 0;
	o->iv[SC_FRAMES] = 1;
	o->fv[0] = 12;
}

void script_init(Obj *o)
{
	if (!(o->ext = calloc(1, sizeof(Script))))
		abort();	/* out of memory */
	defaults(o);
	o->iv[SC_VERSION] = 4;
}

/* Drops the content; the script is then an empty movie with the same flags. */
static void script_clear(Obj *o)
{
	Script *s = SC(o);
	int i;

	for (i = 0; i < s->ntxt; i++)
		free(s->txt[i].s);
	for (i = 0; i < s->ncmd; i++) {
		free(s->cmd[i].text);
		free(s->cmd[i].set.p);
		obj_drop(s->cmd[i].script);
	}
	for (i = 0; i < s->nsym; i++)
		obj_drop(s->sym[i]);
	for (i = 0; i < s->nitem; i++) {
		free(s->item[i].line);
		free(s->item[i].name);
		obj_drop(s->item[i].ref);
	}
	free(s->txt);
	free(s->cmd);
	free(s->sym);
	free(s->item);
	free(s->name);
	memset(s, 0, sizeof *s);
	o->buf.n = 0;
	defaults(o);
}

void script_free(Obj *o)
{
	script_clear(o);
	free(o->ext);
}

static const char *name_of(Obj *o)
{
	return SC(o)->name ? SC(o)->name : "script";
}

static Item *new_item(Obj *o)
{
	Script *s = SC(o);
	Item *it;

	s->item = grow(s->item, s->nitem, sizeof *s->item);
	it = &s->item[s->nitem++];
	memset(it, 0, sizeof *it);
	return it;
}

/* Adds a line to be written, with its bounds (twips) when given. */
void script_add(Obj *o, const char *line, const int *bounds)
{
	Item *it = new_item(o);

	it->line = strdup(line);
	if (bounds) {
		memcpy(it->b, bounds, sizeof it->b);
		it->hasb = 1;
	}
}

/* Holds another script, written as "symbol NAME", its content and "end". */
static int add_ref(Obj *o, Obj *r, const char *name)
{
	Item *it;

	if (!o || !r || r == o)
		return 0;
	it = new_item(o);
	it->ref = obj_ref(r);
	it->name = strdup(name && *name ? name : name_of(r));
	return 1;
}

/* Line breaks in a value from outside become spaces, so that a written line stays one line. */
static char *oneline(char *s)
{
	char *p;

	for (p = s; p && *p; p++)
		if (*p == '\n' || *p == '\r')
			*p = ' ';
	return s;
}

/* v * scale + offset, kept within the range of an int */
static int place(int v, float scale, int offset)
{
	double d = v * (double)scale + offset;

	return d > 2e9 ? 2000000000 : d < -2e9 ? -2000000000 : d == d ? (int)d : 0;
}

/* ---------------------------------------------------------------- reading */

static int word(char **p, const char *w)
{
	size_t n = strlen(w);

	if (strncmp(*p, w, n) != 0 || ((*p)[n] && (*p)[n] != ' ' && (*p)[n] != '\t'))
		return 0;
	*p += n;
	return 1;
}

static char *skip(char *p)
{
	while (*p == ' ' || *p == '\t')
		p++;
	return p;
}

static Obj *new_script(Obj *parent, const char *name, int is_command)
{
	Obj *o = obj_new(K_SCRIPT);

	if (!o)
		abort();	/* out of memory */
	SC(o)->name = name ? strdup(name) : NULL;
	o->iv[SC_ISCMD] = is_command;
	o->fv[0] = parent->fv[0];
	return o;
}

static void parse(Obj *o, const char *bytes, int n)
{
	Obj *stack[64], *cur = o, *sym;
	char *text, *line, *next, *p;
	Script *s;
	int depth = 0, len;

	script_clear(o);
	if (n < 5 || strncmp(bytes, "movie", 5) != 0 || (n > 5 && !isspace((unsigned char)bytes[5]))) {
		sadd(&o->buf, bytes, n);
		o->iv[SC_OPAQUE] = 1;
		return;
	}
	if (!(text = malloc(n + 1)))
		abort();	/* out of memory */
	memcpy(text, bytes, n);
	text[n] = 0;
	for (line = text; line; line = next) {
		if ((next = strchr(line, '\n')))
			*next++ = 0;
		len = (int)strlen(line);
		if (len > 0 && line[len - 1] == '\r')
			line[len - 1] = 0;
		p = skip(line);
		s = SC(cur);
		if (word(&p, "movie")) {
			cur->iv[SC_W] = (int)(num(&p) * 20);
			cur->iv[SC_H] = (int)(num(&p) * 20);
			cur->fv[0] = (float)num(&p);
			cur->iv[SC_FRAMES] = (int)num(&p);
			if (cur->fv[0] <= 0)
				cur->fv[0] = 12;
			if (cur->iv[SC_FRAMES] < 1)
				cur->iv[SC_FRAMES] = 1;
		} else if (word(&p, "command")) {
			Cmd *m;

			s->cmd = grow(s->cmd, s->ncmd, sizeof *s->cmd);
			m = &s->cmd[s->ncmd++];
			memset(m, 0, sizeof *m);
			m->frame = (int)num(&p);
			m->count = (int)num(&p);
			m->r[R_XMIN] = (int)(num(&p) * 20);
			m->r[R_YMIN] = (int)(num(&p) * 20);
			m->r[R_XMAX] = (int)(num(&p) * 20);
			m->r[R_YMAX] = (int)(num(&p) * 20);
			m->text = strdup(skip(p));
			m->script = new_script(cur, NULL, 1);
		} else if (word(&p, "symbol")) {
			if (depth == 64)
				continue;
			sym = new_script(cur, skip(p), 0);
			s->sym = grow(s->sym, s->nsym, sizeof *s->sym);
			s->sym[s->nsym++] = sym;
			stack[depth++] = cur;
			cur = sym;
		} else if (word(&p, "end")) {
			if (depth > 0)
				cur = stack[--depth];
		} else if (word(&p, "text")) {
			Txt *t;

			s->txt = grow(s->txt, s->ntxt, sizeof *s->txt);
			t = &s->txt[s->ntxt++];
			t->frame = (int)num(&p);
			t->x = (int)(num(&p) * 20);
			t->y = (int)(num(&p) * 20);
			t->s = strdup(skip(p));
		} else if (*p) {
			script_add(cur, p, NULL);
		}
	}
	free(text);
}

/* ---------------------------------------------------------------- writing */

static void write_body(Str *out, Obj *o, int depth)
{
	Script *s = SC(o);
	char a[32], b[32];
	int i;

	if (o->iv[SC_OPAQUE]) {
		sfmt(out, "opaque %d\n", o->buf.n);
		return;
	}
	if (o->iv[SC_BUSY] || depth > 50)
		return;
	o->iv[SC_BUSY] = 1;
	for (i = 0; i < s->ntxt; i++)
		sfmt(out, "text %d %s %s %s\n", s->txt[i].frame, px(a, s->txt[i].x), px(b, s->txt[i].y), s->txt[i].s);
	for (i = 0; i < s->nitem; i++) {
		if (s->item[i].ref) {
			sfmt(out, "symbol %s\n", s->item[i].name);
			write_body(out, s->item[i].ref, depth + 1);
			sput(out, "end\n");
		} else {
			sfmt(out, "%s\n", s->item[i].line);
		}
	}
	for (i = 0; i < s->ncmd; i++) {
		if (s->cmd[i].script) {
			sfmt(out, "symbol command.%d\n", i);
			write_body(out, s->cmd[i].script, depth + 1);
			sput(out, "end\n");
		}
		sadd(out, s->cmd[i].set.p, s->cmd[i].set.n);
	}
	o->iv[SC_BUSY] = 0;
}

static void write_movie(Str *out, Obj *o)
{
	char a[32], b[32], c[32];

	if (o->iv[SC_OPAQUE]) {
		sadd(out, o->buf.p, o->buf.n);
		return;
	}
	sfmt(out, "movie %s %s %s %d\n", px(a, o->iv[SC_W]), px(b, o->iv[SC_H]), fnum(c, o->fv[0]),
		o->iv[SC_FRAMES]);
	write_body(out, o, 0);
}

/* ---------------------------------------------------------------- copies, lookups, bounds */

/* A deep copy, not yet processed. A script met again inside itself is shared, not copied. */
static Obj *copy(Obj *o)
{
	Script *s = SC(o), *d;
	Obj *c, *k;
	int i;

	if (o->iv[SC_BUSY])
		return obj_ref(o);
	c = obj_new(K_SCRIPT);
	if (!c)
		abort();	/* out of memory */
	d = SC(c);
	o->iv[SC_BUSY] = 1;
	memcpy(c->iv, o->iv, sizeof c->iv);
	c->iv[SC_PROCESSED] = c->iv[SC_BUSY] = 0;
	c->fv[0] = o->fv[0];
	sadd(&c->buf, o->buf.p, o->buf.n);
	d->name = s->name ? strdup(s->name) : NULL;
	for (i = 0; i < s->ntxt; i++) {
		d->txt = grow(d->txt, d->ntxt, sizeof *d->txt);
		d->txt[d->ntxt] = s->txt[i];
		d->txt[d->ntxt++].s = strdup(s->txt[i].s);
	}
	for (i = 0; i < s->ncmd; i++) {
		Cmd *m;

		d->cmd = grow(d->cmd, d->ncmd, sizeof *d->cmd);
		m = &d->cmd[d->ncmd++];
		*m = s->cmd[i];
		m->text = strdup(s->cmd[i].text);
		memset(&m->set, 0, sizeof m->set);
		sadd(&m->set, s->cmd[i].set.p, s->cmd[i].set.n);
		m->script = s->cmd[i].script ? copy(s->cmd[i].script) : NULL;
	}
	for (i = 0; i < s->nsym; i++) {
		k = copy(s->sym[i]);
		d->sym = grow(d->sym, d->nsym, sizeof *d->sym);
		d->sym[d->nsym++] = k;
	}
	for (i = 0; i < s->nitem; i++) {
		Item *it = new_item(c);

		*it = s->item[i];
		it->line = it->line ? strdup(it->line) : NULL;
		it->name = it->name ? strdup(it->name) : NULL;
		it->ref = it->ref ? copy(it->ref) : NULL;
	}
	o->iv[SC_BUSY] = 0;
	return c;
}

/* A symbol by name: first among the script's own symbols, then inside them. */
static Obj *find(Obj *o, const char *name, int depth)
{
	Script *s = SC(o);
	Obj *r;
	int i;

	if (depth > 50)
		return NULL;
	for (i = 0; i < s->nsym; i++)
		if (SC(s->sym[i])->name && strcmp(SC(s->sym[i])->name, name) == 0)
			return s->sym[i];
	for (i = 0; i < s->nsym; i++)
		if ((r = find(s->sym[i], name, depth + 1)))
			return r;
	return NULL;
}

static void merge(int *r, const int *b, int *has)
{
	if (!*has || b[R_XMIN] < r[R_XMIN])
		r[R_XMIN] = b[R_XMIN];
	if (!*has || b[R_YMIN] < r[R_YMIN])
		r[R_YMIN] = b[R_YMIN];
	if (!*has || b[R_XMAX] > r[R_XMAX])
		r[R_XMAX] = b[R_XMAX];
	if (!*has || b[R_YMAX] > r[R_YMAX])
		r[R_YMAX] = b[R_YMAX];
	*has = 1;
}

/* The movie's rect, or else the union of the command rects and of the inserted shapes. */
static void bounds(Obj *o, int *r)
{
	Script *s = SC(o);
	int i, has = 0;

	memset(r, 0, 4 * sizeof *r);
	if (o->iv[SC_W] > 0 || o->iv[SC_H] > 0) {
		r[R_XMAX] = o->iv[SC_W];
		r[R_YMAX] = o->iv[SC_H];
		return;
	}
	for (i = 0; i < s->ncmd; i++)
		merge(r, s->cmd[i].r, &has);
	for (i = 0; i < s->nitem; i++)
		if (s->item[i].hasb)
			merge(r, s->item[i].b, &has);
}

/*
 * One line for a shape ("shape X0 Y0 X1 Y1 FILL", its bounds moved and scaled by the matrix m when
 * given), a bitmap ("bitmap W H") or a script ("script NAME"). Returns 0 for anything else.
 */
static int describe(Str *out, int id, Obj *m, int *b, int *hasb)
{
	char t[4][32];
	Obj *o;
	int i, v;

	*hasb = 0;
	if ((o = obj_get(id, K_SHAPE))) {
		memcpy(b, o->iv, 4 * sizeof *b);
		if (m) {
			b[R_XMIN] = place(b[R_XMIN], m->fv[M_XS], m->iv[M_XO]);
			b[R_XMAX] = place(b[R_XMAX], m->fv[M_XS], m->iv[M_XO]);
			b[R_YMIN] = place(b[R_YMIN], m->fv[M_YS], m->iv[M_YO]);
			b[R_YMAX] = place(b[R_YMAX], m->fv[M_YS], m->iv[M_YO]);
		}
		for (i = 0; i < 4; i += 2)
			if (b[i] > b[i + 1]) {
				v = b[i];
				b[i] = b[i + 1];
				b[i + 1] = v;
			}
		*hasb = o->iv[S_HAS];
		sfmt(out, "shape %s %s %s %s ", px(t[0], b[R_XMIN]), px(t[1], b[R_YMIN]), px(t[2], b[R_XMAX]),
			px(t[3], b[R_YMAX]));
		if (o->iv[S_HASFILL])
			sfmt(out, "%06x", o->iv[S_FILL]);
		else
			sput(out, "none");
	} else if ((o = obj_get(id, K_BITMAP))) {
		sfmt(out, "bitmap %d %d", o->iv[BM_W], o->iv[BM_H]);
	} else if ((o = obj_get(id, K_SCRIPT))) {
		sfmt(out, "script %s", name_of(o));
	} else {
		return 0;
	}
	return 1;
}

/* {name} replaced by its value in the context or its parents; unknown names are left as they are */
static char *fill(Obj *ctx, const char *s)
{
	Str out = { 0 };
	const char *p = s, *q, *v;
	char name[256];

	while (*p) {
		if (*p == '{' && (q = strchr(p + 1, '}')) && q - p - 1 < (int)sizeof name) {
			memcpy(name, p + 1, q - p - 1);
			name[q - p - 1] = 0;
			if ((v = ctx_get(ctx, name))) {
				for (; *v; v++)
					sadd(&out, *v == '\n' || *v == '\r' ? " " : v, 1);
				p = q + 1;
				continue;
			}
		}
		sadd(&out, p++, 1);
	}
	return out.p ? out.p : strdup("");
}

/* ---------------------------------------------------------------- helpers of the natives */

/* Takes the lock and finds command i of script h; the caller unlocks. */
static Cmd *find_cmd(jint h, jint i)
{
	Obj *o;

	lock();
	if (!(o = obj_get(h, K_SCRIPT)) || i < 0 || i >= SC(o)->ncmd)
		return NULL;
	return &SC(o)->cmd[i];
}

/* Appends one settings line to command i. */
static jint setting(jint h, jint i, const char *line)
{
	Cmd *m = find_cmd(h, i);

	if (m)
		sfmt(&m->set, "%s\n", line);
	unlock();
	return m != NULL;
}

static jint add_line(jint h, const char *line)
{
	Obj *o;

	lock();
	if ((o = obj_get(h, K_SCRIPT)))
		script_add(o, line, NULL);
	unlock();
	return o != NULL;
}

/* Holds another script; a merged one makes this one at least as long, an appended one adds its frames. */
static jint hold(jint h, jint other, int merge, int append)
{
	Obj *o, *r;
	int ok;

	lock();
	o = obj_get(h, K_SCRIPT);
	r = obj_get(other, K_SCRIPT);
	if ((ok = add_ref(o, r, NULL))) {
		if (merge && r->iv[SC_FRAMES] > o->iv[SC_FRAMES])
			o->iv[SC_FRAMES] = r->iv[SC_FRAMES];
		if (append)
			o->iv[SC_FRAMES] += r->iv[SC_FRAMES];
	}
	unlock();
	return ok;
}

/* A shape, bitmap or script inserted with the placement matrix; a script is held, the rest written. */
static jint insert(jint h, jint obj, jint matrix, const char *name)
{
	Obj *o, *r;
	Str d = { 0 };
	int b[4], hasb, ok = 0;

	lock();
	if ((o = obj_get(h, K_SCRIPT)) && (r = obj_get(obj, K_SCRIPT)))
		ok = add_ref(o, r, name);
	else if (o && describe(&d, obj, obj_get(matrix, K_MATRIX), b, &hasb)) {
		if (name) {
			Str t = { 0 };

			sfmt(&t, "symbol %s\n%s\nend", *name ? name : "object", d.p);
			free(d.p);
			d = t;
		}
		script_add(o, d.p, hasb ? b : NULL);
		ok = 1;
	}
	unlock();
	free(d.p);
	return ok;
}

static jint set_content(jint h, const char *bytes, int n)
{
	Obj *o;

	lock();
	if ((o = obj_get(h, K_SCRIPT)))
		parse(o, bytes, n);
	unlock();
	return o != NULL;
}

static jint put_script(JNIEnv *e, jintArray out, Obj *r)
{
	int id = r ? obj_ref(r)->id : 0;

	unlock();
	return id && put_int(e, out, id);
}

/* ---------------------------------------------------------------- ScriptPeer */

PEER(ScriptPeer, New)(JNIEnv *e, jclass c)
{
	return jnew(K_SCRIPT);
}

PEER(ScriptPeer, Release)(JNIEnv *e, jclass c, jint h)
{
	return jrelease(h, K_SCRIPT);
}

PEER(ScriptPeer, SetSerial)(JNIEnv *e, jclass c, jint h, jint serial)
{
	return jseti(h, K_SCRIPT, SC_SERIAL, serial);
}

PEER(ScriptPeer, SetFile)(JNIEnv *e, jclass c, jint h, jstring path, jboolean delay)
{
	char *p = cstr(e, path);
	Str d = { 0 };
	int ok = read_file(p, &d) && set_content(h, d.p ? d.p : "", d.n);

	free(p);
	free(d.p);
	return ok;
}

PEER(ScriptPeer, SetBuffer)(JNIEnv *e, jclass c, jint h, jint buffer)
{
	Obj *o, *b;

	lock();
	if ((o = obj_get(h, K_SCRIPT)) && (b = obj_get(buffer, K_BUFFER)))
		parse(o, b->buf.p ? b->buf.p : "", b->buf.n);
	unlock();
	return o && b;
}

PEER(ScriptPeer, Write)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	Obj *o, *b = NULL;

	lock();
	if ((o = obj_get(h, K_SCRIPT)) && (b = obj_new(K_BUFFER)))
		write_movie(&b->buf, o);
	unlock();
	return b && put_int(e, out, b->id);
}

PEER(ScriptPeer, InsertAction)(JNIEnv *e, jclass c, jint h, jint action, jint at)
{
	Obj *o, *a;
	Str d = { 0 };
	int ok = 0;

	lock();
	if ((o = obj_get(h, K_SCRIPT)) && (a = obj_get(action, K_ACTION))) {
		sfmt(&d, "action %d %s", at, a->buf.p ? a->buf.p : "");
		script_add(o, d.p, NULL);
		ok = 1;
	}
	unlock();
	free(d.p);
	return ok;
}

PEER(ScriptPeer, InsertObject)(JNIEnv *e, jclass c, jint h, jint obj, jint x, jint y, jint matrix, jint z,
	jint color, jint source, jstring name)
{
	char *n = oneline(cstr(e, name));
	jint ok = insert(h, obj, matrix, n ? n : "");

	free(n);
	return ok;
}

PEER(ScriptPeer, InsertScript)(JNIEnv *e, jclass c, jint h, jint other, jint x, jint y, jint matrix, jint z,
	jint color)
{
	return hold(h, other, 0, 0);
}

PEER(ScriptPeer, InsertShape)(JNIEnv *e, jclass c, jint h, jint shape, jint x, jint y, jint matrix, jint z,
	jint color)
{
	return jok(shape, K_SHAPE) && insert(h, shape, matrix, NULL);
}

PEER(ScriptPeer, InsertBitmap)(JNIEnv *e, jclass c, jint h, jint bitmap, jint x, jint y, jint matrix, jint z,
	jint color)
{
	return jok(bitmap, K_BITMAP) && insert(h, bitmap, matrix, NULL);
}

PEER(ScriptPeer, InsertAnimatedBitmapBuffer)(JNIEnv *e, jclass c, jint h, jint buffer, jint x, jint y,
	jint matrix, jint z, jint color, jboolean repeat, jint delay, jint start, jint end)
{
	Obj *o, *b;
	char line[64];
	int w, ht, ok = 0;

	lock();
	if ((o = obj_get(h, K_SCRIPT)) && (b = obj_get(buffer, K_BUFFER)) &&
	    image_size((unsigned char *)b->buf.p, b->buf.n, &w, &ht)) {
		sprintf(line, "bitmap %d %d", w, ht);
		script_add(o, line, NULL);
		ok = 1;
	}
	unlock();
	return ok;
}

/* The sound stays as it is: the converted buffer gets the same bytes. */
PEER(ScriptPeer, MP3convert)(JNIEnv *e, jclass c, jint h, jint in, jint out, jint rate, jint bits,
	jint channels, jint quality, jint type)
{
	Obj *a, *b;
	int ok = 0;

	lock();
	if (obj_get(h, K_SCRIPT) && (a = obj_get(in, K_BUFFER)) && (b = obj_get(out, K_BUFFER)) && a != b) {
		b->buf.n = b->pos = 0;
		sadd(&b->buf, a->buf.p, a->buf.n);
		ok = 1;
	}
	unlock();
	return ok;
}

PEER(ScriptPeer, InsertBackgroundColor)(JNIEnv *e, jclass c, jint h, jint color)
{
	Obj *col;
	char line[32];
	int rgb = 0, ok;

	lock();
	if ((ok = (col = obj_get(color, K_COLOR)) != NULL))
		rgb = (col->iv[C_R] & 255) << 16 | (col->iv[C_G] & 255) << 8 | (col->iv[C_B] & 255);
	unlock();
	sprintf(line, "background %06x", rgb);
	return ok && add_line(h, line);
}

PEER(ScriptPeer, InsertFrames)(JNIEnv *e, jclass c, jint h, jint count, jint at)
{
	Obj *o;
	char line[48];
	int ok = 0;

	lock();
	if ((o = obj_get(h, K_SCRIPT)) && count >= 0) {
		if (count > 0) {
			o->iv[SC_FRAMES] += count;
			sprintf(line, "frames %d %d", count, at);
			script_add(o, line, NULL);
		}
		ok = 1;
	}
	unlock();
	return ok;
}

PEER(ScriptPeer, InsertSound)(JNIEnv *e, jclass c, jint h, jint sound, jint at, jint channel)
{
	Obj *o, *s;
	Str d = { 0 };
	int ok = 0;

	lock();
	if ((o = obj_get(h, K_SCRIPT)) && (s = obj_get(sound, K_SCRIPT))) {
		sfmt(&d, "sound %s %d %d", name_of(s), at, channel);
		script_add(o, d.p, NULL);
		ok = 1;
	}
	unlock();
	free(d.p);
	return ok;
}

PEER(ScriptPeer, MergeScript)(JNIEnv *e, jclass c, jint h, jint other, jint a, jint b, jint d, jint f,
	jint color)
{
	return hold(h, other, 1, 0);
}

PEER(ScriptPeer, AppendScript)(JNIEnv *e, jclass c, jint h, jint other)
{
	return hold(h, other, 0, 1);
}

PEER(ScriptPeer, AddTag)(JNIEnv *e, jclass c, jint h, jstring tag)
{
	char *t = oneline(cstr(e, tag));
	Str d = { 0 };
	jint ok;

	sfmt(&d, "tag %s", t ? t : "");
	ok = t && add_line(h, d.p);
	free(t);
	free(d.p);
	return ok;
}

PEER(ScriptPeer, AddExternalMedia)(JNIEnv *e, jclass c, jint h, jint media)
{
	return jok(h, K_SCRIPT) && jok(media, K_SCRIPT);
}

PEER(ScriptPeer, GetWidth)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	return jgeti(e, h, K_SCRIPT, SC_W, out);
}

PEER(ScriptPeer, GetHeight)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	return jgeti(e, h, K_SCRIPT, SC_H, out);
}

PEER(ScriptPeer, SetWidth)(JNIEnv *e, jclass c, jint h, jint v)
{
	return jseti(h, K_SCRIPT, SC_W, v);
}

PEER(ScriptPeer, SetHeight)(JNIEnv *e, jclass c, jint h, jint v)
{
	return jseti(h, K_SCRIPT, SC_H, v);
}

PEER(ScriptPeer, GetBounds)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	Obj *o;
	int r[4], id = 0;

	lock();
	if ((o = obj_get(h, K_SCRIPT))) {
		bounds(o, r);
		id = new_rect(r[R_XMIN], r[R_YMIN], r[R_XMAX], r[R_YMAX]);
	}
	unlock();
	return id && put_int(e, out, id);
}

PEER(ScriptPeer, SetFrameRate)(JNIEnv *e, jclass c, jint h, jfloat v)
{
	return jsetf(h, K_SCRIPT, 0, v);
}

PEER(ScriptPeer, GetFrameRate)(JNIEnv *e, jclass c, jint h, jfloatArray out)
{
	return jgetf(e, h, K_SCRIPT, 0, out);
}

PEER(ScriptPeer, GetLastFrame)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	return jgeti(e, h, K_SCRIPT, SC_FRAMES, out);
}

PEER(ScriptPeer, GetFileVersion)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	return jgeti(e, h, K_SCRIPT, SC_VERSION, out);
}

PEER(ScriptPeer, SetFileVersion)(JNIEnv *e, jclass c, jint h, jint v)
{
	return jseti(h, K_SCRIPT, SC_VERSION, v);
}

PEER(ScriptPeer, GetIsCommand)(JNIEnv *e, jclass c, jint h, jbooleanArray out)
{
	return jgetb(e, h, K_SCRIPT, SC_ISCMD, out);
}

PEER(ScriptPeer, GetIsProcessed)(JNIEnv *e, jclass c, jint h, jbooleanArray out)
{
	return jgetb(e, h, K_SCRIPT, SC_PROCESSED, out);
}

PEER(ScriptPeer, SetIsProcessed)(JNIEnv *e, jclass c, jint h, jboolean v)
{
	return jseti(h, K_SCRIPT, SC_PROCESSED, v);
}

PEER(ScriptPeer, GetLoadTopDown)(JNIEnv *e, jclass c, jint h, jbooleanArray out)
{
	return jgetb(e, h, K_SCRIPT, SC_TOPDOWN, out);
}

PEER(ScriptPeer, SetLoadTopDown)(JNIEnv *e, jclass c, jint h, jboolean v)
{
	return jseti(h, K_SCRIPT, SC_TOPDOWN, v);
}

/* ---------------------------------------------------------------- commands */

PEER(ScriptPeer, GetCommandCount)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	Obj *o;
	int n = 0;

	lock();
	if ((o = obj_get(h, K_SCRIPT)))
		n = SC(o)->ncmd;
	unlock();
	return o && put_int(e, out, n);
}

PEER(ScriptPeer, GetCommandString)(JNIEnv *e, jclass c, jint h, jint i, jobjectArray out)
{
	Cmd *m = find_cmd(h, i);
	char *s = m ? strdup(m->text) : NULL;
	int ok;

	unlock();
	ok = s && put_str(e, out, s);
	free(s);
	return ok;
}

PEER(ScriptPeer, GetCommandFrameIndex)(JNIEnv *e, jclass c, jint h, jint i, jintArray out)
{
	Cmd *m = find_cmd(h, i);
	int v = m ? m->frame : 0;

	unlock();
	return m && put_int(e, out, v);
}

PEER(ScriptPeer, GetCommandFrameCount)(JNIEnv *e, jclass c, jint h, jint i, jintArray out)
{
	Cmd *m = find_cmd(h, i);
	int v = m ? m->count : 0;

	unlock();
	return m && put_int(e, out, v);
}

PEER(ScriptPeer, GetCommandRect)(JNIEnv *e, jclass c, jint h, jint i, jintArray out)
{
	Cmd *m = find_cmd(h, i);
	int id = m ? new_rect(m->r[R_XMIN], m->r[R_YMIN], m->r[R_XMAX], m->r[R_YMAX]) : 0;

	unlock();
	return id && put_int(e, out, id);
}

/* The caller gets a reference of its own. */
PEER(ScriptPeer, GetCommandScript)(JNIEnv *e, jclass c, jint h, jint i, jintArray out)
{
	Cmd *m = find_cmd(h, i);

	return put_script(e, out, m ? m->script : NULL);
}

PEER(ScriptPeer, SetCommandScript)(JNIEnv *e, jclass c, jint h, jint i, jint script)
{
	Cmd *m = find_cmd(h, i);
	Obj *r = obj_get(script, K_SCRIPT);
	int ok = m && (r || script == 0);

	if (ok) {
		obj_ref(r);
		obj_drop(m->script);
		m->script = r;
	}
	unlock();
	return ok;
}

/* An empty label is no setting. */
PEER(ScriptPeer, SetCommandLabel)(JNIEnv *e, jclass c, jint h, jint i, jstring label)
{
	char *l = oneline(cstr(e, label));
	Str d = { 0 };
	jint ok;

	if (l && *l) {
		sfmt(&d, "label %d %s", i, l);
		ok = setting(h, i, d.p);
	} else {
		ok = find_cmd(h, i) != NULL;
		unlock();
	}
	free(l);
	free(d.p);
	return ok;
}

PEER(ScriptPeer, SetCommandMask)(JNIEnv *e, jclass c, jint h, jint i, jint mask)
{
	Cmd *m = find_cmd(h, i);
	Str d = { 0 };
	int b[4], hasb, ok = 0;

	if (m) {
		sfmt(&d, "mask %d ", i);
		if ((ok = describe(&d, mask, NULL, b, &hasb)))
			sfmt(&m->set, "%s\n", d.p);
	}
	unlock();
	free(d.p);
	return ok;
}

PEER(ScriptPeer, SetCommandTint)(JNIEnv *e, jclass c, jint h, jint i, jint rgb, jfloat amount)
{
	char line[64], a[32];

	sprintf(line, "tint %d %06x %s", i, rgb & 0xffffff, fnum(a, amount));
	return setting(h, i, line);
}

PEER(ScriptPeer, SetCommandBrightness)(JNIEnv *e, jclass c, jint h, jint i, jfloat v)
{
	char line[64], a[32];

	sprintf(line, "brightness %d %s", i, fnum(a, v));
	return setting(h, i, line);
}

PEER(ScriptPeer, SetCommandTransparency)(JNIEnv *e, jclass c, jint h, jint i, jfloat v)
{
	char line[64], a[32];

	sprintf(line, "alpha %d %s", i, fnum(a, v));
	return setting(h, i, line);
}

PEER(ScriptPeer, SetCommandColor)(JNIEnv *e, jclass c, jint h, jint i, jfloat rm, jint ra, jfloat gm, jint ga,
	jfloat bm, jint ba, jfloat am, jint aa)
{
	char line[256], t[4][32];

	sprintf(line, "color %d %s %d %s %d %s %d %s %d", i, fnum(t[0], rm), ra, fnum(t[1], gm), ga,
		fnum(t[2], bm), ba, fnum(t[3], am), aa);
	return setting(h, i, line);
}

PEER(ScriptPeer, SetCommandMatrix)(JNIEnv *e, jclass c, jint h, jint i, jint matrix)
{
	Cmd *m = find_cmd(h, i);
	Obj *x = obj_get(matrix, K_MATRIX);
	char t[5][32];

	if (m && x)
		sfmt(&m->set, "matrix %d %s %s %s %s %s\n", i, fnum(t[0], x->fv[M_ANGLE]), fnum(t[1], x->fv[M_XS]),
			fnum(t[2], x->fv[M_YS]), px(t[3], x->iv[M_XO]), px(t[4], x->iv[M_YO]));
	unlock();
	return m && x;
}

/* ---------------------------------------------------------------- symbols and context */

PEER(ScriptPeer, GetScriptCount)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	Obj *o;
	int n = 0;

	lock();
	if ((o = obj_get(h, K_SCRIPT)))
		n = SC(o)->nsym;
	unlock();
	return o && put_int(e, out, n);
}

/* The caller gets a reference of its own. */
PEER(ScriptPeer, GetScript)(JNIEnv *e, jclass c, jint h, jint i, jintArray out)
{
	Obj *o;

	lock();
	o = obj_get(h, K_SCRIPT);
	return put_script(e, out, o && i >= 0 && i < SC(o)->nsym ? SC(o)->sym[i] : NULL);
}

/* The caller gets a reference of its own. */
PEER(ScriptPeer, FindScript)(JNIEnv *e, jclass c, jint h, jstring name, jintArray out)
{
	char *n = cstr(e, name);
	Obj *o;
	jint ok;

	lock();
	o = obj_get(h, K_SCRIPT);
	ok = put_script(e, out, o && n ? find(o, n, 0) : NULL);
	free(n);
	return ok;
}

/* A sound is a symbol of that name; the script keeps it (the Java Sound does not release it). */
PEER(ScriptPeer, FindSound)(JNIEnv *e, jclass c, jint h, jstring name, jintArray out)
{
	char *n = cstr(e, name);
	Obj *o, *r = NULL;

	lock();
	if ((o = obj_get(h, K_SCRIPT)) && n)
		r = find(o, n, 0);
	unlock();
	free(n);
	return r && put_int(e, out, r->id);
}

PEER(ScriptPeer, CopyScript)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	Obj *o, *r = NULL;

	lock();
	if ((o = obj_get(h, K_SCRIPT)))
		r = copy(o);
	unlock();
	return r && put_int(e, out, r->id);
}

PEER(ScriptPeer, ApplyContext)(JNIEnv *e, jclass c, jint h, jint context)
{
	Obj *o, *ctx;
	Script *s;
	char *t;
	int i;

	lock();
	if ((o = obj_get(h, K_SCRIPT)) && (ctx = obj_get(context, K_CONTEXT))) {
		s = SC(o);
		for (i = 0; i < s->ntxt; i++) {
			t = fill(ctx, s->txt[i].s);
			free(s->txt[i].s);
			s->txt[i].s = t;
		}
	}
	unlock();
	return o && ctx;
}

/* The template format has no external fonts. */
PEER(ScriptPeer, GetExternalFontCount)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	return jok(h, K_SCRIPT) && put_int(e, out, 0);
}

PEER(ScriptPeer, GetExternalFontFile)(JNIEnv *e, jclass c, jint h, jint i, jobjectArray out)
{
	return 0;
}

PEER(ScriptPeer, LoadExternalFontBuffer)(JNIEnv *e, jclass c, jint h, jint i, jint buffer)
{
	return 0;
}
