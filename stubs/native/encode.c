/*
 * Stand-in for libencode, the native library that AppInitializer.loadNativeLibs loads at start.
 * No Java class in the project declares a native method of it, so the stand-in is an empty
 * library that only lets System.loadLibrary("encode") succeed. Built by gcc during the build into
 * target/native, which the tests put on java.library.path.
 */
