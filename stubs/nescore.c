/*
 * Stand-in for the native NES core behind com.mitarix.nesone.EmulatorJNI.
 *
 * The real core is not part of this project and can't be had. This stand-in emulates nothing: it
 * keeps the ROM's bytes, a frame counter and the pad's pressed bits, and each update() draws a
 * picture and a tone computed from those three, so that frames, buttons, save states, reset and
 * the play speed can be seen working from the Java side.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

#define WIDTH 256
#define HEIGHT 240

static unsigned char *_rom;
static long _romSize;
static jint _frame;
static jint _pad;
static jint _speed = 1;
static jint _picture[WIDTH * HEIGHT];

/* The app's settings live in EmuSettings' static fields. */
static jclass settings(JNIEnv *env)
{
    return (*env)->FindClass(env, "com/mitarix/sharedemu/EmuSettings");
}

static jdouble frameRate(JNIEnv *env)
{
    jclass c = settings(env);
    return (*env)->GetStaticDoubleField(env, c, (*env)->GetStaticFieldID(env, c, "FrameRate", "D"));
}

static FILE *openPath(JNIEnv *env, jstring path, const char *mode)
{
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(name, mode);
    (*env)->ReleaseStringUTFChars(env, path, name);

    return file;
}

static void dropRom(void)
{
    free(_rom);
    _rom = NULL;
    _romSize = 0;
}

JNIEXPORT void JNICALL Java_com_mitarix_nesone_EmulatorJNI_loadRomFile(JNIEnv *env, jobject self, jstring path)
{
    FILE *file = openPath(env, path, "rb");
    dropRom();

    if (file == NULL)
        return;

    fseek(file, 0, SEEK_END);
    _romSize = ftell(file);
    rewind(file);
    _rom = malloc(_romSize > 0 ? _romSize : 1);
    _romSize = (long)fread(_rom, 1, _romSize, file);
    fclose(file);
    _frame = 0;
    _pad = 0;
}

JNIEXPORT void JNICALL Java_com_mitarix_nesone_EmulatorJNI_initEmulator(JNIEnv *env, jobject self, jint flags, jint sampleRate)
{
    _frame = 0;
    _pad = 0;
    _speed = 1;
}

JNIEXPORT void JNICALL Java_com_mitarix_nesone_EmulatorJNI_shutdown(JNIEnv *env, jobject self)
{
    dropRom();
}

JNIEXPORT void JNICALL Java_com_mitarix_nesone_EmulatorJNI_reset(JNIEnv *env, jobject self)
{
    _frame = 0;
}

JNIEXPORT void JNICALL Java_com_mitarix_nesone_EmulatorJNI_getVideoData(JNIEnv *env, jobject self, jintArray pixels)
{
    jsize size = (*env)->GetArrayLength(env, pixels);
    (*env)->SetIntArrayRegion(env, pixels, 0, size < WIDTH * HEIGHT ? size : WIDTH * HEIGHT, _picture);
}

JNIEXPORT void JNICALL Java_com_mitarix_nesone_EmulatorJNI_update(JNIEnv *env, jobject self, jintArray pixels, jintArray input, jshortArray sound, jint sampleRate)
{
    _frame++;

    /* Red from the ROM's bytes, green from the frame counter, blue from the pad's bits. */
    for (int y = 0; y < HEIGHT; y++)
    {
        for (int x = 0; x < WIDTH; x++)
        {
            int i = y * WIDTH + x;
            jint rom = _romSize > 0 ? _rom[(i + _frame) % _romSize] : 0;
            _picture[i] = (jint)(0xFF000000u | (unsigned)rom << 16 | (unsigned)((x + y + _frame) & 0xFF) << 8 | (unsigned)(_pad & 0xFF));
        }
    }

    Java_com_mitarix_nesone_EmulatorJNI_getVideoData(env, self, pixels);

    /* One frame of a square wave, higher while a button is held. */
    jsize samples = (jsize)(sampleRate / frameRate(env));
    jsize room = (*env)->GetArrayLength(env, sound);
    jshort *out = (*env)->GetShortArrayElements(env, sound, NULL);
    int half = sampleRate / (_pad ? 880 : 440) / 2;
    jint start = _frame * samples;

    for (jsize s = 0; s < samples && s < room; s++)
        out[s] = ((start + s) / (half > 0 ? half : 1)) % 2 ? 2000 : -2000;

    (*env)->ReleaseShortArrayElements(env, sound, out, 0);
}

JNIEXPORT jdouble JNICALL Java_com_mitarix_nesone_EmulatorJNI_getFrameLength(JNIEnv *env, jobject self)
{
    return 1000.0 / frameRate(env) / _speed;
}

JNIEXPORT void JNICALL Java_com_mitarix_nesone_EmulatorJNI_buttonDown(JNIEnv *env, jobject self, jint buttonCode)
{
    _pad |= buttonCode;
}

JNIEXPORT void JNICALL Java_com_mitarix_nesone_EmulatorJNI_buttonUp(JNIEnv *env, jobject self, jint buttonCode)
{
    _pad &= ~buttonCode;
}

JNIEXPORT void JNICALL Java_com_mitarix_nesone_EmulatorJNI_saveState(JNIEnv *env, jobject self, jstring path)
{
    FILE *file = openPath(env, path, "wb");

    if (file == NULL)
        return;

    fwrite(&_frame, sizeof _frame, 1, file);
    fwrite(&_pad, sizeof _pad, 1, file);
    fclose(file);
}

JNIEXPORT void JNICALL Java_com_mitarix_nesone_EmulatorJNI_loadState(JNIEnv *env, jobject self, jstring path)
{
    FILE *file = openPath(env, path, "rb");
    jint state[2];

    if (file == NULL)
        return;

    if (fread(state, sizeof state[0], 2, file) == 2)
    {
        _frame = state[0];
        _pad = state[1];
    }

    fclose(file);
}

JNIEXPORT void JNICALL Java_com_mitarix_nesone_EmulatorJNI_togglePlaySpeed(JNIEnv *env, jobject self)
{
    jclass c = settings(env);
    _speed = _speed == 1 ? (*env)->GetStaticIntField(env, c, (*env)->GetStaticFieldID(env, c, "FastForwardSpeed", "I")) : 1;

    if (_speed < 1)
        _speed = 1;
}
