/*
 * Stand-in for lib_FenraDex.so, the game's native engine, renderer and game-server client, which
 * can't be had. Every native that the Java code calls is here, and each one hands its arguments
 * to the static method of the same name in stubs/java/stub/NativeLibrary.java, which keeps the
 * state and computes the answers. Built by the pom into target/lib/, the tests' java.library.path.
 */
#include <jni.h>

#define ARGS(...) __VA_ARGS__
#define STR "Ljava/lang/String;"

static jmethodID find(JNIEnv *e, jclass *k, const char *name, const char *sig)
{
	*k = (*e)->FindClass(e, "stub/NativeLibrary");
	return (*e)->GetStaticMethodID(e, *k, name, sig);
}

#define FORWARD(ret, call, cls, name, sig, params, ...) \
	JNIEXPORT ret JNICALL Java_com_##cls##_##name(JNIEnv *e, jclass c params) \
	{ \
		jclass k; \
		jmethodID m = find(e, &k, #name, sig); \
		return (*e)->call(e, k, m __VA_ARGS__); \
	}
#define INT(name, sig, params, ...) FORWARD(jint, CallStaticIntMethod, FenraDex_JNIInterface, name, sig, ARGS params, __VA_ARGS__)
#define OBJ(name, sig, params, ...) FORWARD(jobject, CallStaticObjectMethod, FenraDex_JNIInterface, name, sig, ARGS params, __VA_ARGS__)
#define ENGINE(name, sig, params, ...) FORWARD(void, CallStaticVoidMethod, GLSurface_GLThread, name, sig, ARGS params, __VA_ARGS__)

INT(Login, "(" STR STR STR ")I", (, jstring a, jstring b, jstring d), , a, b, d)
INT(UserRegister, "(" STR STR STR STR ")I", (, jstring a, jstring b, jstring d, jstring f), , a, b, d, f)
INT(ApplyMatch, "(I)I", (, jint a), , a)
INT(setProxy, "(" STR "I)I", (, jstring a, jint b), , a, b)
INT(startUpdateRes, "()I", ())
INT(startUpdateCfg, "()I", ())
INT(retryUpdate, "()I", ())
INT(stopUpdate, "()I", ())
INT(setRunPath, "(" STR ")I", (, jstring a), , a)
INT(setSavePath, "(" STR ")I", (, jstring a), , a)
OBJ(getUpdateInfo, "()Lcom/FenraDex/Update/LoadingInfo;", ())
INT(setPlatform, "(I)I", (, jint a), , a)
INT(Setting, "(Lcom/FenraDex/SubViews/SettingObject;)I", (, jobject a), , a)
INT(FetchUserInfo, "()I", ())
INT(AddFriend, "(" STR "Z)I", (, jstring a, jboolean b), , a, b)
INT(VisitFriend, "()I", ())
OBJ(getString, "(I)" STR, (, jint a), , a)
INT(getInt, "(I)I", (, jint a), , a)
INT(UseSpeaker, "(" STR ")I", (, jstring a), , a)
INT(LeaveMessage, "(" STR ")I", (, jstring a), , a)
INT(SendMsgGM, "(" STR ")I", (, jstring a), , a)
OBJ(getCheckInfo, "()Lcom/FenraDex/CheckInfo;", ())
FORWARD(void, CallStaticVoidMethod, FenraDex_JNIInterface, resetCheckCode, "(I)V", ARGS(, jint a), , a)
INT(ModifyPassword, "(" STR STR ")I", (, jstring a, jstring b), , a, b)
INT(supportFriend, "(IIII)I", (, jint a, jint b, jint d, jint f), , a, b, d, f)
INT(BindYYAccountForSina, "(" STR STR "Z)I", (, jstring a, jstring b, jboolean d), , a, b, d)
INT(gfanUserLogin, "(" STR STR STR STR ")I", (, jstring a, jstring b, jstring d, jstring f), , a, b, d, f)
OBJ(gfanRegisterAccount, "(" STR STR STR STR ")" STR, (, jstring a, jstring b, jstring d, jstring f), , a, b, d, f)

ENGINE(nativeInit, "()V", ())
ENGINE(nativeResize, "(II)V", (, jint a, jint b), , a, b)
ENGINE(nativeRender, "()V", ())
ENGINE(nativeKey, "(ZI)V", (, jboolean a, jint b), , a, b)
ENGINE(nativeTouch, "(III)V", (, jint a, jint b, jint d), , a, b, d)
