/*
 * Installs the secondary dex files at startup. install checks the VM, extract either reuses or
 * writes one zip per secondary dex, and addToClassLoader appends them to the loader's element list
 * by reflection. Between runs, three SharedPreferences values (CRC, timestamp, dex count) decide
 * whether the existing zips can be reused. install is synchronized, so concurrent callers run one
 * at a time, and later callers return early on the static flag. Any failure is logged and rethrown
 * unchecked.
 */
package com.galmeto.multidex.multidex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 安装 apk 里的其余 dex（classes2.dex、classes3.dex ...）。虚拟机自己支持多 dex（ART）时什么也不做；
 * 否则把它们各自打包成 zip 放到 code_cache/secondary-dexes（apk 的中央目录 CRC 和修改时间没变时沿用
 * 上次的），再加进应用 ClassLoader 的 dex 列表。
 */
public final class MultiDexInstaller {

    private static final String TAG = "MultiDexInstaller";
    private static final String PREFS = "multidex.version";
    private static final String KEY_CRC = "crc";
    private static final String KEY_TIME = "timestamp";
    private static final String KEY_COUNT = "dex.number";

    /**
     * Set only after a complete install, so it stays false after a failure and a later call tries
     * again.
     */
    private static boolean installed = false;

    private MultiDexInstaller() {
    }

    public static synchronized void install(Context context) {
        if (installed || vmSupportsMultidex()) {
            return;
        }
        try {
            ApplicationInfo ai = context.getApplicationInfo();
            File apk = new File(ai.sourceDir);
            // ai.dataDir/code_cache/secondary-dexes, which is also passed to makeDexElements as
            // the optimized-dex directory.
            File dexDir = new File(new File(ai.dataDir, "code_cache"), "secondary-dexes");
            // An existing directory skips mkdirs; if mkdirs returns false, the directory could not
            // be made.
            if (!dexDir.isDirectory() && !dexDir.mkdirs()) {
                throw new IOException("cannot create " + dexDir);
            }
            ArrayList<File> files = extract(context, apk, dexDir);
            // With no classes2.dex the list is empty and the class loader is left as it is, yet
            // installed still becomes true.
            if (!files.isEmpty()) {
                addToClassLoader(context.getClassLoader(), files, dexDir);
            }
            installed = true;
        } catch (Exception e) {
            Log.e(TAG, "install failed", e);
            // Rethrown unchecked so the caller sees the failure, with installed left false.
            throw new RuntimeException("install failed", e);
        }
    }

    /**
     * 版本号 2 及以上的虚拟机（ART）自己加载全部 dex
     */
    private static boolean vmSupportsMultidex() {
        String version = System.getProperty("java.vm.version");
        if (version != null) {
            try {
                // Compares the major part only: "2.1.0" splits to "2", which is at least 2, so
                // true; "1.6.0" gives false. A major part that is not a number falls through to
                // the SDK check.
                return Integer.parseInt(version.split("\\.")[0]) >= 2;
            } catch (NumberFormatException ignored) {
            }
        }
        // Reached when the property is null or cannot be parsed, and counts API 21 and later as
        // handling multidex itself.
        return Build.VERSION.SDK_INT >= 21;
    }

    private static ArrayList<File> extract(Context context, File apk, File dexDir) throws IOException {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Together with lastModified, this value identifies the apk that the cached zips were made
        // from.
        long crc = ZipCrcUtil.computeZipCrc(apk);
        long time = apk.lastModified();
        // Zips are named apk name + ".classes" + index + ".zip", so base.apk's classes2.dex
        // becomes base.apk.classes2.zip.
        String prefix = apk.getName() + ".classes";
        ArrayList<File> files = new ArrayList<>();
        if (prefs.getLong(KEY_CRC, -1) == crc && prefs.getLong(KEY_TIME, -1) == time) {
            // count includes the primary dex, so 3 means the zips for classes2 and classes3, and
            // the default 1 expects none.
            int count = prefs.getInt(KEY_COUNT, 1);
            for (int i = 2; i <= count; i++) {
                File f = new File(dexDir, prefix + i + ".zip");
                // One missing zip throws away the partial list and forces a fresh extraction.
                if (!f.isFile()) {
                    files.clear();
                    break;
                }
                files.add(f);
            }
            // After a break the list is empty, so unless count is 1 this check fails and
            // extraction runs.
            if (files.size() == count - 1) {
                return files;
            }
        }
        ZipFile zip = new ZipFile(apk);
        try {
            int i = 2;
            // Walks classes2.dex, classes3.dex and so on until the first entry that is missing,
            // with i always matching the entry name so each zip index equals its dex index.
            for (ZipEntry entry = zip.getEntry("classes2.dex"); entry != null;
                 entry = zip.getEntry("classes" + (++i) + ".dex")) {
                File out = new File(dexDir, prefix + i + ".zip");
                writeDexZip(zip, entry, out);
                files.add(out);
            }
        } finally {
            zip.close();
        }
        // Saved only after every zip has been written, with count stored as zips + 1 for the
        // primary dex; commit writes synchronously before the files are used.
        prefs.edit().putLong(KEY_CRC, crc).putLong(KEY_TIME, time)
                .putInt(KEY_COUNT, files.size() + 1).commit();
        return files;
    }

    /**
     * 把一个 dex 存成只含 classes.dex 的 zip，DexFile 可以直接加载
     */
    private static void writeDexZip(ZipFile apk, ZipEntry dex, File out) throws IOException {
        // Each zip is written under a .tmp name and renamed only when complete, so the reuse check
        // never finds a half-written out file.
        File tmp = new File(out.getPath() + ".tmp");
        InputStream in = apk.getInputStream(dex);
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(tmp));
        try {
            ZipEntry entry = new ZipEntry("classes.dex");
            // Carries the dex entry's time over to the new entry.
            entry.setTime(dex.getTime());
            zos.putNextEntry(entry);
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) != -1) {
                zos.write(buf, 0, n);
            }
            zos.closeEntry();
        } finally {
            // Closing zos also closes the FileOutputStream beneath it.
            zos.close();
            in.close();
        }
        if (!tmp.renameTo(out)) {
            throw new IOException("cannot rename " + tmp);
        }
    }

    /**
     * 用 DexPathList.makeDexElements 生成新元素，接在原有 dexElements 后面
     */
    private static void addToClassLoader(ClassLoader loader, ArrayList<File> files, File optimizedDir) throws Exception {
        // Found by name through the loader's class hierarchy; if the field is missing, the
        // NoSuchFieldException ends up in install's catch.
        Object pathList = findField(loader, "pathList").get(loader);
        // Searches for the exact (ArrayList, File, ArrayList) signature; without that overload it
        // throws NoSuchMethodException.
        Method make = findMethod(pathList, "makeDexElements", ArrayList.class, File.class, ArrayList.class);
        ArrayList<IOException> errors = new ArrayList<>();
        // Problems loading the files come back in errors and are only logged here.
        Object[] added = (Object[]) make.invoke(pathList, files, optimizedDir, errors);
        for (IOException e : errors) {
            Log.w(TAG, "makeDexElements", e);
        }
        Field elementsField = findField(pathList, "dexElements");
        Object[] original = (Object[]) elementsField.get(pathList);
        // Uses the original component type so the set below stores the right array type; 3
        // original and 2 added make 5, with the added ones last, so the original elements come
        // first.
        Object[] combined = (Object[]) Array.newInstance(original.getClass().getComponentType(), original.length + added.length);
        System.arraycopy(original, 0, combined, 0, original.length);
        System.arraycopy(added, 0, combined, original.length, added.length);
        elementsField.set(pathList, combined);
    }

    private static Field findField(Object instance, String name) throws NoSuchFieldException {
        // Walks from the runtime class up through its superclasses and returns the first
        // declaration found, and setAccessible opens it even if private.
        for (Class<?> c = instance.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Method findMethod(Object instance, String name, Class<?>... types) throws NoSuchMethodException {
        for (Class<?> c = instance.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, types);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(name);
    }
}
