/*
 * objects.c - plain stand-in for the native engine jflashgen (not a renderer): the natives of
 * ColorPeer, RectPeer, MatrixPeer, FillStylePeer, LineStylePeer, ShapePeer, BitmapPeer and
 * ActionPeer. Each object keeps the fields its setters set, and its getters read them back.
 * A shape keeps only its bounds and colours; a bitmap only its pixel size; an action the list
 * of its steps as text.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "jflashgen.h"

/* ---------------------------------------------------------------- ColorPeer */

static int rgb_of(Obj *o)
{
	return (o->iv[C_R] & 255) << 16 | (o->iv[C_G] & 255) << 8 | (o->iv[C_B] & 255);
}

static jint set_rgb(jint h, int rgb)
{
	Obj *o;

	lock();
	if ((o = obj_get(h, K_COLOR))) {
		o->iv[C_R] = rgb >> 16 & 255;
		o->iv[C_G] = rgb >> 8 & 255;
		o->iv[C_B] = rgb & 255;
	}
	unlock();
	return o != NULL;
}

PEER(ColorPeer, New)(JNIEnv *e, jclass c)
{
	return jnew(K_COLOR);
}

PEER(ColorPeer, Release)(JNIEnv *e, jclass c, jint h)
{
	return jrelease(h, K_COLOR);
}

PEER(ColorPeer, SetRed)(JNIEnv *e, jclass c, jint h, jint v)
{
	return jseti(h, K_COLOR, C_R, v);
}

PEER(ColorPeer, GetRed)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	return jgeti(e, h, K_COLOR, C_R, out);
}

PEER(ColorPeer, SetGreen)(JNIEnv *e, jclass c, jint h, jint v)
{
	return jseti(h, K_COLOR, C_G, v);
}

PEER(ColorPeer, GetGreen)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	return jgeti(e, h, K_COLOR, C_G, out);
}

PEER(ColorPeer, SetBlue)(JNIEnv *e, jclass c, jint h, jint v)
{
	return jseti(h, K_COLOR, C_B, v);
}

PEER(ColorPeer, GetBlue)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	return jgeti(e, h, K_COLOR, C_B, out);
}

PEER(ColorPeer, SetAlpha)(JNIEnv *e, jclass c, jint h, jint v)
{
	return jseti(h, K_COLOR, C_A, v);
}

PEER(ColorPeer, GetAlpha)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	return jgeti(e, h, K_COLOR, C_A, out);
}

PEER(ColorPeer, SetRgb)(JNIEnv *e, jclass c, jint h, jint rgb)
{
	return set_rgb(h, rgb);
}

PEER(ColorPeer, GetRgb)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	Obj *o;
	int v = 0;

	lock();
	if ((o = obj_get(h, K_COLOR)))
		v = rgb_of(o);
	unlock();
	return o && put_int(e, out, v);
}

PEER(ColorPeer, SetRgbValue)(JNIEnv *e, jclass c, jint h, jstring s)
{
	char *t = cstr(e, s);
	int rgb, ok = parse_color(t, &rgb);

	free(t);
	return ok && set_rgb(h, rgb);
}

PEER(ColorPeer, GetRgbValue__Ljava_lang_String_2_3I)(JNIEnv *e, jclass c, jstring s, jintArray out)
{
	char *t = cstr(e, s);
	int rgb, ok = parse_color(t, &rgb);

	free(t);
	return ok && put_int(e, out, rgb);
}

PEER(ColorPeer, GetRedValue)(JNIEnv *e, jclass c, jint rgb)
{
	return rgb >> 16 & 255;
}

PEER(ColorPeer, GetGreenValue)(JNIEnv *e, jclass c, jint rgb)
{
	return rgb >> 8 & 255;
}

PEER(ColorPeer, GetBlueValue)(JNIEnv *e, jclass c, jint rgb)
{
	return rgb & 255;
}

PEER(ColorPeer, GetRgbValue__III)(JNIEnv *e, jclass c, jint r, jint g, jint b)
{
	return (r & 255) << 16 | (g & 255) << 8 | (b & 255);
}

/* half as bright */
PEER(ColorPeer, GetReducedColor)(JNIEnv *e, jclass c, jint rgb)
{
	return rgb >> 1 & 0x7f7f7f;
}

/* each channel to the nearest multiple of 0x33 */
PEER(ColorPeer, MakeWebSafeColor)(JNIEnv *e, jclass c, jint rgb)
{
	int r = ((rgb >> 16 & 255) + 25) / 51 * 51, g = ((rgb >> 8 & 255) + 25) / 51 * 51;

	return r << 16 | g << 8 | ((rgb & 255) + 25) / 51 * 51;
}

/* ---------------------------------------------------------------- RectPeer (twips) */

PEER(RectPeer, New)(JNIEnv *e, jclass c)
{
	return jnew(K_RECT);
}

PEER(RectPeer, Release)(JNIEnv *e, jclass c, jint h)
{
	return jrelease(h, K_RECT);
}

PEER(RectPeer, SetXMin)(JNIEnv *e, jclass c, jint h, jint v)
{
	return jseti(h, K_RECT, R_XMIN, v);
}

PEER(RectPeer, GetXMin)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	return jgeti(e, h, K_RECT, R_XMIN, out);
}

PEER(RectPeer, SetXMax)(JNIEnv *e, jclass c, jint h, jint v)
{
	return jseti(h, K_RECT, R_XMAX, v);
}

PEER(RectPeer, GetXMax)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	return jgeti(e, h, K_RECT, R_XMAX, out);
}

PEER(RectPeer, SetYMin)(JNIEnv *e, jclass c, jint h, jint v)
{
	return jseti(h, K_RECT, R_YMIN, v);
}

PEER(RectPeer, GetYMin)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	return jgeti(e, h, K_RECT, R_YMIN, out);
}

PEER(RectPeer, SetYMax)(JNIEnv *e, jclass c, jint h, jint v)
{
	return jseti(h, K_RECT, R_YMAX, v);
}

PEER(RectPeer, GetYMax)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	return jgeti(e, h, K_RECT, R_YMAX, out);
}

/* ---------------------------------------------------------------- MatrixPeer (placement part) */

PEER(MatrixPeer, New)(JNIEnv *e, jclass c)
{
	return jnew(K_MATRIX);
}

PEER(MatrixPeer, Release)(JNIEnv *e, jclass c, jint h)
{
	return jrelease(h, K_MATRIX);
}

PEER(MatrixPeer, SetAngle)(JNIEnv *e, jclass c, jint h, jfloat v)
{
	return jsetf(h, K_MATRIX, M_ANGLE, v);
}

PEER(MatrixPeer, GetAngle)(JNIEnv *e, jclass c, jint h, jfloatArray out)
{
	return jgetf(e, h, K_MATRIX, M_ANGLE, out);
}

PEER(MatrixPeer, SetXScale)(JNIEnv *e, jclass c, jint h, jfloat v)
{
	return jsetf(h, K_MATRIX, M_XS, v);
}

PEER(MatrixPeer, GetXScale)(JNIEnv *e, jclass c, jint h, jfloatArray out)
{
	return jgetf(e, h, K_MATRIX, M_XS, out);
}

PEER(MatrixPeer, SetYScale)(JNIEnv *e, jclass c, jint h, jfloat v)
{
	return jsetf(h, K_MATRIX, M_YS, v);
}

PEER(MatrixPeer, GetYScale)(JNIEnv *e, jclass c, jint h, jfloatArray out)
{
	return jgetf(e, h, K_MATRIX, M_YS, out);
}

PEER(MatrixPeer, SetXOffset)(JNIEnv *e, jclass c, jint h, jint v)
{
	return jseti(h, K_MATRIX, M_XO, v);
}

PEER(MatrixPeer, GetXOffset)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	return jgeti(e, h, K_MATRIX, M_XO, out);
}

PEER(MatrixPeer, SetYOffset)(JNIEnv *e, jclass c, jint h, jint v)
{
	return jseti(h, K_MATRIX, M_YO, v);
}

PEER(MatrixPeer, GetYOffset)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	return jgeti(e, h, K_MATRIX, M_YO, out);
}

/* ---------------------------------------------------------------- FillStylePeer, LineStylePeer */

/* Copies a colour object's rgb into a style. */
static jint style_color(jint h, int kind, jint color)
{
	Obj *o, *col;
	int ok = 0;

	lock();
	if ((o = obj_get(h, kind)) && (col = obj_get(color, K_COLOR))) {
		o->iv[F_RGB] = rgb_of(col);
		o->iv[F_SET] = 1;
		ok = 1;
	}
	unlock();
	return ok;
}

PEER(FillStylePeer, New)(JNIEnv *e, jclass c)
{
	return jnew(K_FILL);
}

PEER(FillStylePeer, Release)(JNIEnv *e, jclass c, jint h)
{
	return jrelease(h, K_FILL);
}

PEER(FillStylePeer, SetRgb)(JNIEnv *e, jclass c, jint h, jint rgb)
{
	return jseti(h, K_FILL, F_RGB, rgb & 0xffffff) && jseti(h, K_FILL, F_SET, 1);
}

PEER(FillStylePeer, SetColor)(JNIEnv *e, jclass c, jint h, jint color)
{
	return style_color(h, K_FILL, color);
}

PEER(LineStylePeer, New)(JNIEnv *e, jclass c)
{
	return jnew(K_LINE);
}

PEER(LineStylePeer, Release)(JNIEnv *e, jclass c, jint h)
{
	return jrelease(h, K_LINE);
}

PEER(LineStylePeer, SetRgb)(JNIEnv *e, jclass c, jint h, jint rgb)
{
	return jseti(h, K_LINE, F_RGB, rgb & 0xffffff) && jseti(h, K_LINE, F_SET, 1);
}

PEER(LineStylePeer, SetColor)(JNIEnv *e, jclass c, jint h, jint color)
{
	return style_color(h, K_LINE, color);
}

PEER(LineStylePeer, SetWidth)(JNIEnv *e, jclass c, jint h, jint width)
{
	return jseti(h, K_LINE, L_WIDTH, width);
}

/* ---------------------------------------------------------------- ShapePeer: bounds and colours */

static void extend(Obj *o, int xmin, int ymin, int xmax, int ymax)
{
	if (!o->iv[S_HAS] || xmin < o->iv[R_XMIN])
		o->iv[R_XMIN] = xmin;
	if (!o->iv[S_HAS] || ymin < o->iv[R_YMIN])
		o->iv[R_YMIN] = ymin;
	if (!o->iv[S_HAS] || xmax > o->iv[R_XMAX])
		o->iv[R_XMAX] = xmax;
	if (!o->iv[S_HAS] || ymax > o->iv[R_YMAX])
		o->iv[R_YMAX] = ymax;
	o->iv[S_HAS] = 1;
}

static jint shape_point(jint h, int x, int y)
{
	Obj *o;

	lock();
	if ((o = obj_get(h, K_SHAPE)))
		extend(o, x, y, x, y);
	unlock();
	return o != NULL;
}

PEER(ShapePeer, New)(JNIEnv *e, jclass c)
{
	return jnew(K_SHAPE);
}

PEER(ShapePeer, Release)(JNIEnv *e, jclass c, jint h)
{
	return jrelease(h, K_SHAPE);
}

PEER(ShapePeer, SetLineStyle)(JNIEnv *e, jclass c, jint h, jint line)
{
	Obj *o, *l;
	int ok = 0;

	lock();
	if ((o = obj_get(h, K_SHAPE)) && (l = obj_get(line, K_LINE))) {
		o->iv[S_LINE] = l->iv[F_RGB];
		o->iv[S_LW] = l->iv[L_WIDTH];
		ok = 1;
	}
	unlock();
	return ok;
}

/* The fill colour is the first of the two styles that has one. */
PEER(ShapePeer, SetFillStyle)(JNIEnv *e, jclass c, jint h, jint left, jint right)
{
	Obj *o, *l, *r;
	int ok = 0;

	lock();
	if ((o = obj_get(h, K_SHAPE))) {
		l = obj_get(left, K_FILL);
		r = obj_get(right, K_FILL);
		if (l && !l->iv[F_SET])
			l = r;
		o->iv[S_HASFILL] = l && l->iv[F_SET];
		o->iv[S_FILL] = o->iv[S_HASFILL] ? l->iv[F_RGB] : 0;
		ok = 1;
	}
	unlock();
	return ok;
}

PEER(ShapePeer, MoveTo)(JNIEnv *e, jclass c, jint h, jint x, jint y)
{
	return shape_point(h, x, y);
}

PEER(ShapePeer, LineTo)(JNIEnv *e, jclass c, jint h, jint x, jint y)
{
	return shape_point(h, x, y);
}

PEER(ShapePeer, GetBounds)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	Obj *o;
	int id = 0;

	lock();
	if ((o = obj_get(h, K_SHAPE)))
		id = new_rect(o->iv[R_XMIN], o->iv[R_YMIN], o->iv[R_XMAX], o->iv[R_YMAX]);
	unlock();
	return id && put_int(e, out, id);
}

PEER(ShapePeer, Append)(JNIEnv *e, jclass c, jint h, jint other)
{
	Obj *o, *s;
	int ok = 0;

	lock();
	if ((o = obj_get(h, K_SHAPE)) && (s = obj_get(other, K_SHAPE))) {
		if (s->iv[S_HAS])
			extend(o, s->iv[R_XMIN], s->iv[R_YMIN], s->iv[R_XMAX], s->iv[R_YMAX]);
		if (!o->iv[S_HASFILL] && s->iv[S_HASFILL]) {
			o->iv[S_HASFILL] = 1;
			o->iv[S_FILL] = s->iv[S_FILL];
		}
		ok = 1;
	}
	unlock();
	return ok;
}

/* ---------------------------------------------------------------- BitmapPeer: pixel size */

static jint bitmap_buffer(jint h, jint buffer)
{
	Obj *o, *b;
	int ok = 0;

	lock();
	if ((o = obj_get(h, K_BITMAP)) && (b = obj_get(buffer, K_BUFFER)))
		ok = image_size((unsigned char *)b->buf.p, b->buf.n, &o->iv[BM_W], &o->iv[BM_H]);
	unlock();
	return ok;
}

PEER(BitmapPeer, New)(JNIEnv *e, jclass c)
{
	return jnew(K_BITMAP);
}

PEER(BitmapPeer, Release)(JNIEnv *e, jclass c, jint h)
{
	return jrelease(h, K_BITMAP);
}

PEER(BitmapPeer, SetBuffer)(JNIEnv *e, jclass c, jint h, jint buffer)
{
	return bitmap_buffer(h, buffer);
}

PEER(BitmapPeer, SetPngBuffer)(JNIEnv *e, jclass c, jint h, jint buffer)
{
	return bitmap_buffer(h, buffer);
}

PEER(BitmapPeer, GetWidth)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	return jgeti(e, h, K_BITMAP, BM_W, out);
}

PEER(BitmapPeer, GetHeight)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	return jgeti(e, h, K_BITMAP, BM_H, out);
}

PEER(BitmapPeer, SetQuality)(JNIEnv *e, jclass c, jint h, jint v)
{
	return jseti(h, K_BITMAP, BM_QUALITY, v);
}

PEER(BitmapPeer, GetQuality)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	return jgeti(e, h, K_BITMAP, BM_QUALITY, out);
}

PEER(BitmapPeer, SetExport)(JNIEnv *e, jclass c, jint h, jint v)
{
	return jseti(h, K_BITMAP, BM_EXPORT, v);
}

PEER(BitmapPeer, GetExport)(JNIEnv *e, jclass c, jint h, jintArray out)
{
	return jgeti(e, h, K_BITMAP, BM_EXPORT, out);
}

/* ---------------------------------------------------------------- ActionPeer: "step; step arg; ..." */

static jint act(jint h, const char *step, const char *arg)
{
	Obj *o;

	lock();
	if ((o = obj_get(h, K_ACTION)))
		sfmt(&o->buf, "%s%s%s%s", o->buf.n ? "; " : "", step, arg ? " " : "", arg ? arg : "");
	unlock();
	return o != NULL;
}

static jint act_int(jint h, const char *step, int v)
{
	char b[16];

	sprintf(b, "%d", v);
	return act(h, step, b);
}

static jint act_str(JNIEnv *e, jint h, const char *step, jstring a, jstring b)
{
	char *s = cstr(e, a), *t = cstr(e, b);
	Str arg = { 0 };
	jint ok;

	sfmt(&arg, "%s%s%s", s ? s : "", t ? " " : "", t ? t : "");
	ok = act(h, step, arg.p);
	free(arg.p);
	free(s);
	free(t);
	return ok;
}

PEER(ActionPeer, New)(JNIEnv *e, jclass c) { return jnew(K_ACTION); }
PEER(ActionPeer, Release)(JNIEnv *e, jclass c, jint h) { return jrelease(h, K_ACTION); }
PEER(ActionPeer, SetTransitionState)(JNIEnv *e, jclass c, jint h, jint v) { return jseti(h, K_ACTION, 0, v); }
PEER(ActionPeer, AddGotoFrame)(JNIEnv *e, jclass c, jint h, jint v) { return act_int(h, "gotoFrame", v); }
PEER(ActionPeer, AddWaitForFrame)(JNIEnv *e, jclass c, jint h, jint v) { return act_int(h, "waitForFrame", v); }
PEER(ActionPeer, AddPushProperty)(JNIEnv *e, jclass c, jint h, jint v) { return act_int(h, "pushProperty", v); }
PEER(ActionPeer, AddGetURL2)(JNIEnv *e, jclass c, jint h, jint v) { return act_int(h, "getURL2", v); }
PEER(ActionPeer, AddGetURL)(JNIEnv *e, jclass c, jint h, jstring u, jstring t) { return act_str(e, h, "getURL", u, t); }
PEER(ActionPeer, AddTellTarget)(JNIEnv *e, jclass c, jint h, jstring s) { return act_str(e, h, "tellTarget", s, NULL); }
PEER(ActionPeer, AddGotoLabel)(JNIEnv *e, jclass c, jint h, jstring s) { return act_str(e, h, "gotoLabel", s, NULL); }
PEER(ActionPeer, AddPush)(JNIEnv *e, jclass c, jint h, jstring s) { return act_str(e, h, "push", s, NULL); }
PEER(ActionPeer, AddNextFrame)(JNIEnv *e, jclass c, jint h) { return act(h, "nextFrame", NULL); }
PEER(ActionPeer, AddPrevFrame)(JNIEnv *e, jclass c, jint h) { return act(h, "prevFrame", NULL); }
PEER(ActionPeer, AddPlay)(JNIEnv *e, jclass c, jint h) { return act(h, "play", NULL); }
PEER(ActionPeer, AddStop)(JNIEnv *e, jclass c, jint h) { return act(h, "stop", NULL); }
PEER(ActionPeer, AddToggleQuality)(JNIEnv *e, jclass c, jint h) { return act(h, "toggleQuality", NULL); }
PEER(ActionPeer, AddStopSounds)(JNIEnv *e, jclass c, jint h) { return act(h, "stopSounds", NULL); }
PEER(ActionPeer, AddAdd)(JNIEnv *e, jclass c, jint h) { return act(h, "add", NULL); }
PEER(ActionPeer, AddSubtract)(JNIEnv *e, jclass c, jint h) { return act(h, "subtract", NULL); }
PEER(ActionPeer, AddMultiply)(JNIEnv *e, jclass c, jint h) { return act(h, "multiply", NULL); }
PEER(ActionPeer, AddDivide)(JNIEnv *e, jclass c, jint h) { return act(h, "divide", NULL); }
PEER(ActionPeer, AddEq)(JNIEnv *e, jclass c, jint h) { return act(h, "eq", NULL); }
PEER(ActionPeer, AddLess)(JNIEnv *e, jclass c, jint h) { return act(h, "less", NULL); }
PEER(ActionPeer, AddAnd)(JNIEnv *e, jclass c, jint h) { return act(h, "and", NULL); }
PEER(ActionPeer, AddOr)(JNIEnv *e, jclass c, jint h) { return act(h, "or", NULL); }
PEER(ActionPeer, AddNot)(JNIEnv *e, jclass c, jint h) { return act(h, "not", NULL); }
PEER(ActionPeer, AddStringEq)(JNIEnv *e, jclass c, jint h) { return act(h, "stringEq", NULL); }
PEER(ActionPeer, AddStringLength)(JNIEnv *e, jclass c, jint h) { return act(h, "stringLength", NULL); }
PEER(ActionPeer, AddStringAdd)(JNIEnv *e, jclass c, jint h) { return act(h, "stringAdd", NULL); }
PEER(ActionPeer, AddStringExtract)(JNIEnv *e, jclass c, jint h) { return act(h, "stringExtract", NULL); }
PEER(ActionPeer, AddPop)(JNIEnv *e, jclass c, jint h) { return act(h, "pop", NULL); }
PEER(ActionPeer, AddToInteger)(JNIEnv *e, jclass c, jint h) { return act(h, "toInteger", NULL); }
PEER(ActionPeer, AddJump)(JNIEnv *e, jclass c, jint h) { return act(h, "jump", NULL); }
PEER(ActionPeer, AddIf)(JNIEnv *e, jclass c, jint h) { return act(h, "if", NULL); }
PEER(ActionPeer, AddCall)(JNIEnv *e, jclass c, jint h) { return act(h, "call", NULL); }
PEER(ActionPeer, AddGetVariable)(JNIEnv *e, jclass c, jint h) { return act(h, "getVariable", NULL); }
PEER(ActionPeer, AddSetVariable)(JNIEnv *e, jclass c, jint h) { return act(h, "setVariable", NULL); }
PEER(ActionPeer, AddGotoFrame2)(JNIEnv *e, jclass c, jint h) { return act(h, "gotoFrame2", NULL); }
PEER(ActionPeer, AddSetTarget2)(JNIEnv *e, jclass c, jint h) { return act(h, "setTarget2", NULL); }
PEER(ActionPeer, AddGetProperty)(JNIEnv *e, jclass c, jint h) { return act(h, "getProperty", NULL); }
PEER(ActionPeer, AddSetProperty)(JNIEnv *e, jclass c, jint h) { return act(h, "setProperty", NULL); }
PEER(ActionPeer, AddCloneSprite)(JNIEnv *e, jclass c, jint h) { return act(h, "cloneSprite", NULL); }
PEER(ActionPeer, AddRemoveSprite)(JNIEnv *e, jclass c, jint h) { return act(h, "removeSprite", NULL); }
PEER(ActionPeer, AddTrace)(JNIEnv *e, jclass c, jint h) { return act(h, "trace", NULL); }
PEER(ActionPeer, AddStartDrag)(JNIEnv *e, jclass c, jint h) { return act(h, "startDrag", NULL); }
PEER(ActionPeer, AddEndDrag)(JNIEnv *e, jclass c, jint h) { return act(h, "endDrag", NULL); }
PEER(ActionPeer, AddStringLess)(JNIEnv *e, jclass c, jint h) { return act(h, "stringLess", NULL); }
PEER(ActionPeer, AddWaitForFrame2)(JNIEnv *e, jclass c, jint h) { return act(h, "waitForFrame2", NULL); }
PEER(ActionPeer, AddRandomNumber)(JNIEnv *e, jclass c, jint h) { return act(h, "randomNumber", NULL); }
PEER(ActionPeer, AddMBStringLength)(JNIEnv *e, jclass c, jint h) { return act(h, "mbStringLength", NULL); }
PEER(ActionPeer, AddCharToAscii)(JNIEnv *e, jclass c, jint h) { return act(h, "charToAscii", NULL); }
PEER(ActionPeer, AddAsciiToChar)(JNIEnv *e, jclass c, jint h) { return act(h, "asciiToChar", NULL); }
PEER(ActionPeer, AddGetTime)(JNIEnv *e, jclass c, jint h) { return act(h, "getTime", NULL); }
PEER(ActionPeer, AddMBStringExtract)(JNIEnv *e, jclass c, jint h) { return act(h, "mbStringExtract", NULL); }
PEER(ActionPeer, AddMBCharToAscii)(JNIEnv *e, jclass c, jint h) { return act(h, "mbCharToAscii", NULL); }
PEER(ActionPeer, AddMBAsciiToChar)(JNIEnv *e, jclass c, jint h) { return act(h, "mbAsciiToChar", NULL); }
PEER(ActionPeer, AddEndIf)(JNIEnv *e, jclass c, jint h) { return act(h, "endIf", NULL); }
PEER(ActionPeer, AddEndJump)(JNIEnv *e, jclass c, jint h) { return act(h, "endJump", NULL); }
