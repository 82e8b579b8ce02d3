/*
 * Stand-in for libgame, the cocos2d-x gift and game renderer behind the native methods of
 * org.cocos2dx.lib.GiftPlayCenter. The renderer is not rebuilt here: each native method is a
 * no-op that draws nothing, and getVersion answers 0 (no animation version known). Built by gcc
 * during the build into target/native, which the tests put on java.library.path.
 *
 * The JNI types are given as plain C types: JNIEnv* and jclass as pointers, jint as int, jfloat
 * as float, jstring and jintArray as pointers.
 */

#define EXPORT __attribute__((visibility("default")))

EXPORT void Java_org_cocos2dx_lib_GiftPlayCenter_initManager(void *env, void *cls, int mID, void *rect) {
}

EXPORT int Java_org_cocos2dx_lib_GiftPlayCenter_getVersion(void *env, void *cls, void *path) {
    return 0;
}

EXPORT void Java_org_cocos2dx_lib_GiftPlayCenter_beginGame(void *env, void *cls, void *skinPath, void *jsonPath,
        void *asrPath, float timeRange) {
}

EXPORT void Java_org_cocos2dx_lib_GiftPlayCenter_nativeDestoryCocos2d(void *env, void *cls) {
}

EXPORT void Java_org_cocos2dx_lib_GiftPlayCenter_endGame(void *env, void *cls) {
}

EXPORT void Java_org_cocos2dx_lib_GiftPlayCenter_createSWFScene(void *env, void *cls, void *path, int mID, int animateID) {
}

EXPORT void Java_org_cocos2dx_lib_GiftPlayCenter_createGifScene(void *env, void *cls, void *path, int mID, int animateID) {
}

EXPORT void Java_org_cocos2dx_lib_GiftPlayCenter_createSpineScene(void *env, void *cls, void *path, void *skin, int mID,
        int animateID, void *rect) {
}

EXPORT void Java_org_cocos2dx_lib_GiftPlayCenter_createSequenceScene(void *env, void *cls, void *path, int mID,
        int animateID) {
}

EXPORT void Java_org_cocos2dx_lib_GiftPlayCenter_create3dScene(void *env, void *cls, void *path, int mID, int animateID) {
}

EXPORT void Java_org_cocos2dx_lib_GiftPlayCenter_removeAnimateNodeById(void *env, void *cls, int mID) {
}

EXPORT void Java_org_cocos2dx_lib_GiftPlayCenter_changeState(void *env, void *cls, void *state, int mID) {
}

EXPORT void Java_org_cocos2dx_lib_GiftPlayCenter_changeSkin(void *env, void *cls, void *skinName, int mID) {
}

EXPORT void Java_org_cocos2dx_lib_GiftPlayCenter_changeMode(void *env, void *cls, int model) {
}
