// Stand-in server for the services the app talks to, which can't be had offline: Cognito, S3, SmoothConvert,
// Online-Convert, CloudConvert, Panda, the Mobihelp support desk and a plain file host for URL inputs.
// It answers on 127.0.0.1, port 80 (http) and 443 (https), for the host names that stubs/hosts points here.
// Conversion is a plain stand-in: the output is the input's bytes; a PDF converted to an image format comes back
// as a zip holding that output (as multi-page documents do) from the services whose callers unzip it.
// Settings: standin.quota (SmoothConvert inserts allowed per namespace; none unless set), standin.files (the
// folder files.example serves; default the working folder), standin.chunked (when true, bodies are sent without a
// length, chunked).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes each request by its Host header to one in-memory imitation of a remote service; start()
 * binds the ports and installs one shared instance of this handler on both the http and https
 * servers.
 */
public class StandInServer implements HttpHandler {

	/**
	 * The only bucket S3 requests may use; any other bucket name gets 404 NoSuchBucket, and Panda
	 * writes no output to it.
	 */
	static final List<String> BUCKETS = Arrays.asList("thefileconverter");
	/**
	 * Output formats that SmoothConvert and CloudConvert reject as unsupported; Online-Convert and
	 * Panda convert to them like any other format.
	 */
	static final List<String> EBOOKS = Arrays.asList("epub", "mobi", "lrf", "fb2", "lit", "pdb", "tcr", "azw", "azw3", "oeb");
	/**
	 * Target formats for which convert() wraps a PDF input in a zip when the caller asks for
	 * zipPages.
	 */
	static final List<String> IMAGES = Arrays.asList("jpg", "png", "bmp", "eps", "gif", "svg", "tga", "tiff", "wbmp", "webp");
	static final String DESK_APP = "YOUR_MOBIHELP_APP_ID:YOUR_MOBIHELP_APP_SECRET";

	/** S3 objects by "bucket/key" */
	public static final Map<String, byte[]> objects = new ConcurrentHashMap<>();
	/** support desk users by device id */
	public static final Map<String, String> deskUsers = new ConcurrentHashMap<>();
	/**
	 * API keys issued by desk(), mapped to the device uuid they were issued for; a request that
	 * sends an X-Api-Key must use one of these.
	 */
	static final Map<String, String> deskKeys = new ConcurrentHashMap<>();
	/**
	 * Successful SmoothConvert inserts counted per namespace for the standin.quota check; the
	 * counts are never reset while the process runs.
	 */
	static final Map<String, Integer> inserts = new ConcurrentHashMap<>();
	/**
	 * Conversion jobs of all services in one map, keyed by id() values; CloudConvert moves a job
	 * to its process id, while Online-Convert and Panda remove jobs once they have answered.
	 */
	static final Map<String, Job> jobs = new ConcurrentHashMap<>();
	/**
	 * Panda's single encoding record for each video id, as served by /v2/encodings.json.
	 */
	static final Map<String, JSONObject> encodings = new ConcurrentHashMap<>();

	/**
	 * Read and written only inside the synchronized start(), so concurrent callers see one start.
	 */
	static boolean started;

	/**
	 * A job with error set has no output; name is null only for the empty CloudConvert job created
	 * by validate.php before its process POST.
	 */
	static class Job {
		String name, ext, error;
		byte[] output;
	}

	/** Starts the server once; when the ports are already taken, another start serves them and this one leaves it. */
	public static synchronized void start() throws Exception {
		// started is set before binding, so after a BindException on 443 later calls also return
		// at once and leave the ports to whoever holds them.
		if (started) return;
		started = true;
		HttpsServer https;
		try {
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		} catch (BindException e) {
			return;
		}
		// Once 443 is bound, a failure to bind 80 propagates to the caller rather than being
		// skipped.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		KeyStore keys = KeyStore.getInstance("PKCS12");
		// The file named as the trust store also serves as the key store, and its password unlocks
		// both the store and its keys.
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		// Robolectric installs Conscrypt first once a test runs: use it when it is there, else SunJSSE set up now
		Provider conscrypt = Security.getProvider("Conscrypt");
		SSLContext ssl = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(kmf.getKeyManagers(), null, null);
		ssl.createSSLEngine();
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		StandInServer handler = new StandInServer();
		for (HttpServer server : new HttpServer[] {http, https}) {
			server.createContext("/", handler);
			// Each server gets its own pool; daemon threads keep the pools from holding the JVM
			// open after the tests end.
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stand-in server");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		}
	}

	/**
	 * Any exception from a service method becomes a 500 whose body is the exception's text, and
	 * the exchange is closed on every path.
	 */
	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			// The port is stripped so one name matches on both ports: "s3.amazonaws.com:443"
			// becomes "s3.amazonaws.com"; a request without a Host header throws here and gets the
			// 500.
			String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
			if (host.startsWith("cognito-identity.")) cognito(ex);
			else if (host.endsWith("s3.amazonaws.com")) s3(ex, host);
			else if (host.equals("converter-api.example")) smoothConvert(ex);
			else if (host.equals("api.online-convert.com")) onlineConvert(ex);
			else if (host.equals("validator.example")) cloudConvert(ex);
			else if (host.equals("api.pandastream.com")) panda(ex);
			else if (host.equals("support.example")) desk(ex);
			else if (host.equals("files.example")) files(ex);
			else send(ex, 404, "text/plain", "unknown host " + host);
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	// Cognito: any identity pool gets an identity and temporary credentials
	void cognito(HttpExchange ex) throws Exception {
		String target = ex.getRequestHeaders().getFirst("X-Amz-Target");
		JSONObject request = new JSONObject(body(ex));
		JSONObject answer = new JSONObject();
		// GetId ignores the pool in the request and returns a new random identity on each call.
		if (target.endsWith(".GetId")) {
			answer.put("IdentityId", "us-east-1:" + UUID.randomUUID());
		} else if (target.endsWith(".GetCredentialsForIdentity")) {
			// GetCredentialsForIdentity echoes the requested identity; a body without IdentityId
			// throws a JSONException, which handle() turns into a 500.
			answer.put("IdentityId", request.getString("IdentityId"));
			// The access key is "ASIA" plus the first 16 characters of a 32-character id,
			// uppercased, 20 characters in all; Expiration is in epoch seconds, one hour ahead.
			answer.put("Credentials", new JSONObject().put("AccessKeyId", "ASIA" + id().substring(0, 16).toUpperCase())
					.put("SecretKey", id()).put("SessionToken", id()).put("Expiration", System.currentTimeMillis() / 1000 + 3600));
		} else {
			send(ex, 400, "application/x-amz-json-1.1", "{\"__type\":\"UnknownOperationException\"}");
			return;
		}
		send(ex, 200, "application/x-amz-json-1.1", answer.toString());
	}

	// S3: virtual-host or path-style requests on the known buckets, objects kept in memory
	void s3(HttpExchange ex, String host) throws Exception {
		String path = ex.getRequestURI().getPath().substring(1);
		String bucket;
		if (host.equals("s3.amazonaws.com")) {
			// Path-style: "thefileconverter/a/b.png" gives bucket "thefileconverter" and key path
			// "a/b.png"; a bare "thefileconverter" gives an empty key path, used by the bucket
			// HEAD below.
			bucket = path.contains("/") ? path.substring(0, path.indexOf('/')) : path;
			path = path.substring(bucket.length()).replaceFirst("^/", "");
		} else {
			// Virtual-host style: "thefileconverter.s3.amazonaws.com" gives bucket
			// "thefileconverter" and the whole path is the key.
			bucket = host.substring(0, host.length() - ".s3.amazonaws.com".length());
		}
		String method = ex.getRequestMethod();
		if (!BUCKETS.contains(bucket)) {
			// A HEAD response carries no body, so the missing bucket is reported by status alone.
			if (method.equals("HEAD")) send(ex, 404, null, (byte[]) null);
			else send(ex, 404, "application/xml", "<Error><Code>NoSuchBucket</Code><Message>The specified bucket does not exist</Message></Error>");
			return;
		}
		String key = bucket + "/" + path;
		// A HEAD on the bucket itself answers 200, which is how a bucket's existence is checked.
		if (method.equals("HEAD") && path.isEmpty()) {
			send(ex, 200, null, (byte[]) null);
		} else if (method.equals("PUT")) {
			// PUT overwrites any earlier object under the same key, and DELETE answers 204 whether
			// or not the key existed.
			objects.put(key, bytes(ex.getRequestBody()));
			send(ex, 200, null, new byte[0]);
		} else if (method.equals("DELETE")) {
			objects.remove(key);
			send(ex, 204, null, (byte[]) null);
		} else if (objects.containsKey(key)) {
			// HEAD on an existing object passes a null body, so send() declares no length and
			// writes nothing.
			send(ex, 200, "application/octet-stream", method.equals("HEAD") ? null : objects.get(key));
		} else {
			send(ex, 404, "application/xml", "<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message></Error>");
		}
	}

	// SmoothConvert: insert (fetches the file), progress, download
	void smoothConvert(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/sc/download/")) {
			download(ex, path.substring("/sc/download/".length()));
			return;
		}
		// "/sc/api/v1/convert/png" gives ["png"] (an insert with target png);
		// "/sc/api/v1/convert/abc/progress" gives ["abc", "progress"].
		String[] part = path.substring("/sc/api/v1/convert/".length()).split("/");
		JSONObject answer = new JSONObject();
		if (part.length == 2 && part[1].equals("progress")) {
			Job job = jobs.get(part[0]);
			if (job == null) {
				answer.put("status", status(4, "unknown convert_id"));
			} else if (job.error != null) {
				// Jobs finish inside convert(), so progress only ever reports error or finished,
				// never an intermediate step.
				answer.put("status", status(0, "OK")).put("response", new JSONObject().put("step", "error").put("message", job.error));
			} else {
				answer.put("status", status(0, "OK")).put("response", new JSONObject().put("step", "finished").put("extension", job.ext)
						.put("download", "http://converter-api.example/sc/download/" + part[0] + "/" + job.name));
			}
		} else {
			JSONObject request = new JSONObject(body(ex));
			String namespace = request.getString("namespace");
			String quota = System.getProperty("standin.quota");
			if (EBOOKS.contains(part[0])) {
				answer.put("status", status(1, "conversiontype is not supported"));
			} else if (quota != null && inserts.getOrDefault(namespace, 0) >= Integer.parseInt(quota)) {
				answer.put("status", status(2, "api limit exceeded"));
			} else {
				inserts.merge(namespace, 1, Integer::sum);
				// The conversion runs synchronously here, so the fetch from the file's URL
				// completes before the insert answers.
				answer.put("status", status(0, "OK")).put("response", new JSONObject().put("convert_id", convert(request.getString("file"), part[0], true)));
			}
		}
		send(ex, 200, "application/json", answer.toString());
	}

	// Online-Convert: the queue API's XML in the form field "queue"
	void onlineConvert(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/download/")) {
			download(ex, path.substring("/download/".length()));
			return;
		}
		// The queue XML comes URL-encoded in the POST form; every request to this host except
		// downloads carries it.
		String queue = form(body(ex)).get("queue");
		String answer;
		if (path.equals("/queue-insert")) {
			// &amp; is decoded last, so "&amp;lt;" becomes the text "&lt;" and is not decoded a
			// second time into "<".
			String source = grab(queue, "<sourceUrl>", "</sourceUrl>").replace("&lt;", "<").replace("&gt;", ">")
					.replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
			// A missing targetMethod makes grab() return "", and the job's extension is then
			// empty.
			String hash = convert(source, grab(queue, "<targetMethod>convert-to-", "</targetMethod>"), false);
			// A failed job is removed here and answered with code 1, so any hash still found on a
			// status request belongs to a successful job.
			answer = jobs.get(hash).error != null ? queueAnswer(1, "error: " + jobs.remove(hash).error, "")
					: queueAnswer(0, "Successfully inserted job into queue.", "<hash>" + hash + "</hash>");
		} else {
			// Any other path is handled as a status request; it reports code 100 for every hash it
			// knows.
			String hash = grab(queue, "<hash>", "</hash>");
			Job job = jobs.get(hash);
			answer = job == null ? queueAnswer(1, "error: unknown hash", "")
					: queueAnswer(100, "File has been successfully converted.", "<hash>" + hash + "</hash><directDownload>http://api.online-convert.com/download/" + hash + "/" + job.name + "</directDownload>");
		}
		send(ex, 200, "text/xml", answer);
	}

	// CloudConvert: validate and the process over https (plain http is refused: they carry the API key), the download over http
	void cloudConvert(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		JSONObject answer = new JSONObject();
		// Downloads are allowed over plain http; everything else needs the HttpsExchange that only
		// the 443 server produces.
		if (!path.startsWith("/download/") && !(ex instanceof HttpsExchange)) {
			send(ex, 403, "application/json", "{\"error\":\"https required\"}");
			return;
		} else if (path.equals("/validate.php")) {
			JSONObject request = new JSONObject(body(ex));
			if (EBOOKS.contains(request.getString("o"))) {
				answer.put("error", "This conversiontype is not supported!");
			} else {
				String process = id();
				// An empty placeholder job, so a GET on the process before its POST answers step
				// "input" rather than 404.
				jobs.put(process, new Job());
				// The URL has no scheme; the client supplies one, and the http check above
				// requires https for the process calls.
				answer.put("url", "//validator.example/process/" + process);
			}
		} else if (path.startsWith("/download/")) {
			download(ex, path.substring("/download/".length()));
			return;
		} else {
			String process = path.substring("/process/".length());
			if (ex.getRequestMethod().equals("POST")) {
				JSONObject request = new JSONObject(body(ex));
				// convert() files the finished job under a fresh id; removing it there and storing
				// it under the process id makes the process URL and /download/<process> find it.
				jobs.put(process, jobs.remove(convert(request.getString("file"), request.getString("outputformat"), true)));
				// The answer says "convert" although the job is already done, so the next GET sees
				// finished or error.
				answer.put("step", "convert").put("message", "Converting");
			} else {
				Job job = jobs.get(process);
				if (job == null) {
					send(ex, 404, "application/json", "{\"step\":\"error\",\"message\":\"unknown process\"}");
					return;
				} else if (job.name == null) {
					answer.put("step", "input").put("message", "Waiting for input");
				} else if (job.error != null) {
					answer.put("step", "error").put("message", job.error);
				} else {
					answer.put("step", "finished").put("output", new JSONObject().put("url", "//validator.example/download/" + process)
							.put("filename", job.name).put("ext", job.ext));
				}
			}
		}
		send(ex, 200, "application/json", answer.toString());
	}

	// Panda: the insert on the caller's api_host, encodings.json; the output is stored in the given S3 bucket
	void panda(HttpExchange ex) throws Exception {
		Map<String, String> query = form(ex.getRequestURI().getRawQuery());
		if (query.containsKey("postAtfcVideo")) {
			String video = id(), encoding = id(), created = java.time.Instant.now().toString();
			// The job is removed at once because Panda's output is served from S3, never from
			// /download/.
			Job job = jobs.remove(convert(query.get("postAtfcVideo"), query.get("to"), false));
			boolean stored = job.error == null && BUCKETS.contains(query.get("bucket"));
			// The output key is "<bucket>/<encoding id>.<ext>", so the caller can fetch it through
			// s3() using the encoding id it reads from encodings.json.
			if (stored) objects.put(query.get("bucket") + "/" + encoding + "." + job.ext, job.output);
			// A failed fetch or an unknown bucket gives status "fail" with progress 0; the record
			// is keyed by video id for the encodings.json lookup.
			encodings.put(video, new JSONObject().put("id", encoding).put("video_id", video).put("created_at", created)
					.put("status", stored ? "success" : "fail").put("encoding_progress", stored ? 100 : 0));
			send(ex, 200, "application/json", new JSONObject().put("id", video).put("payload", query.get("payload"))
					.put("source_url", query.get("postAtfcVideo")).put("created_at", created).put("updated_at", created).toString());
		} else if (ex.getRequestURI().getPath().equals("/v2/encodings.json")) {
			JSONArray answer = new JSONArray();
			// An unknown or missing video_id gives an empty array, not an error.
			if (encodings.containsKey(query.get("video_id"))) answer.put(encodings.get(query.get("video_id")));
			send(ex, 200, "application/json", answer.toString());
		} else {
			send(ex, 404, "application/json", "{\"error\":\"NotFound\"}");
		}
	}

	// Mobihelp support desk: device and user registration
	void desk(HttpExchange ex) throws Exception {
		Map<String, String> fields = form(body(ex));
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String apiKey = ex.getRequestHeaders().getFirst("X-Api-Key");
		// A missing Authorization header yields "" and fails the check below with code 30;
		// malformed Base64 throws and becomes a 500.
		String credentials = auth == null ? "" : new String(Base64.getDecoder().decode(auth.replaceFirst("^Basic ", "")), StandardCharsets.UTF_8);
		JSONObject answer = new JSONObject();
		if (!credentials.equals(DESK_APP)) {
			answer.put("status_code", 30).put("status", "Invalid app credentials");
		} else if (apiKey != null && !deskKeys.containsKey(apiKey)) {
			answer.put("status_code", 40).put("status", "Invalid API key");
		} else {
			String device = fields.get("device_info[device_uuid]");
			// Every successful registration issues a new key, and earlier keys stay valid.
			String key = id();
			deskKeys.put(key, device);
			// Only register_user records a user name; device registration issues a key alone.
			if (ex.getRequestURI().getPath().endsWith("/register_user")) deskUsers.put(device, fields.get("user[name]"));
			answer.put("status_code", 0).put("status", "Registered").put("api_key", key)
					.put("config", new JSONObject().put("breadcrumb_count", 50).put("debug_log_count", 400));
		}
		send(ex, 200, "application/json", answer.toString());
	}

	// files.example: the files of a folder
	void files(HttpExchange ex) throws Exception {
		// "/docs/a.pdf" resolves to docs/a.pdf under standin.files, or under the working folder
		// when that property is unset.
		Path file = Paths.get(System.getProperty("standin.files", ".")).resolve(ex.getRequestURI().getPath().substring(1));
		// Folders and missing paths both give 404.
		if (Files.isRegularFile(file)) send(ex, 200, "application/octet-stream", Files.readAllBytes(file));
		else send(ex, 404, "text/plain", "not found");
	}

	/** Fetches the source and keeps the conversion as a job; returns its id. */
	static String convert(String source, String ext, boolean zipPages) {
		Job job = new Job();
		String name = source.substring(source.lastIndexOf('/') + 1).replaceAll("[?#].*$", "");
		name = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
		try {
			byte[] input = fetch(source);
			// Only the first four bytes are compared; input shorter than four bytes can never
			// match.
			boolean pdf = new String(input, 0, Math.min(4, input.length), StandardCharsets.ISO_8859_1).equals("%PDF");
			if (zipPages && pdf && IMAGES.contains(ext)) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
					// The single entry is named like a first page: report with png becomes
					// "report-1.png".
					zip.putNextEntry(new ZipEntry(name + "-1." + ext));
					zip.write(input);
				}
				job.output = zipped.toByteArray();
				job.ext = "zip";
			} else {
				job.output = input;
				job.ext = ext;
			}
		} catch (IOException e) {
			job.error = "The input file could not be fetched: " + e.getMessage();
			job.ext = ext;
		}
		// The job's name ends in the extension actually served: "report.zip" when zipped,
		// otherwise "report.png".
		job.name = name + "." + job.ext;
		String id = id();
		jobs.put(id, job);
		return id;
	}

	void download(HttpExchange ex, String idAndName) throws IOException {
		// "abc/report.png" looks up "abc"; with no slash the index is -1, the id becomes "" and no
		// job matches, giving 404.
		Job job = jobs.get(idAndName.substring(0, Math.max(0, idAndName.indexOf('/'))));
		if (job == null || job.output == null) send(ex, 404, "text/plain", "not found");
		else send(ex, 200, "application/octet-stream", job.output);
	}

	static byte[] fetch(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any status other than 200 becomes an IOException, which convert() stores as the
			// job's error text.
			if (conn.getResponseCode() != 200) throw new IOException("status " + conn.getResponseCode());
			return bytes(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	static JSONObject status(int code, String message) throws Exception {
		return new JSONObject().put("code", code).put("message", message);
	}

	static String queueAnswer(int code, String message, String params) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\" ?><queue-answer><status><code>" + code + "</code><message>" + message
				+ "</message></status><params>" + params + "</params></queue-answer>";
	}

	/**
	 * Returns "" when either marker is missing: grab("<hash>x</hash>", "<hash>", "</hash>") gives
	 * "x", and the end marker is searched for only after the start marker.
	 */
	static String grab(String text, String start, String end) {
		int s = text.indexOf(start);
		int e = s < 0 ? -1 : text.indexOf(end, s + start.length());
		return e < 0 ? "" : text.substring(s + start.length(), e);
	}

	/**
	 * Pairs without "=" or with an empty name are dropped and later duplicates overwrite earlier
	 * ones: "a=1&=2&b" gives {a=1}; "+" decodes to a space.
	 */
	static Map<String, String> form(String text) throws IOException {
		Map<String, String> fields = new HashMap<>();
		if (text == null) return fields;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return fields;
	}

	/**
	 * 32 lowercase hex characters, used for job ids, API keys and credentials alike.
	 */
	static String id() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static String body(HttpExchange ex) throws IOException {
		return new String(bytes(ex.getRequestBody()), StandardCharsets.UTF_8);
	}

	/**
	 * Closes the stream once all of it is read, which for a request body finishes reading it
	 * before the response is sent.
	 */
	static byte[] bytes(InputStream in) throws IOException {
		try (InputStream input = in) {
			return input.readAllBytes();
		}
	}

	static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Length -1 tells the server there is no body; 0 asks for chunked encoding when
	 * standin.chunked is true, otherwise the exact length is sent.
	 */
	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		if (type != null) ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : Boolean.getBoolean("standin.chunked") ? 0 : body.length);
		if (body != null && body.length > 0) ex.getResponseBody().write(body);
	}
}
