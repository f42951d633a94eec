/*
 * Stand-in for the vendor's audio codec library (the natives AudioPlayer, MonitorNetCtrl_Mic and
 * bProtocol.LayerLiveMicParser declare; loaded by ImageDecoder.InitFFMPEG as libaudiocodec).
 * Written from those callers, it does the real conversions:
 *  - G.711 mu-law, one byte per 16-bit sample (encodeG711 / decodeG711);
 *  - the talk-back frame codec, IMA/DVI ADPCM: encodeFrame turns 320 samples into a 164-byte frame
 *    (coder state: predicted sample 16-bit little endian, step index, reserved byte; then 4-bit
 *    codes, low nibble first), the block AudioCodec.decode_original reads; decodeFrame is its inverse.
 */
#include <jni.h>
#include <stdlib.h>

static const int index_table[16] = { -1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8 };

static const int step_table[89] = {
	7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
	50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
	337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707,
	1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845,
	8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767
};

/* encoder state, carried from frame to frame; reset by the init/deinit calls */
static int enc_valpred = 0;
static int enc_index = 0;

static int clamp(int v, int lo, int hi) { return v < lo ? lo : (v > hi ? hi : v); }

/* ---- G.711 mu-law ---- */
#define ULAW_BIAS 0x84
#define ULAW_CLIP 32635

static unsigned char ulaw_encode(int s)
{
	int sign = 0, exponent = 7, mask, mantissa;
	if (s < 0) { sign = 0x80; s = -s; }
	if (s > ULAW_CLIP) s = ULAW_CLIP;
	s += ULAW_BIAS;
	for (mask = 0x4000; !(s & mask) && exponent > 0; exponent--, mask >>= 1) ;
	mantissa = (s >> (exponent + 3)) & 0x0f;
	return (unsigned char) ~(sign | (exponent << 4) | mantissa);
}

static short ulaw_decode(unsigned char u)
{
	int s;
	u = ~u;
	s = ((((u & 0x0f) << 3) + ULAW_BIAS) << ((u >> 4) & 7)) - ULAW_BIAS;
	return (short) ((u & 0x80) ? -s : s);
}

/* ---- IMA ADPCM ---- */
static int adpcm_step(int code, int *valpred, int *index)
{
	int step = step_table[*index];
	int vpdiff = step >> 3;
	if (code & 4) vpdiff += step;
	if (code & 2) vpdiff += step >> 1;
	if (code & 1) vpdiff += step >> 2;
	*valpred = clamp(*valpred + ((code & 8) ? -vpdiff : vpdiff), -32768, 32767);
	*index = clamp(*index + index_table[code], 0, 88);
	return *valpred;
}

static int adpcm_code(int sample, int valpred, int index)
{
	int step = step_table[index], diff = sample - valpred, code = 0;
	if (diff < 0) { code = 8; diff = -diff; }
	if (diff >= step) { code |= 4; diff -= step; }
	step >>= 1;
	if (diff >= step) { code |= 2; diff -= step; }
	step >>= 1;
	if (diff >= step) code |= 1;
	return code;
}

static jbyteArray encode_frame(JNIEnv *env, jshortArray pcm, jint samples)
{
	jsize avail = (*env)->GetArrayLength(env, pcm);
	int n = samples < avail ? samples : avail, i, size;
	jshort *in;
	unsigned char *out;
	jbyteArray result;
	if (n < 0) n = 0;
	size = 4 + (n + 1) / 2;
	out = calloc(size, 1);
	if (!out) return NULL;
	in = (*env)->GetShortArrayElements(env, pcm, NULL);
	out[0] = enc_valpred & 0xff;
	out[1] = (enc_valpred >> 8) & 0xff;
	out[2] = enc_index;
	for (i = 0; i < n; i++) {
		int code = adpcm_code(in[i], enc_valpred, enc_index);
		adpcm_step(code, &enc_valpred, &enc_index);
		out[4 + i / 2] |= (i & 1) ? code << 4 : code;
	}
	(*env)->ReleaseShortArrayElements(env, pcm, in, JNI_ABORT);
	result = (*env)->NewByteArray(env, size);
	if (result) (*env)->SetByteArrayRegion(env, result, 0, size, (const jbyte *) out);
	free(out);
	return result;
}

static void reset_encoder(void) { enc_valpred = 0; enc_index = 0; }

/* ---- com.obvito.WebEye.AudioPlayer ---- */
JNIEXPORT void JNICALL Java_com_obvito_WebEye_AudioPlayer_initAudioCodec(JNIEnv *env, jobject self) { }
JNIEXPORT void JNICALL Java_com_obvito_WebEye_AudioPlayer_deInitAudioCodec(JNIEnv *env, jobject self) { }

JNIEXPORT jshort JNICALL Java_com_obvito_WebEye_AudioPlayer_decodeG711(JNIEnv *env, jobject self, jbyte b)
{
	return ulaw_decode((unsigned char) b);
}

JNIEXPORT jshortArray JNICALL Java_com_obvito_WebEye_AudioPlayer_decodeFrame(JNIEnv *env, jobject self, jbyteArray enc, jint byteSize)
{
	jsize avail = (*env)->GetArrayLength(env, enc);
	int n = byteSize < avail ? byteSize : avail, i, count, valpred, index;
	jbyte *in;
	jshort *out;
	jshortArray result;
	if (n < 4) return (*env)->NewShortArray(env, 0);
	count = (n - 4) * 2;
	out = malloc(sizeof(jshort) * (count > 0 ? count : 1));
	if (!out) return NULL;
	in = (*env)->GetByteArrayElements(env, enc, NULL);
	valpred = (short) ((in[0] & 0xff) | (in[1] << 8));
	index = clamp(in[2] & 0xff, 0, 88);
	for (i = 0; i < count; i++) {
		int code = ((in[4 + i / 2] & 0xff) >> ((i & 1) ? 4 : 0)) & 0x0f;
		out[i] = (jshort) adpcm_step(code, &valpred, &index);
	}
	(*env)->ReleaseByteArrayElements(env, enc, in, JNI_ABORT);
	result = (*env)->NewShortArray(env, count);
	if (result) (*env)->SetShortArrayRegion(env, result, 0, count, out);
	free(out);
	return result;
}

/* ---- com.obvito.WebEye.MonitorNetCtrl_Mic ---- */
JNIEXPORT void JNICALL Java_com_obvito_WebEye_MonitorNetCtrl_1Mic_initAudioCodec(JNIEnv *env, jobject self) { reset_encoder(); }
JNIEXPORT void JNICALL Java_com_obvito_WebEye_MonitorNetCtrl_1Mic_deInitAudioCodec(JNIEnv *env, jobject self) { reset_encoder(); }

JNIEXPORT jbyteArray JNICALL Java_com_obvito_WebEye_MonitorNetCtrl_1Mic_encodeFrame(JNIEnv *env, jobject self, jshortArray pcm, jint samples)
{
	return encode_frame(env, pcm, samples);
}

JNIEXPORT jbyte JNICALL Java_com_obvito_WebEye_MonitorNetCtrl_1Mic_encodeG711(JNIEnv *env, jobject self, jshort s)
{
	return (jbyte) ulaw_encode(s);
}

/* ---- com.obvito.WebEye.bProtocol.LayerLiveMicParser ---- */
JNIEXPORT void JNICALL Java_com_obvito_WebEye_bProtocol_LayerLiveMicParser_initMicCodec(JNIEnv *env, jobject self) { reset_encoder(); }
JNIEXPORT void JNICALL Java_com_obvito_WebEye_bProtocol_LayerLiveMicParser_deInitMicCodec(JNIEnv *env, jobject self) { reset_encoder(); }

JNIEXPORT jbyteArray JNICALL Java_com_obvito_WebEye_bProtocol_LayerLiveMicParser_encodeFrame(JNIEnv *env, jobject self, jshortArray pcm, jint samples)
{
	return encode_frame(env, pcm, samples);
}

JNIEXPORT jbyte JNICALL Java_com_obvito_WebEye_bProtocol_LayerLiveMicParser_encodeG711(JNIEnv *env, jobject self, jshort s, jint ch)
{
	return (jbyte) ulaw_encode(s);
}
