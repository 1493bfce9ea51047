package com.syronia.thefileconverterfree;

import android.net.Uri;

import java.io.File;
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
		return ext.equals("") ? "" : ext.substring(1);
	}

	public static String getExtension(String path) {
		if (path == null) {
			return "";
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot);
	}

	public static File getPathWithoutFilename(File file) {
		return file.getAbsoluteFile().getParentFile();
	}

	public static String getUrlDomainName(String url) {
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return "";
		}
		return host.startsWith("www.") ? host.substring(4) : host;
	}

	public static String getCategoryType(String ext) {
		String e = ext.toLowerCase();
		if (VIDEO.contains(e)) return "video";
		if (AUDIO.contains(e)) return "audio";
		if (IMAGE.contains(e)) return "image";
		if (EBOOK.contains(e)) return "ebook";
		if (ARCHIVE.contains(e)) return "archive";
		return "document";
	}
}
