// Replacement for part of the bundled Mobihelp support SDK (its sources are not available here): called members only.
// m: the SDK's configuration, the support desk's domain and the app's credentials.
package com.ralrolor.mobihelp.service.c;

public class m {
	private final String domain;
	private final String appId;
	private final String appSecret;

	public m(String domain, String appId, String appSecret) {
		this.domain = domain;
		this.appId = appId;
		this.appSecret = appSecret;
	}

	public String getDomain() {
		return domain;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppSecret() {
		return appSecret;
	}
}
