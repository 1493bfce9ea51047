/*
 * Registers this device, and optionally a user, with a remote help service, and keeps the saved
 * configuration in step with the one the app passes in. Requests are built from device build
 * fields and stored prefs values and posted through e.INSTANCE. The reply's JSON status_code
 * decides the result, and on success the registered flag, the API key and the config block are
 * written back. The retry counter is instance state shared across the recursive send calls, and aS
 * resets it before each device registration.
 */
package com.ralrolor.mobihelp.service.b;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ralrolor.mobihelp.R;
import com.ralrolor.mobihelp.e.b_2;
import com.ralrolor.mobihelp.e.e;
import com.ralrolor.mobihelp.e.o;
import com.ralrolor.mobihelp.e.u;
import com.ralrolor.mobihelp.e.x;
import com.ralrolor.mobihelp.e.z;
import com.ralrolor.mobihelp.service.c.m;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class b {

	private Context context;
	private z prefs;
	/**
	 * Counts resends after a status code of 40; send stops resending once it reaches 2, so at most
	 * three requests go out after each reset.
	 */
	private int retries;
	
	public b(Context context, z prefs) {
		this.context = context;
		this.prefs = prefs;
		retries = 0;
	}

	private static String stripScheme(String domain) {
		String strippedDomain = domain.toLowerCase(Locale.ENGLISH);
		if (strippedDomain.startsWith("https://")) {
			strippedDomain = strippedDomain.substring("https://".length());
		} else if (strippedDomain.startsWith("http://")) {
			strippedDomain = strippedDomain.substring("http://".length());
		}
		return strippedDomain;
	}
	
	/**
	 * Maps the reply code as follows: 0 is returned, and 40 runs prefs.bY() and resends while
	 * retries is below 2. 50, 30 and 20 are returned unchanged, and any other value, including the
	 * -1 from an unreadable reply, is logged and returned as -1. Example: replies 40, 40, 40 cause
	 * two resends, and the third 40 comes back as -1.
	 */
	private int send(b_2 requestParameters) {
		x response = e.INSTANCE.a(requestParameters, o.POST);
		int code = readResponse(response);

		if (code != 0) {
			if (code == 40 && retries < 2) {				
				retries++;
				
				prefs.bY();
				return send(requestParameters);
			} else {
				if (code == 50 || code == 30 || code == 20) {

				} else {
					Log.e("MOBIHELP", "Failed to register");
					code = -1;
				}
				
				return code;
			}
		}
		return 0;
	}

	/**
	 * Stores the given app id, secret and domain, plus the fixed sizes 50 and 400, under their
	 * CONFIG_ keys, chaining each call on the value the previous one returns.
	 */
	private static void storeConfig(z prefs, m config) {
		prefs.j("CONFIG_APP_ID", config.getAppId())
				.j("CONFIG_APP_SECRET",
						config.getAppSecret())
				.j("CONFIG_DOMAIN",
						config.getDomain())
				.b("CONFIG_BREADCRUMB_SIZE", 50)
				.b("CONFIG_DEBUG_LOG_SIZE", 400);
	}
	
	private b_2 deviceInfoRequest() {
		// userInfoRequest starts from this request too, so a device field added here is also sent
		// to the register_user endpoint.
		b_2 deviceInfo = new b_2("mobihelp/devices/register?format=json&pt=android&sv=1.5.4");
		
		deviceInfo.br();
		deviceInfo.h("device_info[device_uuid]",
				prefs.getDeviceId());
		deviceInfo.h("device_info[make]", Build.MANUFACTURER);
		deviceInfo.h("device_info[model]", Build.MODEL);
		deviceInfo.h("device_info[platform]",
				"ANDROID");
		deviceInfo.h("device_info[os_ver]",
				Build.VERSION.RELEASE);
		deviceInfo.h("device_info[app_ver]",
				u.l(context));
		deviceInfo.h("device_info[gcm_id]",
				prefs.getString("CONFIG_GCM_ID"));
		return deviceInfo;
	}

	/**
	 * Returns -1 when the reply fails its checks, has no JSON body, or throws before status_code
	 * is read. On 0 it marks the device registered, stores a non-empty api_key and passes it to
	 * e.INSTANCE.T, then hands the config object to a.a. A JSONException after status_code was
	 * read still returns that code.
	 */
	private int readResponse(x response) {
		response.bV();
		int statusCode = -1;
		if (response.isValid() && !response.bU()) {
			try {
				prefs.m(false);
				JSONObject responseBody = response.bR();
				if (responseBody != null) {
					statusCode = responseBody.getInt("status_code");
					if (statusCode == 0) {
						prefs.a(
								"CONFIG_REGISTERED", true);
						prefs.ac("CONFIG_LAST_UPDATE_TIME");
						// A missing api_key becomes the empty string, which skips both writes
						// below and leaves CONFIG_API_KEY untouched here.
						String apiKey = responseBody.has("api_key") ? responseBody
								.getString("api_key") : "";
						if(!apiKey.isEmpty()){
							prefs.j(
								"CONFIG_API_KEY", apiKey);
							e.INSTANCE
								.T(apiKey);
						}
						a.a(prefs, responseBody
										.getJSONObject("config"));
						Log.i("MOBIHELP",
								"Registered Sucessfully");
					} else {
						Log.e("MOBIHELP",
								"Failed to register - "
										+ responseBody.getString("status"));
					}
				}
			} catch (JSONException e) {
				Log.e("MOBIHELP", "Exception occured", e);
			}
		}
		return statusCode;
	}

	/**
	 * Returns true only when the device is already registered and the app id,
	 * secret and domain are unchanged. Otherwise the given configuration is
	 * stored and false is returned.
	 */
	public boolean a(m config) {
		boolean unchanged = false;
		// Comparison runs if either the registered flag is set or prefs.cp() is true; only when
		// both are false is the config stored without comparing.
		if (!prefs.getBoolean("CONFIG_REGISTERED")
				&& !prefs.cp()) {
			storeConfig(prefs, config);
		} else {
			boolean secretChanged = !prefs.getAppSecret()
					.equals(config.getAppSecret());
			boolean appIdChanged = !prefs.getAppId().equals(
					config.getAppId());
			boolean domainChanged = !stripScheme(prefs.getDomain())
					.equals(stripScheme(config.getDomain()));
			
			if ((appIdChanged || domainChanged) || secretChanged) {
				// An id or domain change also calls u.b before the new values are written; a
				// change to the secret alone just overwrites the stored config.
				if (appIdChanged || domainChanged) {
					u.b(context, prefs);
				}
				storeConfig(prefs, config);
			} else {
				unchanged = true;
			}	
		}
		return unchanged;
	}

	public void aS() {
		// Gives each device registration a fresh budget of two resends on code 40; the resulting
		// code is discarded.
		retries = 0;
		send(deviceInfoRequest());
	}
	
	public boolean aT(){
		return !prefs.bZ().isEmpty();
	}
	
	private b_2 userInfoRequest(String name,
			String email) {
		b_2 userInfo = deviceInfoRequest();
		userInfo.setUrl("mobihelp/devices/register_user?format=json&pt=android&sv=1.5.4");
		// Without a context, the literal MobihelpUser replaces the string resource as the default
		// name.
		String defaultAnonName = context != null ? context.getResources()
				.getString(R.string.mobihelp_default_anon_user_name)
				: "MobihelpUser";
		
		userInfo.h("user[name]", name != null ? name
				: defaultAnonName);
		userInfo.h("user[email]", email == null ? "" : email);
		userInfo.h("user[external_id]", prefs.getDeviceId());
		return userInfo;
	}
	
	
	/**
	 * Does not reset retries, so the resends left for this call depend on send calls made since
	 * the last aS.
	 */
	public int f(String name, String email) {
		return send(userInfoRequest(name, email));
	}
}
