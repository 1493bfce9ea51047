// Replacement for part of the bundled Mobihelp support SDK (its sources are not available here): called members only.
// b_2: a request to the support desk, a path and its form fields.
package com.ralrolor.mobihelp.e;

import java.util.LinkedHashMap;
import java.util.Map;

public class b_2 {
	String path;
	final Map<String, String> fields = new LinkedHashMap<String, String>();
	boolean credentials;

	public b_2(String path) {
		this.path = path;
	}

	public void setUrl(String path) {
		this.path = path;
	}

	public void h(String name, String value) {
		fields.put(name, value);
	}

	public void br() {
		credentials = true;
	}
}
