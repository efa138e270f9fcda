/* Stand-in for the native indoor-map engine: the JniNavi, JniScene and JniView natives that the
 * com.norbetor.android sources call. It reads no map data. A route is the straight line between its
 * two points on one floor, a heat map spans the view, and the view shows map coordinates 1:1 as
 * pixels. Built by the app module's Maven build into target/test-classes/libfmengine.so. */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>

#define NAVI(f) JNICALL Java_com_norbetor_android_analysis_navi_JniNavi_##f
#define SCENE(f) JNICALL Java_com_norbetor_android_map_JniScene_##f
#define VIEW(f) JNICALL Java_com_norbetor_android_map_JniView_##f
#define PTR(h) ((void *)(intptr_t)(h))

typedef struct { int group, n; double *xy; } Seg;
typedef struct { int n; Seg *segs; } Route;
typedef struct { float width, height; jlong heatMap; } View;
typedef struct { jlong border; float width, height; } HeatMap;

static void clear_route(Route *r) {
    for (int i = 0; i < r->n; i++) free(r->segs[i].xy);
    free(r->segs);
    r->n = 0;
    r->segs = NULL;
}

static double seg_length(const Seg *s) {
    double l = 0;
    for (int i = 1; i < s->n; i++) l += hypot(s->xy[2 * i] - s->xy[2 * i - 2], s->xy[2 * i + 1] - s->xy[2 * i - 1]);
    return l;
}

static double field(JNIEnv *env, jobject coord, const char *name) {
    return (*env)->GetDoubleField(env, coord, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, coord), name, "D"));
}

static jint list_size(JNIEnv *env, jobject list) {
    return (*env)->CallIntMethod(env, list, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, list), "size", "()I"));
}

static jobject list_get(JNIEnv *env, jobject list, jint i) {
    jmethodID get = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, list), "get", "(I)Ljava/lang/Object;");
    return (*env)->CallObjectMethod(env, list, get, i);
}

static jobject new_list(JNIEnv *env) {
    jclass cls = (*env)->FindClass(env, "java/util/ArrayList");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

static void list_add(JNIEnv *env, jobject list, jobject item) {
    jmethodID add = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, list), "add", "(Ljava/lang/Object;)Z");
    (*env)->CallBooleanMethod(env, list, add, item);
    (*env)->DeleteLocalRef(env, item);
}

JNIEXPORT jlongArray NAVI(initDIJ)(JNIEnv *env, jclass c, jstring mapPath) {
    const char *path = (*env)->GetStringUTFChars(env, mapPath, NULL);
    FILE *f = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, mapPath, path);
    jlong handles[2] = {0, 0};
    if (f) {
        fclose(f);
        handles[0] = (jlong)(intptr_t)calloc(1, sizeof(Route));
        handles[1] = (jlong)(intptr_t)calloc(1, sizeof(Route)); /* the path network: empty here */
    }
    jlongArray result = (*env)->NewLongArray(env, 2);
    (*env)->SetLongArrayRegion(env, result, 0, 2, handles);
    return result;
}

JNIEXPORT void NAVI(closeRC)(JNIEnv *env, jclass c, jlong route, jlong path) {
    if (route) clear_route(PTR(route));
    free(PTR(route));
    free(PTR(path));
}

/* 1 success, 2 no engine object, 3 start and end coincide, 6 other floor: no lifts or stairs known */
JNIEXPORT jint NAVI(calcuMixRouteEx)(JNIEnv *env, jclass c, jlong handle, jint startGroup, jobject start,
                                     jint endGroup, jobject end, jint priority, jint module, jboolean toDoor) {
    Route *r = PTR(handle);
    if (!r) return 2;
    clear_route(r);
    if (startGroup != endGroup) return 6;
    double xy[4] = {field(env, start, "x"), field(env, start, "y"), field(env, end, "x"), field(env, end, "y")};
    if (xy[0] == xy[2] && xy[1] == xy[3]) return 3;
    r->segs = calloc(1, sizeof(Seg));
    r->n = 1;
    r->segs[0].group = startGroup;
    r->segs[0].n = 2;
    r->segs[0].xy = malloc(sizeof xy);
    for (int i = 0; i < 4; i++) r->segs[0].xy[i] = xy[i];
    return 1;
}

/* 1 success, 0 no segments, 2 no engine object */
JNIEXPORT jint NAVI(calcuRouteByCoords)(JNIEnv *env, jclass c, jlong handle, jobject results) {
    Route *r = PTR(handle);
    if (!r) return 2;
    clear_route(r);
    jint n = list_size(env, results);
    if (n == 0) return 0;
    r->segs = calloc(n, sizeof(Seg));
    r->n = n;
    for (jint i = 0; i < n; i++) {
        jobject result = list_get(env, results, i);
        jclass cls = (*env)->GetObjectClass(env, result);
        Seg *s = &r->segs[i];
        s->group = (*env)->CallIntMethod(env, result, (*env)->GetMethodID(env, cls, "getGroupId", "()I"));
        jobject points = (*env)->CallObjectMethod(env, result, (*env)->GetMethodID(env, cls, "getPointList", "()Ljava/util/ArrayList;"));
        s->n = list_size(env, points);
        s->xy = malloc(2 * sizeof(double) * (s->n + 1));
        for (jint j = 0; j < s->n; j++) {
            jobject p = list_get(env, points, j);
            s->xy[2 * j] = field(env, p, "x");
            s->xy[2 * j + 1] = field(env, p, "y");
            (*env)->DeleteLocalRef(env, p);
        }
        (*env)->DeleteLocalRef(env, points);
        (*env)->DeleteLocalRef(env, cls);
        (*env)->DeleteLocalRef(env, result);
    }
    return 1;
}

JNIEXPORT jintArray NAVI(getNaviGroups)(JNIEnv *env, jclass c, jlong handle) {
    Route *r = PTR(handle);
    int count = r ? r->n : 0, n = 0, groups[count + 1];
    for (int i = 0; i < count; i++)
        if (n == 0 || groups[n - 1] != r->segs[i].group) groups[n++] = r->segs[i].group;
    jintArray result = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, result, 0, n, groups);
    return result;
}

JNIEXPORT jobject NAVI(getNaviResults)(JNIEnv *env, jclass c, jlong handle) {
    Route *r = PTR(handle);
    jclass coordCls = (*env)->FindClass(env, "com/norbetor/android/map/geometry/FMMapCoord");
    jmethodID coordNew = (*env)->GetMethodID(env, coordCls, "<init>", "(DD)V");
    jclass resultCls = (*env)->FindClass(env, "com/norbetor/android/analysis/navi/FMNaviResult");
    jmethodID resultNew = (*env)->GetMethodID(env, resultCls, "<init>", "(IDLjava/util/ArrayList;)V");
    jobject results = new_list(env);
    for (int i = 0; r && i < r->n; i++) {
        Seg *s = &r->segs[i];
        jobject points = new_list(env);
        for (int j = 0; j < s->n; j++)
            list_add(env, points, (*env)->NewObject(env, coordCls, coordNew, s->xy[2 * j], s->xy[2 * j + 1]));
        list_add(env, results, (*env)->NewObject(env, resultCls, resultNew, s->group, seg_length(s), points));
        (*env)->DeleteLocalRef(env, points);
    }
    return results;
}

JNIEXPORT jdouble NAVI(getRouteLengthEx)(JNIEnv *env, jclass c, jlong handle) {
    Route *r = PTR(handle);
    double l = 0;
    for (int i = 0; r && i < r->n; i++) l += seg_length(&r->segs[i]);
    return l;
}

/* the path network is empty: no point to move a coordinate to */
JNIEXPORT jobject NAVI(pathConstraint)(JNIEnv *env, jclass c, jlong path, jint group, jobject result, jobject coord) {
    return NULL;
}

/* nothing is drawn */
JNIEXPORT void NAVI(showAllPath)(JNIEnv *env, jclass c, jlong view, jstring name, jlong layer, jint color) {
}

/* the path network is empty: the current coordinate stays where it is */
JNIEXPORT jdoubleArray NAVI(naviConstraint)(JNIEnv *env, jclass c, jlong path, jobject coords, jint group,
                                            jobject pre, jobject cur) {
    double xy[2] = {field(env, cur, "x"), field(env, cur, "y")};
    jdoubleArray result = (*env)->NewDoubleArray(env, 2);
    (*env)->SetDoubleArrayRegion(env, result, 0, 2, xy);
    return result;
}

JNIEXPORT jlong SCENE(createHeatMap)(JNIEnv *env, jclass c) {
    return (jlong)(intptr_t)calloc(1, sizeof(HeatMap));
}

JNIEXPORT void SCENE(addHeatMapBorder)(JNIEnv *env, jclass c, jlong heatMap, jlong layer) {
    ((HeatMap *)PTR(heatMap))->border = layer;
}

/* the heat map spans the view: its size in pixels is the view port's */
JNIEXPORT jfloatArray SCENE(calcuHeatMap)(JNIEnv *env, jclass c, jlong view, jlong heatMap) {
    View *v = PTR(view);
    float size[2] = {v->width, v->height};
    jfloatArray result = (*env)->NewFloatArray(env, 2);
    (*env)->SetFloatArrayRegion(env, result, 0, 2, size);
    return result;
}

/* the texture is not kept, only its size */
JNIEXPORT void SCENE(createHeatMapTexture)(JNIEnv *env, jclass c, jlong heatMap, jfloat width, jfloat height, jobject bitmap) {
    HeatMap *h = PTR(heatMap);
    if (!h) return;
    h->width = width;
    h->height = height;
}

JNIEXPORT void SCENE(realseHeatMap)(JNIEnv *env, jclass c, jlong heatMap) {
    free(PTR(heatMap));
}

JNIEXPORT jlong VIEW(createView)(JNIEnv *env, jclass c, jint dpi) {
    return (jlong)(intptr_t)calloc(1, sizeof(View));
}

JNIEXPORT void VIEW(setViewPort)(JNIEnv *env, jclass c, jlong view, jfloat width, jfloat height, jfloat dpi, jfloat mode) {
    View *v = PTR(view);
    v->width = width;
    v->height = height;
}

/* nothing is drawn */
JNIEXPORT jboolean VIEW(render)(JNIEnv *env, jclass c, jlong view) {
    return JNI_TRUE;
}

JNIEXPORT void VIEW(applyHeatMap)(JNIEnv *env, jclass c, jlong view, jlong heatMap) {
    ((View *)PTR(view))->heatMap = heatMap;
}

/* every floor lies at height 0 */
JNIEXPORT jdouble VIEW(getZValue)(JNIEnv *env, jclass c, jint group) {
    return 0;
}

JNIEXPORT jobject VIEW(toFMScreenCoordByZValue)(JNIEnv *env, jclass c, jlong view, jint group, jdouble z, jobject coord) {
    jclass cls = (*env)->FindClass(env, "com/norbetor/android/map/geometry/FMScreenCoord");
    jobject sc = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->SetFloatField(env, sc, (*env)->GetFieldID(env, cls, "x", "F"), (jfloat)field(env, coord, "x"));
    (*env)->SetFloatField(env, sc, (*env)->GetFieldID(env, cls, "y", "F"), (jfloat)field(env, coord, "y"));
    return sc;
}
