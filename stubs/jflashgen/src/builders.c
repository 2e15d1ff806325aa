/*
 * builders.c - plain stand-in for the native engine jflashgen (not a renderer): the natives of
 * GifBuilderPeer, JPEGBuilderPeer, PngBuilderPeer, TextBuilderPeer and ProjectorBuilderPeer.
 *
 * Builders keep their settings. Build reads the movie in the input buffer and writes into the
 * output buffer: the image builders a blank image of the set size (else the movie's size, at
 * least one pixel each way, as an opaque movie has size 0) in the background colour (the
 * builder's, else the movie's last top-level "background" line, else white), encoded by the
 * JDK's javax.imageio; the text builder the movie's text items, one a line; the projector builder
 * the player file's bytes followed by the movie's; an image map is an HTML map with no areas.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "jflashgen.h"

/* Size (pixels) and background of a movie in the stand-in format; an opaque movie has size 0. */
static void scan_movie(const Str *m, int *w, int *h, int *bg)
{
	char *text, *line, *next, *p;
	int depth = 0;

	*w = *h = 0;
	*bg = 0xffffff;
	if (m->n < 6 || strncmp(m->p, "movie ", 6) != 0 || !(text = strdup(m->p)))
		return;
	for (line = text; line; line = next) {
		if ((next = strchr(line, '\n')))
			*next++ = 0;
		p = line + 6;
		if (line == text) {
			*w = (int)num(&p);
			*h = (int)num(&p);
		} else if (strncmp(line, "symbol ", 7) == 0) {
			depth++;
		} else if (strcmp(line, "end") == 0 && depth > 0) {
			depth--;
		} else if (depth == 0 && strncmp(line, "background ", 11) == 0) {
			parse_color(line + 11, bg);
		}
	}
	free(text);
}

static jbyteArray one_byte(JNIEnv *e, int v)
{
	jbyteArray a = (*e)->NewByteArray(e, 1);
	jbyte b = (jbyte)v;

	if (a)
		(*e)->SetByteArrayRegion(e, a, 0, 1, &b);
	return a;
}

/* An 8-bit indexed image whose palette holds just the colour, so that it is kept exactly. */
static jobject indexed_image(JNIEnv *e, jclass ci, int w, int h, int rgb)
{
	jclass cm = (*e)->FindClass(e, "java/awt/image/IndexColorModel");
	jmethodID newcm, newimg;
	jbyteArray r, g, b;
	jobject model;

	if (!cm || !(newcm = (*e)->GetMethodID(e, cm, "<init>", "(II[B[B[B)V")) ||
	    !(newimg = (*e)->GetMethodID(e, ci, "<init>", "(IIILjava/awt/image/IndexColorModel;)V")) ||
	    !(r = one_byte(e, rgb >> 16)) || !(g = one_byte(e, rgb >> 8)) || !(b = one_byte(e, rgb)) ||
	    !(model = (*e)->NewObject(e, cm, newcm, 8, 1, r, g, b)))
		return NULL;
	return (*e)->NewObject(e, ci, newimg, w, h, 13, model);
}

/*
 * A w x h image of one colour through javax.imageio: new BufferedImage(w, h, type), setRGB row by
 * row, ImageIO.write(image, format, new ByteArrayOutputStream()). Type 13 is 8-bit indexed.
 */
static int encode(JNIEnv *e, int w, int h, int type, int rgb, const char *format, Str *out)
{
	jclass ci, cb, cio;
	jmethodID newimg, set, newbos, write, tobytes;
	jobject img, bos;
	jstring fmt;
	jintArray row;
	jbyteArray bytes;
	jint *px;
	jbyte *b;
	int x, y, n;

	if (!(ci = (*e)->FindClass(e, "java/awt/image/BufferedImage")) ||
	    !(cb = (*e)->FindClass(e, "java/io/ByteArrayOutputStream")) ||
	    !(cio = (*e)->FindClass(e, "javax/imageio/ImageIO")) ||
	    !(newimg = (*e)->GetMethodID(e, ci, "<init>", "(III)V")) ||
	    !(set = (*e)->GetMethodID(e, ci, "setRGB", "(IIII[III)V")) ||
	    !(newbos = (*e)->GetMethodID(e, cb, "<init>", "()V")) ||
	    !(tobytes = (*e)->GetMethodID(e, cb, "toByteArray", "()[B")) ||
	    !(write = (*e)->GetStaticMethodID(e, cio, "write",
		"(Ljava/awt/image/RenderedImage;Ljava/lang/String;Ljava/io/OutputStream;)Z")))
		goto fail;
	img = type == 13 ? indexed_image(e, ci, w, h, rgb) : (*e)->NewObject(e, ci, newimg, w, h, type);
	if (!img || !(row = (*e)->NewIntArray(e, w)) ||
	    !(px = (*e)->GetIntArrayElements(e, row, NULL)))
		goto fail;
	for (x = 0; x < w; x++)
		px[x] = 0xff000000 | rgb;
	(*e)->ReleaseIntArrayElements(e, row, px, 0);
	for (y = 0; y < h && !(*e)->ExceptionCheck(e); y++)
		(*e)->CallVoidMethod(e, img, set, 0, y, w, 1, row, 0, w);
	if ((*e)->ExceptionCheck(e) || !(bos = (*e)->NewObject(e, cb, newbos)) ||
	    !(fmt = (*e)->NewStringUTF(e, format)))
		goto fail;
	if (!(*e)->CallStaticBooleanMethod(e, cio, write, img, fmt, bos) || (*e)->ExceptionCheck(e))
		goto fail;
	bytes = (*e)->CallObjectMethod(e, bos, tobytes);
	if ((*e)->ExceptionCheck(e) || !bytes || !(b = (*e)->GetByteArrayElements(e, bytes, NULL)))
		goto fail;
	n = (*e)->GetArrayLength(e, bytes);
	out->n = 0;
	sadd(out, b, n);
	(*e)->ReleaseByteArrayElements(e, bytes, b, JNI_ABORT);
	return out->n == n;
fail:
	if ((*e)->ExceptionCheck(e))
		(*e)->ExceptionClear(e);
	return 0;
}

/* BufferedImage types: 1 TYPE_INT_RGB, 2 TYPE_INT_ARGB, 13 TYPE_BYTE_INDEXED */
static jint build_image(JNIEnv *e, jint h, int kind, jint in, jint out, const char *format)
{
	Obj *b, *i, *o;
	int w = 0, ht = 0, bg = 0, type = 1, ok = 0;

	lock();
	if ((b = obj_get(h, kind)) && (i = obj_get(in, K_BUFFER)) && (o = obj_get(out, K_BUFFER)) && i != o) {
		scan_movie(&i->buf, &w, &ht, &bg);
		if (b->iv[B_W] > 0)
			w = b->iv[B_W];
		if (b->iv[B_H] > 0)
			ht = b->iv[B_H];
		if (b->iv[B_BGSET])
			bg = b->iv[B_BG];
		if (kind == K_PNG)
			type = b->iv[B_TYPE] == 0 ? 13 : b->iv[B_TYPE] == 2 ? 2 : 1;
		o->pos = 0;
		ok = encode(e, w > 0 ? w : 1, ht > 0 ? ht : 1, type, bg, format, &o->buf);
	}
	unlock();
	return ok;
}

static jint set_background(JNIEnv *e, jint h, int kind, jstring color)
{
	char *s = cstr(e, color);
	int rgb, ok = parse_color(s, &rgb) && jseti(h, kind, B_BG, rgb) && jseti(h, kind, B_BGSET, 1);

	free(s);
	return ok;
}

static jint set_size(jint h, int kind, int w, int ht)
{
	return jseti(h, kind, B_W, w) && jseti(h, kind, B_H, ht);
}

/* ---------------------------------------------------------------- GifBuilderPeer */

PEER(GifBuilderPeer, New)(JNIEnv *e, jclass c)
{
	return jnew(K_GIF);
}

PEER(GifBuilderPeer, Release)(JNIEnv *e, jclass c, jint h)
{
	return jrelease(h, K_GIF);
}

PEER(GifBuilderPeer, Build)(JNIEnv *e, jclass c, jint h, jint in, jint out)
{
	return build_image(e, h, K_GIF, in, out, "gif");
}

/* An HTML map with no areas, named by the last argument. */
PEER(GifBuilderPeer, BuildImageMap)(JNIEnv *e, jclass c, jint h, jboolean friendly, jint instance, jint in,
	jint out, jstring name)
{
	char *n = cstr(e, name), *p;
	Obj *o;
	int ok = 0;

	lock();
	if (obj_get(h, K_GIF) && obj_get(in, K_BUFFER) && (o = obj_get(out, K_BUFFER)) && in != out) {
		o->buf.n = o->pos = 0;
		sput(&o->buf, "<map name=\"");
		for (p = n ? n : ""; *p; p++)
			if (*p == '"' || *p == '<' || *p == '>' || *p == '&')
				sfmt(&o->buf, "&#%d;", *p);
			else
				sadd(&o->buf, p, 1);
		sput(&o->buf, "\">\n</map>\n");
		ok = 1;
	}
	unlock();
	free(n);
	return ok;
}

PEER(GifBuilderPeer, SetSerial)(JNIEnv *e, jclass c, jint h, jint v) { return jseti(h, K_GIF, B_SERIAL, v); }
PEER(GifBuilderPeer, SetDimensions)(JNIEnv *e, jclass c, jint h, jint w, jint ht) { return set_size(h, K_GIF, w, ht); }
PEER(GifBuilderPeer, SetBackgroundColor)(JNIEnv *e, jclass c, jint h, jstring s) { return set_background(e, h, K_GIF, s); }
PEER(GifBuilderPeer, SetFilePalette)(JNIEnv *e, jclass c, jint h, jstring s) { return jsets(e, h, K_GIF, 0, s); }
PEER(GifBuilderPeer, SetExactFit)(JNIEnv *e, jclass c, jint h, jboolean v) { return jseti(h, K_GIF, B_EXACT, v); }
PEER(GifBuilderPeer, SetQuality)(JNIEnv *e, jclass c, jint h, jboolean v) { return jseti(h, K_GIF, B_QUALITY, v); }
PEER(GifBuilderPeer, SetPaletteType)(JNIEnv *e, jclass c, jint h, jint v) { return jseti(h, K_GIF, B_PTYPE, v); }
PEER(GifBuilderPeer, SetMaxColors)(JNIEnv *e, jclass c, jint h, jint v) { return jseti(h, K_GIF, B_MAXC, v); }
PEER(GifBuilderPeer, SetInterlace)(JNIEnv *e, jclass c, jint h, jboolean v) { return jseti(h, K_GIF, B_INTERLACE, v); }
PEER(GifBuilderPeer, GetInterlace)(JNIEnv *e, jclass c, jint h, jbooleanArray out) { return jgetb(e, h, K_GIF, B_INTERLACE, out); }
PEER(GifBuilderPeer, SetTransparent)(JNIEnv *e, jclass c, jint h, jboolean v) { return jseti(h, K_GIF, B_TRANS, v); }
PEER(GifBuilderPeer, GetTransparent)(JNIEnv *e, jclass c, jint h, jbooleanArray out) { return jgetb(e, h, K_GIF, B_TRANS, out); }
PEER(GifBuilderPeer, SetTransparentSmart)(JNIEnv *e, jclass c, jint h, jboolean v) { return jseti(h, K_GIF, B_TSMART, v); }
PEER(GifBuilderPeer, GetTransparentSmart)(JNIEnv *e, jclass c, jint h, jbooleanArray out) { return jgetb(e, h, K_GIF, B_TSMART, out); }
PEER(GifBuilderPeer, SetTransparentThreshold)(JNIEnv *e, jclass c, jint h, jint v) { return jseti(h, K_GIF, B_THRESH, v); }
PEER(GifBuilderPeer, GetTransparentThreshold)(JNIEnv *e, jclass c, jint h, jintArray out) { return jgeti(e, h, K_GIF, B_THRESH, out); }
PEER(GifBuilderPeer, SetLoopCount)(JNIEnv *e, jclass c, jint h, jint v) { return jseti(h, K_GIF, B_LOOP, v); }
PEER(GifBuilderPeer, GetLoopCount)(JNIEnv *e, jclass c, jint h, jintArray out) { return jgeti(e, h, K_GIF, B_LOOP, out); }
PEER(GifBuilderPeer, SetDither)(JNIEnv *e, jclass c, jint h, jboolean v) { return jseti(h, K_GIF, B_DITHER, v); }
PEER(GifBuilderPeer, GetDither)(JNIEnv *e, jclass c, jint h, jbooleanArray out) { return jgetb(e, h, K_GIF, B_DITHER, out); }
PEER(GifBuilderPeer, SetDitherType)(JNIEnv *e, jclass c, jint h, jint v) { return jseti(h, K_GIF, B_DTYPE, v); }
PEER(GifBuilderPeer, GetDitherType)(JNIEnv *e, jclass c, jint h, jintArray out) { return jgeti(e, h, K_GIF, B_DTYPE, out); }
PEER(GifBuilderPeer, SetSmooth)(JNIEnv *e, jclass c, jint h, jboolean v) { return jseti(h, K_GIF, B_SMOOTH, v); }
PEER(GifBuilderPeer, GetSmooth)(JNIEnv *e, jclass c, jint h, jbooleanArray out) { return jgetb(e, h, K_GIF, B_SMOOTH, out); }
PEER(GifBuilderPeer, SetGradient)(JNIEnv *e, jclass c, jint h, jboolean v) { return jseti(h, K_GIF, B_GRAD, v); }
PEER(GifBuilderPeer, GetGradient)(JNIEnv *e, jclass c, jint h, jbooleanArray out) { return jgetb(e, h, K_GIF, B_GRAD, out); }
PEER(GifBuilderPeer, SetColorOptimization)(JNIEnv *e, jclass c, jint h, jboolean v) { return jseti(h, K_GIF, B_COPT, v); }
PEER(GifBuilderPeer, GetColorOptimization)(JNIEnv *e, jclass c, jint h, jbooleanArray out) { return jgetb(e, h, K_GIF, B_COPT, out); }
PEER(GifBuilderPeer, SetAnimated)(JNIEnv *e, jclass c, jint h, jboolean v) { return jseti(h, K_GIF, B_ANIM, v); }
PEER(GifBuilderPeer, GetAnimated)(JNIEnv *e, jclass c, jint h, jbooleanArray out) { return jgetb(e, h, K_GIF, B_ANIM, out); }

PEER(GifBuilderPeer, GetDimensions)(JNIEnv *e, jclass c, jint h, jintArray w, jintArray ht)
{
	return jgeti(e, h, K_GIF, B_W, w) && jgeti(e, h, K_GIF, B_H, ht);
}

/* ---------------------------------------------------------------- JPEGBuilderPeer */

PEER(JPEGBuilderPeer, New)(JNIEnv *e, jclass c) { return jnew(K_JPEG); }
PEER(JPEGBuilderPeer, Release)(JNIEnv *e, jclass c, jint h) { return jrelease(h, K_JPEG); }
PEER(JPEGBuilderPeer, Build)(JNIEnv *e, jclass c, jint h, jint in, jint out) { return build_image(e, h, K_JPEG, in, out, "jpeg"); }
PEER(JPEGBuilderPeer, SetSerial)(JNIEnv *e, jclass c, jint h, jint v) { return jseti(h, K_JPEG, B_SERIAL, v); }
PEER(JPEGBuilderPeer, SetProgressive)(JNIEnv *e, jclass c, jint h, jboolean v) { return jseti(h, K_JPEG, B_PROG, v); }
PEER(JPEGBuilderPeer, SetQuality)(JNIEnv *e, jclass c, jint h, jint v) { return jseti(h, K_JPEG, B_QUALITY, v); }
PEER(JPEGBuilderPeer, SetDimensions)(JNIEnv *e, jclass c, jint h, jint w, jint ht) { return set_size(h, K_JPEG, w, ht); }
PEER(JPEGBuilderPeer, SetExactFit)(JNIEnv *e, jclass c, jint h, jboolean v) { return jseti(h, K_JPEG, B_EXACT, v); }
PEER(JPEGBuilderPeer, SetBackgroundColor)(JNIEnv *e, jclass c, jint h, jstring s) { return set_background(e, h, K_JPEG, s); }

/* ---------------------------------------------------------------- PngBuilderPeer (type 0, 1, 2: 8, 24, 32 bits) */

PEER(PngBuilderPeer, New)(JNIEnv *e, jclass c) { return jnew(K_PNG); }
PEER(PngBuilderPeer, Release)(JNIEnv *e, jclass c, jint h) { return jrelease(h, K_PNG); }
PEER(PngBuilderPeer, Build)(JNIEnv *e, jclass c, jint h, jint in, jint out) { return build_image(e, h, K_PNG, in, out, "png"); }
PEER(PngBuilderPeer, SetSerial)(JNIEnv *e, jclass c, jint h, jint v) { return jseti(h, K_PNG, B_SERIAL, v); }
PEER(PngBuilderPeer, SetType)(JNIEnv *e, jclass c, jint h, jint v) { return jseti(h, K_PNG, B_TYPE, v); }
PEER(PngBuilderPeer, SetOption)(JNIEnv *e, jclass c, jint h, jint v) { return jseti(h, K_PNG, B_OPTION, v); }
PEER(PngBuilderPeer, SetInterlace)(JNIEnv *e, jclass c, jint h, jboolean v) { return jseti(h, K_PNG, B_INTERLACE, v); }
PEER(PngBuilderPeer, SetDither)(JNIEnv *e, jclass c, jint h, jboolean v) { return jseti(h, K_PNG, B_DITHER, v); }
PEER(PngBuilderPeer, SetSmooth)(JNIEnv *e, jclass c, jint h, jboolean v) { return jseti(h, K_PNG, B_SMOOTH, v); }
PEER(PngBuilderPeer, SetDimensions)(JNIEnv *e, jclass c, jint h, jint w, jint ht) { return set_size(h, K_PNG, w, ht); }
PEER(PngBuilderPeer, SetDitherType)(JNIEnv *e, jclass c, jint h, jint v) { return jseti(h, K_PNG, B_DTYPE, v); }
PEER(PngBuilderPeer, SetGradient)(JNIEnv *e, jclass c, jint h, jboolean v) { return jseti(h, K_PNG, B_GRAD, v); }
PEER(PngBuilderPeer, SetColorOptimization)(JNIEnv *e, jclass c, jint h, jboolean v) { return jseti(h, K_PNG, B_COPT, v); }
PEER(PngBuilderPeer, SetPaletteType)(JNIEnv *e, jclass c, jint h, jint v) { return jseti(h, K_PNG, B_PTYPE, v); }
PEER(PngBuilderPeer, SetMaxColors)(JNIEnv *e, jclass c, jint h, jint v) { return jseti(h, K_PNG, B_MAXC, v); }
PEER(PngBuilderPeer, SetFilePalette)(JNIEnv *e, jclass c, jint h, jstring s) { return jsets(e, h, K_PNG, 0, s); }
PEER(PngBuilderPeer, SetExactFit)(JNIEnv *e, jclass c, jint h, jboolean v) { return jseti(h, K_PNG, B_EXACT, v); }
PEER(PngBuilderPeer, SetBackgroundColor)(JNIEnv *e, jclass c, jint h, jstring s) { return set_background(e, h, K_PNG, s); }

/* ---------------------------------------------------------------- TextBuilderPeer */

PEER(TextBuilderPeer, New)(JNIEnv *e, jclass c)
{
	return jnew(K_TEXTB);
}

PEER(TextBuilderPeer, Release)(JNIEnv *e, jclass c, jint h)
{
	return jrelease(h, K_TEXTB);
}

/* The text of every "text FRAME X Y TEXT" line, one a line. */
PEER(TextBuilderPeer, Build)(JNIEnv *e, jclass c, jint h, jint in, jint out)
{
	Obj *i, *o;
	char *text = NULL, *line, *next, *p;
	int ok = 0;

	lock();
	if (obj_get(h, K_TEXTB) && (i = obj_get(in, K_BUFFER)) && (o = obj_get(out, K_BUFFER)) && i != o) {
		o->buf.n = o->pos = 0;
		if (i->buf.n > 6 && strncmp(i->buf.p, "movie ", 6) == 0)
			text = strdup(i->buf.p);
		for (line = text; line; line = next) {
			if ((next = strchr(line, '\n')))
				*next++ = 0;
			if (strncmp(line, "text ", 5) == 0) {
				p = line + 5;
				num(&p);
				num(&p);
				num(&p);
				sfmt(&o->buf, "%s\n", *p == ' ' ? p + 1 : p);
			}
		}
		ok = 1;
	}
	unlock();
	free(text);
	return ok;
}

/* ---------------------------------------------------------------- ProjectorBuilderPeer */

PEER(ProjectorBuilderPeer, New)(JNIEnv *e, jclass c)
{
	return jnew(K_PROJ);
}

PEER(ProjectorBuilderPeer, Release)(JNIEnv *e, jclass c, jint h)
{
	return jrelease(h, K_PROJ);
}

PEER(ProjectorBuilderPeer, SetOS)(JNIEnv *e, jclass c, jint h, jint os)
{
	return jseti(h, K_PROJ, B_OS, os);
}

PEER(ProjectorBuilderPeer, SetPlayerFile)(JNIEnv *e, jclass c, jint h, jstring file)
{
	return jsets(e, h, K_PROJ, 0, file);
}

/* The player file's bytes, then the movie's; no readable player file is a failure. */
PEER(ProjectorBuilderPeer, Build)(JNIEnv *e, jclass c, jint h, jint in, jint out)
{
	Obj *b, *i, *o;
	Str player = { 0 };
	int ok = 0;

	lock();
	if ((b = obj_get(h, K_PROJ)) && (i = obj_get(in, K_BUFFER)) && (o = obj_get(out, K_BUFFER)) && i != o &&
	    read_file(b->sv[0], &player)) {
		o->buf.n = o->pos = 0;
		sadd(&o->buf, player.p, player.n);
		sadd(&o->buf, i->buf.p, i->buf.n);
		ok = 1;
	}
	unlock();
	free(player.p);
	return ok;
}
