/*
 * Stand-in for the native GL renderer libGraphicsGL.so (not available).
 * It implements every native method of wwsMainA, Graphics and ImageBuffer so the game runs
 * under Robolectric: image buffers and images get real increasing numbers with their sizes,
 * updateImageBuffer pulls each new image's pixels through ImageBuffer.getBitmapByteBuffer as a
 * renderer would upload them, and the drawing calls draw nothing.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>

#define IB_NULL (-1)

typedef struct {
    int used;
    int width;
    int height;
    int pending;
    void *pixels;
} Entry;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Entry *images;
static int imageCount;
static int imageCapacity;
static int reservedCount;

static void freeImages(void)
{
    for (int i = 0; i < imageCount; i++) {
        free(images[i].pixels);
    }
    free(images);
    images = NULL;
    imageCount = imageCapacity = reservedCount = 0;
}

/* Buffer 0 is the default buffer; others must come from addImageBufferReserved. */
static int addImage(int no, int width, int height, int pending)
{
    if (no < 0 || no > reservedCount || width <= 0 || height <= 0) {
        return IB_NULL;
    }
    if (imageCount == imageCapacity) {
        imageCapacity = imageCapacity ? imageCapacity * 2 : 256;
        images = realloc(images, sizeof(Entry) * imageCapacity);
    }
    Entry *e = &images[imageCount];
    e->used = 1;
    e->width = width;
    e->height = height;
    e->pending = pending;
    e->pixels = NULL;
    return imageCount++;
}

/* wwsMainA */
JNIEXPORT void JNICALL Java_syronor_wws_soe_wwsMainA_ndkInitialize(JNIEnv *env, jobject obj) {}
JNIEXPORT void JNICALL Java_syronor_wws_soe_wwsMainA_ndkFinalize(JNIEnv *env, jobject obj) {}
JNIEXPORT void JNICALL Java_syronor_wws_soe_wwsMainA_ndkPause(JNIEnv *env, jobject obj) {}
JNIEXPORT void JNICALL Java_syronor_wws_soe_wwsMainA_surfaceCreated(JNIEnv *env, jobject obj) {}
JNIEXPORT void JNICALL Java_syronor_wws_soe_wwsMainA_renderBegin(JNIEnv *env, jobject obj) {}
JNIEXPORT void JNICALL Java_syronor_wws_soe_wwsMainA_renderEnd(JNIEnv *env, jobject obj) {}

/* The logical width that keeps the screen's aspect at the logical height dispH. */
JNIEXPORT jint JNICALL Java_syronor_wws_soe_wwsMainA_surfaceChanged(JNIEnv *env, jobject obj, jint w, jint h, jint dispH)
{
    return h > 0 ? w * dispH / h : 0;
}

/* Graphics: drawing draws nothing. */
JNIEXPORT void JNICALL Java_syronor_wws_soe_Graphics_initGraphics(JNIEnv *env, jobject obj) {}
JNIEXPORT void JNICALL Java_syronor_wws_soe_Graphics_flushGraphics(JNIEnv *env, jobject obj) {}
JNIEXPORT void JNICALL Java_syronor_wws_soe_Graphics_drawLineGraphics(JNIEnv *env, jobject obj, jint a, jint b, jint c, jint d) {}
JNIEXPORT void JNICALL Java_syronor_wws_soe_Graphics_drawRectGraphics(JNIEnv *env, jobject obj, jint a, jint b, jint c, jint d) {}
JNIEXPORT void JNICALL Java_syronor_wws_soe_Graphics_drawArcGraphics(JNIEnv *env, jobject obj, jint a, jint b, jint c, jint d) {}
JNIEXPORT void JNICALL Java_syronor_wws_soe_Graphics_drawArcAngleGraphics(JNIEnv *env, jobject obj, jint a, jint b, jint c, jint d, jint e, jint f) {}
JNIEXPORT void JNICALL Java_syronor_wws_soe_Graphics_fillRectGraphics(JNIEnv *env, jobject obj, jint a, jint b, jint c, jint d) {}
JNIEXPORT void JNICALL Java_syronor_wws_soe_Graphics_fillArcGraphics(JNIEnv *env, jobject obj, jint a, jint b, jint c, jint d) {}
JNIEXPORT void JNICALL Java_syronor_wws_soe_Graphics_fillArcAngleGraphics(JNIEnv *env, jobject obj, jint a, jint b, jint c, jint d, jint e, jint f) {}
JNIEXPORT void JNICALL Java_syronor_wws_soe_Graphics_fillTriangleGraphics(JNIEnv *env, jobject obj, jint a, jint b, jint c, jint d, jint e, jint f) {}
JNIEXPORT void JNICALL Java_syronor_wws_soe_Graphics_drawImageGraphics(JNIEnv *env, jobject obj, jint n, jint x, jint y) {}
JNIEXPORT void JNICALL Java_syronor_wws_soe_Graphics_drawScaledImageGraphics(JNIEnv *env, jobject obj, jint n, jint x, jint y, jint w, jint h) {}
JNIEXPORT void JNICALL Java_syronor_wws_soe_Graphics_drawImageArrayGraphics(JNIEnv *env, jobject obj, jintArray nums, jint x, jint y, jfloat size) {}
JNIEXPORT void JNICALL Java_syronor_wws_soe_Graphics_drawRegionGraphics(JNIEnv *env, jobject obj, jint n, jint sx, jint sy, jint w, jint h, jint t, jint x, jint y) {}
JNIEXPORT void JNICALL Java_syronor_wws_soe_Graphics_drawTransformImageGraphics(JNIEnv *env, jobject obj, jint n, jfloat x, jfloat y, jfloat r, jfloat sx, jfloat sy, jint a) {}
JNIEXPORT void JNICALL Java_syronor_wws_soe_Graphics_setColorGraphics(JNIEnv *env, jobject obj, jint a, jint r, jint g, jint b) {}
JNIEXPORT void JNICALL Java_syronor_wws_soe_Graphics_setBlendModeGraphics(JNIEnv *env, jobject obj, jint blend) {}
JNIEXPORT void JNICALL Java_syronor_wws_soe_Graphics_translateGraphics(JNIEnv *env, jobject obj, jint dx, jint dy) {}
JNIEXPORT void JNICALL Java_syronor_wws_soe_Graphics_setClipGraphics(JNIEnv *env, jobject obj, jint x, jint y, jint w, jint h) {}
JNIEXPORT void JNICALL Java_syronor_wws_soe_Graphics_clearClipGraphics(JNIEnv *env, jobject obj) {}

/* ImageBuffer */
JNIEXPORT void JNICALL Java_syronor_wws_soe_ImageBuffer_initImageBuffer(JNIEnv *env, jobject obj, jint w, jint h, jboolean is16bit)
{
    pthread_mutex_lock(&lock);
    freeImages();
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_syronor_wws_soe_ImageBuffer_optimizationImageBuffer(JNIEnv *env, jobject obj) {}

/* A lost GL context loses the textures: every live image is pulled again at the next update. */
JNIEXPORT void JNICALL Java_syronor_wws_soe_ImageBuffer_recreateImageBuffer(JNIEnv *env, jobject obj)
{
    pthread_mutex_lock(&lock);
    for (int i = 0; i < imageCount; i++) {
        images[i].pending = images[i].used;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_syronor_wws_soe_ImageBuffer_addImageBufferReserved(JNIEnv *env, jobject obj)
{
    pthread_mutex_lock(&lock);
    jint no = ++reservedCount;
    pthread_mutex_unlock(&lock);
    return no;
}

JNIEXPORT jint JNICALL Java_syronor_wws_soe_ImageBuffer_addImageBufferReservedWithBPP(JNIEnv *env, jobject obj, jboolean is16bit)
{
    return Java_syronor_wws_soe_ImageBuffer_addImageBufferReserved(env, obj);
}

JNIEXPORT jint JNICALL Java_syronor_wws_soe_ImageBuffer_addImageBuffer(JNIEnv *env, jobject obj, jint no, jint w, jint h)
{
    pthread_mutex_lock(&lock);
    jint res = addImage(no, w, h, 1);
    pthread_mutex_unlock(&lock);
    return res;
}

JNIEXPORT jintArray JNICALL Java_syronor_wws_soe_ImageBuffer_addImageBufferArray(JNIEnv *env, jobject obj, jint no, jintArray widths, jintArray heights)
{
    jsize n = (*env)->GetArrayLength(env, widths);
    jint *w = (*env)->GetIntArrayElements(env, widths, NULL);
    jint *h = (*env)->GetIntArrayElements(env, heights, NULL);
    jint *nos = malloc(sizeof(jint) * (n > 0 ? n : 1));
    pthread_mutex_lock(&lock);
    for (jsize i = 0; i < n; i++) {
        nos[i] = addImage(no, w[i], h[i], 1);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseIntArrayElements(env, widths, w, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, heights, h, JNI_ABORT);
    jintArray res = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, res, 0, n, nos);
    free(nos);
    return res;
}

/* A region of a live image; it shares the source's pixels, so nothing is pulled for it. */
JNIEXPORT jint JNICALL Java_syronor_wws_soe_ImageBuffer_addImageBufferArea(JNIEnv *env, jobject obj, jint no, jint x, jint y, jint w, jint h)
{
    jint res = IB_NULL;
    pthread_mutex_lock(&lock);
    if (no >= 0 && no < imageCount && images[no].used
            && x >= 0 && y >= 0 && x + w <= images[no].width && y + h <= images[no].height) {
        res = addImage(0, w, h, 0);
    }
    pthread_mutex_unlock(&lock);
    return res;
}

JNIEXPORT jboolean JNICALL Java_syronor_wws_soe_ImageBuffer_deleteImageBuffer(JNIEnv *env, jobject obj, jint no)
{
    jboolean res = JNI_FALSE;
    pthread_mutex_lock(&lock);
    if (no >= 0 && no < imageCount && images[no].used) {
        images[no].used = 0;
        images[no].pending = 0;
        free(images[no].pixels);
        images[no].pixels = NULL;
        res = JNI_TRUE;
    }
    pthread_mutex_unlock(&lock);
    return res;
}

JNIEXPORT void JNICALL Java_syronor_wws_soe_ImageBuffer_updateImageBuffer(JNIEnv *env, jobject obj)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID get = (*env)->GetMethodID(env, cls, "getBitmapByteBuffer", "(Ljava/nio/ByteBuffer;I)Z");
    pthread_mutex_lock(&lock);
    for (int i = 0; i < imageCount; i++) {
        Entry *e = &images[i];
        if (!e->pending) {
            continue;
        }
        e->pending = 0;
        size_t size = (size_t)e->width * e->height * 4;
        if (e->pixels == NULL) {
            e->pixels = malloc(size);
        }
        jobject buffer = (*env)->NewDirectByteBuffer(env, e->pixels, size);
        jboolean ok = (*env)->CallBooleanMethod(env, obj, get, buffer, i);
        (*env)->DeleteLocalRef(env, buffer);
        if ((*env)->ExceptionCheck(env)) {
            break;
        }
        if (!ok) {
            fprintf(stderr, "GraphicsGL: no pixels for image %d\n", i);
        }
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_syronor_wws_soe_ImageBuffer_getTextureMaxSize(JNIEnv *env, jobject obj)
{
    return 2048;
}
