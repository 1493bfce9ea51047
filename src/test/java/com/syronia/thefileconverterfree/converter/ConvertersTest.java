/*
 * Robolectric tests that drive each Converter through its full upload, insert, check and download
 * cycle against the server started by StandInServer before every test. Before each test, a 12-byte
 * clip.avi is written to the cache directory, and the standin.files property names that folder.
 * Each converted file must hold exactly the input's bytes, under the input's base name with the
 * target extension. The standin.chunked property is set only by the test on downloads without a
 * length, and it is cleared after every test.
 */
package com.syronia.thefileconverterfree.converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConvertersTest {
	Context context;
	/**
	 * These bytes are what every converted file is compared against. "a short clip" is 12 bytes.
	 */
	byte[] content = "a short clip".getBytes();
	/**
	 * The source URL handed to each converter, which upload passes on to insert.
	 */
	String url = "http://files.example/clip.avi";

	@Before
	public void input() throws Exception {
		StandInServer.start();
		context = RuntimeEnvironment.getApplication();
		File input = new File(context.getCacheDir(), "clip.avi");
		Files.write(input.toPath(), content);
		System.setProperty("standin.files", input.getParent());
	}

	@After
	public void clear() {
		// System properties are visible to the whole JVM, so both are cleared to keep one test's
		// settings out of the next. standin.chunked is cleared even when a test never set it.
		System.clearProperty("standin.files");
		System.clearProperty("standin.chunked");
	}

	/** Upload (the URL passes on), insert, check until done, download: as ConversionActivity runs them. */
	static String convert(Converter converter) {
		// Zero delays let the polling loop below run without pausing between checks.
		converter.firstSleep = 0;
		converter.sleep = 0;
		String result = converter.insert(converter.upload());
		// Each answer is checked for "Error" first, starting with insert's own result. Then the
		// "In Progress: " prefix is stripped so check gets the bare value; for example, "In
		// Progress: 42" leads to check("42"). The first answer without the prefix goes to
		// download.
		do {
			assertTrue(result, !result.contains("Error"));
			result = converter.check(result.replace("In Progress: ", ""));
		} while (result.startsWith("In Progress: "));
		return converter.download(result);
	}

	void assertConverted(Converter converter, String name) throws Exception {
		// A finished download is reported as "Success: " followed by the absolute path of toFile.
		assertEquals("Success: " + converter.toFile.getAbsolutePath(), convert(converter));
		assertEquals(name, converter.toFile.getName());
		assertArrayEquals(content, Files.readAllBytes(converter.toFile.toPath()));
	}

	@Test
	public void cloudConverterConverts() throws Exception {
		assertConverted(new CloudConverter("mp4", url, "video", context), "clip.mp4");
		// An ebook target is refused at insert, before any polling. The error comes back as
		// insert's returned text, not as an exception.
		assertEquals("Error: conversiontype is not supported----Error creating CC conversion",
				new CloudConverter("epub", url, "ebook", context).insert(url));
	}

	@Test
	public void pandaConverterConverts() throws Exception {
		PandaConverter panda = new PandaConverter("webm", url, "video", context);
		// The host, secret and bucket are plain fields, so they are set before the run. The bucket
		// is read from a string resource.
		panda.api_host = "http://api.pandastream.com/videos.json";
		panda.panda_secret = "YOUR_PANDA_SECRET";
		panda.panda_bucket = context.getString(com.syronia.thefileconverterfree.R.string.bucket);
		assertConverted(panda, "clip.webm");
	}

	@Test
	public void pandaSignatureIsTheHmacOfTheCanonicalRequest() throws Exception {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("video_id", "v 1");
		params.put("access_key", "k");
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec("secret".getBytes(), "HmacSHA256"));
		String expected = Base64.getEncoder().encodeToString(
				mac.doFinal("GET\napi.pandastream.com\n/encodings.json\naccess_key=k&video_id=v+1".getBytes()));
		assertEquals(expected, PandaConverter.generateSignature("get", "/encodings.json", "api.pandastream.com", "secret", params));
	}

	@Test
	public void onlineConvertConverts() throws Exception {
		assertConverted(new OCConverter("epub", url, "ebook", context), "clip.epub");
	}

	@Test
	public void downloadsWithoutALengthAreComplete() throws Exception {
		// With chunked answers there is no length to compare against. Each converter must treat
		// the end of the stream as a complete download and still produce the same 12 bytes.
		System.setProperty("standin.chunked", "true");
		assertConverted(new SmoothConverter("mp4", url, "video", context), "clip.mp4");
		assertConverted(new CloudConverter("mp4", url, "video", context), "clip.mp4");
		assertConverted(new OCConverter("epub", url, "ebook", context), "clip.epub");
	}

	@Test
	public void failedUploadIsAnError() throws Exception {
		// The cache directory is given as the input path. Upload of a folder fails, and upload
		// reports that as a string starting with "Error: " rather than throwing.
		String result = new SmoothConverter("mp4", context.getCacheDir().getPath(), "video", context).upload();
		assertTrue(result, result.startsWith("Error: "));
	}
}
