package com.zalvarex.yxzy;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Installs the secondary dex files of the app's APK (classes2.dex, classes3.dex, ...) in the app's
 * class loader, the way multidex does on VMs that only load classes.dex: each one is copied into
 * its own zip under the app's private "secondary-dexes" folder and its dex elements are appended
 * to the PathClassLoader's pathList. Nothing is changed when the VM loads them itself, the APK is
 * missing or holds no secondary dex, or anything fails; it never throws.
 */
public class SecondaryDexEx {
	private static final String TAG = "SecondaryDexEx";
	private static final String DEX_FOLDER = "secondary-dexes";

	private static boolean sInstalled = false;

	/**
	 * A failed attempt leaves sInstalled false, so a later call tries again; synchronized keeps
	 * two callers from appending the same elements twice.
	 */
	public static synchronized void loadSecondaryDex(Context context) {
		if (sInstalled || context == null)
			return;
		try {
			// Example: "1.6.0" gives false and the dexes are installed here; "2.1.0" gives true
			// and nothing is touched.
			if (isVMMultidexCapable(System.getProperty("java.vm.version"))) {
				sInstalled = true;
				return;
			}
			ApplicationInfo appInfo = context.getApplicationInfo();
			if (appInfo == null || appInfo.sourceDir == null)
				return;
			File apk = new File(appInfo.sourceDir);
			if (!apk.isFile())
				return;
			File dexDir = context.getDir(DEX_FOLDER, Context.MODE_PRIVATE);
			List<File> files = extractSecondaryDex(apk, dexDir);
			if (files.isEmpty())
				return;
			installDexElements(context.getClassLoader(), files, dexDir);
			sInstalled = true;
		} catch (Throwable t) {
			Log.w(TAG, "secondary dex not installed", t);
		}
	}

	/**
	 * A VM whose version is 2.1 or later (ART) loads every classesN.dex of the APK by itself.
	 */
	private static boolean isVMMultidexCapable(String vmVersion) {
		if (vmVersion == null)
			return false;
		String[] parts = vmVersion.split("\\.");
		if (parts.length < 2)
			return false;
		try {
			int major = Integer.parseInt(parts[0]);
			// Cuts the minor part at its first non-digit: "1-beta" reads as 1. A minor part with
			// no leading digit parses as empty, throws, and counts as not capable.
			int minor = Integer.parseInt(parts[1].replaceAll("[^0-9].*$", ""));
			return major > 2 || (major == 2 && minor >= 1);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Copies classes2.dex, classes3.dex, ... until the first one missing; a copy is redone only when
	 * the APK is newer than it.
	 */
	private static List<File> extractSecondaryDex(File apk, File dexDir) throws IOException {
		List<File> files = new ArrayList<File>();
		ZipFile zip = new ZipFile(apk);
		try {
			// There is no upper bound. The scan stops at the first gap, so with classes3.dex
			// absent a classes4.dex is never installed.
			for (int i = 2; ; ++i) {
				ZipEntry entry = zip.getEntry("classes" + i + ".dex");
				if (entry == null)
					break;
				// Example: an APK named base.apk gives base.apk.classes2.zip,
				// base.apk.classes3.zip, and so on.
				File out = new File(dexDir, apk.getName() + ".classes" + i + ".zip");
				if (!out.isFile() || out.lastModified() < apk.lastModified())
					writeDexZip(zip, entry, out);
				files.add(out);
			}
		} finally {
			zip.close();
		}
		return files;
	}

	private static void writeDexZip(ZipFile zip, ZipEntry entry, File out) throws IOException {
		// Only a complete write ever carries the final name. A partial file under that name would
		// be newer than the APK, and the check above would keep it.
		File tmp = new File(out.getPath() + ".tmp");
		InputStream in = zip.getInputStream(entry);
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(tmp));
		try {
			// The zip holds the dex under the single name classes.dex, whatever its number was in
			// the APK.
			ZipEntry dexEntry = new ZipEntry("classes.dex");
			dexEntry.setTime(entry.getTime());
			zos.putNextEntry(dexEntry);
			byte[] buffer = new byte[16384];
			int n;
			while ((n = in.read(buffer)) != -1)
				zos.write(buffer, 0, n);
			zos.closeEntry();
		} finally {
			zos.close();
			in.close();
		}
		// The old copy is deleted first because File.renameTo onto an existing file fails on some
		// platforms.
		if (out.exists())
			out.delete();
		if (!tmp.renameTo(out))
			throw new IOException("cannot rename " + tmp);
	}

	/**
	 * Makes dex elements with the pathList's own factory method (its name and parameters differ
	 * between Android versions) and appends them to its dexElements array.
	 */
	private static void installDexElements(ClassLoader loader, List<File> files, File optimizedDir)
			throws Exception {
		Field pathListField = findField(loader, "pathList");
		Object pathList = pathListField.get(loader);
		ArrayList<IOException> suppressed = new ArrayList<IOException>();
		ArrayList<File> fileList = new ArrayList<File>(files);
		Object[] elements;
		// The signatures are tried in this order and the first one found is used. The fallback at
		// the end receives no suppressed list.
		Method method = findMethod(pathList, "makeDexElements", List.class, File.class, List.class, ClassLoader.class);
		if (method != null) {
			elements = (Object[]) method.invoke(null, fileList, optimizedDir, suppressed, loader);
		} else if ((method = findMethod(pathList, "makePathElements", List.class, File.class, List.class)) != null) {
			elements = (Object[]) method.invoke(null, fileList, optimizedDir, suppressed);
		} else if ((method = findMethod(pathList, "makeDexElements", ArrayList.class, File.class, ArrayList.class)) != null) {
			elements = (Object[]) method.invoke(null, fileList, optimizedDir, suppressed);
		} else {
			method = findMethod(pathList, "makeDexElements", ArrayList.class, File.class);
			if (method == null)
				throw new NoSuchMethodException("makeDexElements");
			elements = (Object[]) method.invoke(null, fileList, optimizedDir);
		}
		// Failures reported per file are only logged; elements made from the other files are still
		// installed.
		for (IOException e : suppressed)
			Log.w(TAG, "while making dex elements", e);
		if (elements == null || elements.length == 0)
			return;

		Field dexElementsField = findField(pathList, "dexElements");
		Object[] original = (Object[]) dexElementsField.get(pathList);
		// The new array takes the element type of the old one, because setting a plain Object[]
		// into the field would throw.
		Object[] combined = (Object[]) Array.newInstance(original.getClass().getComponentType(),
				original.length + elements.length);
		System.arraycopy(original, 0, combined, 0, original.length);
		// The new elements go after the existing ones, so a class that is also in the primary dex
		// keeps resolving from there.
		System.arraycopy(elements, 0, combined, original.length, elements.length);
		dexElementsField.set(pathList, combined);
	}

	private static Field findField(Object instance, String name) throws NoSuchFieldException {
		// Walks superclasses because the field may be declared on a parent of the loader's own
		// class.
		for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
			try {
				Field field = clazz.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/**
	 * Returns null instead of throwing, so the caller can try the next signature.
	 */
	private static Method findMethod(Object instance, String name, Class<?>... parameterTypes) {
		for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
			try {
				Method method = clazz.getDeclaredMethod(name, parameterTypes);
				method.setAccessible(true);
				return method;
			} catch (NoSuchMethodException e) {
			}
		}
		return null;
	}
}
