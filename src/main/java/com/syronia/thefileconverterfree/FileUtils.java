/*
 * Path and URL helpers for the activities. They tell a local path from a web address, split off an
 * extension, and map a target extension to a format category. A content uri from the chooser or a
 * share is copied into the cache folder so later steps get a real file path. All methods are
 * static and hold no state apart from the fixed extension lists, which getCategoryType checks in
 * order.
 */
package com.syronia.thefileconverterfree;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public class FileUtils {

	// Online-Convert target types, grouped as OptionsActivity.setUpSpinner groups its formats
	static final List<String> VIDEO = Arrays.asList("3gp", "3g2", "flv", "mkv", "mp4", "mpeg", "ogv", "webm", "wmv", "avi");
	static final List<String> AUDIO = Arrays.asList("mp3", "aac", "ogg", "wav", "wma", "flac", "m4a", "mmf");
	static final List<String> IMAGE = Arrays.asList("jpg", "png", "bmp", "eps", "gif", "svg", "tga", "tiff", "wbmp", "webp");
	static final List<String> EBOOK = Arrays.asList("epub", "mobi", "lrf", "fb2", "lit", "pdb", "tcr", "azw", "azw3", "oeb");
	static final List<String> ARCHIVE = Arrays.asList("zip", "bz2", "7z", "gz");

	public static boolean isLocal(String path) {
		return path != null && !path.startsWith("http://") && !path.startsWith("https://");
	}

	public static String getExt(String path) {
		String ext = getExtension(path);
		// Drops the leading dot that getExtension keeps: "a/b.MP3" gives ".MP3" there and "MP3"
		// here. Case is kept.
		return ext.equals("") ? "" : ext.substring(1);
	}

	public static String getExtension(String path) {
		if (path == null) {
			return "";
		}
		// Only the last path segment is searched, so a dot in a folder name is ignored:
		// "/v1.2/readme" gives "". A name like ".bashrc" gives ".bashrc", and "x." gives ".".
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot);
	}

	public static File getPathWithoutFilename(File file) {
		return file.getAbsoluteFile().getParentFile();
	}

	// A file's path from a file uri; a content uri (the system chooser, another app's share) has no path on
	// disk, so its content is copied into the cache folder under its display name. Null when it can't be read.
	public static String getPath(Context context, Uri uri) {
		if (!"content".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String name = uri.getLastPathSegment();
		Cursor cursor = context.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
		if (cursor != null) {
			// When the provider gives a display name, it replaces the uri's last segment as the
			// name of the cache copy.
			if (cursor.moveToFirst() && cursor.getString(0) != null) name = cursor.getString(0);
			cursor.close();
		}
		// File(...).getName() keeps only the last part of the name, so the copy always lands
		// directly in the cache folder. String.valueOf turns a null name into "null". A later file
		// with the same name overwrites the earlier copy.
		File file = new File(context.getCacheDir(), new File(String.valueOf(name)).getName());
		try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
		} catch (Exception e) {
			// Any failure while opening or copying gives null, including a null stream from the
			// resolver, which fails on read.
			return null;
		}
		return file.getAbsolutePath();
	}

	public static String getUrlDomainName(String url) {
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return "";
		}
		return host.startsWith("www.") ? host.substring(4) : host;
	}

	public static String getCategoryType(String ext) {
		// The text is lower-cased because the lists hold lower-case entries. Anything not listed,
		// including "", falls through to "document".
		String e = ext.toLowerCase();
		if (VIDEO.contains(e)) return "video";
		if (AUDIO.contains(e)) return "audio";
		if (IMAGE.contains(e)) return "image";
		if (EBOOK.contains(e)) return "ebook";
		if (ARCHIVE.contains(e)) return "archive";
		return "document";
	}
}
