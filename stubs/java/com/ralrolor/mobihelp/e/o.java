// Replacement for part of the bundled Mobihelp support SDK (its sources are not available here): called members only.
// o: the HTTP method of a request.
package com.ralrolor.mobihelp.e;

public enum o {
	GET, POST
}
