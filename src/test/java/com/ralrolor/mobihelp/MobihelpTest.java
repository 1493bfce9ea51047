/*
 * Robolectric tests for the Mobihelp registration that MainActivity starts. Before each test the
 * app is launched against StandInServer, and the test waits until the CONFIG_REGISTERED flag is
 * true and the device check passes. The tests then cover a stale key, a server that refuses, a
 * changed app id, and opening support.
 */
package com.ralrolor.mobihelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ralrolor.mobihelp.e.e;
import com.ralrolor.mobihelp.e.z;
import com.ralrolor.mobihelp.service.b.b;
import com.ralrolor.mobihelp.service.c.m;
import com.syronia.thefileconverterfree.MainActivity;
import com.syronia.thefileconverterfree.StartApp;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MobihelpTest {
	MainActivity main;
	z prefs;
	b device;

	@Before
	public void registeredAtStart() throws Exception {
		main = StartApp.launch();
		prefs = new z(main);
		device = new b(main, prefs);
		// Registration happens off the main thread, so waitFor polls while idling the main looper
		// and fails after two minutes.
		StartApp.waitFor(() -> prefs.getBoolean("CONFIG_REGISTERED") && device.aT());
	}

	@Test
	public void startRegistersTheDevice() {
		assertFalse(prefs.bZ().isEmpty());
		assertTrue(device.aT());
		// The test expects 50 to be stored under CONFIG_BREADCRUMB_SIZE once registration has
		// completed.
		assertEquals(50, prefs.getInt("CONFIG_BREADCRUMB_SIZE", 0));
	}

	@Test
	public void staleKeyIsDroppedAndTheRetryRegisters() {
		prefs.j("CONFIG_API_KEY", "stale");
		e.INSTANCE.T("stale");
		device.aS();
		assertTrue(prefs.getBoolean("CONFIG_REGISTERED"));
		assertFalse(prefs.bZ().isEmpty());
		assertNotEquals("stale", prefs.bZ());
	}

	@Test
	public void refusalAfterTheRetriesIsReturned() throws Exception {
		// Port 0 picks a free port. Every request gets HTTP 200 with status_code 40 in the JSON
		// body, so the refusal can only be read from the body. The test expects -1 once the
		// retries are used up.
		HttpServer desk = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		desk.createContext("/", ex -> {
			byte[] answer = "{\"status_code\":40,\"status\":\"Invalid API key\"}".getBytes();
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		desk.start();
		prefs.j("CONFIG_DOMAIN", "http://127.0.0.1:" + desk.getAddress().getPort());
		assertEquals(-1, device.f("A user", "user@example.com"));
		desk.stop(0);
	}

	@Test
	public void changedAppIdClearsTheOldRegistration() {
		// With OTHER_APP_ID, the first check is expected to return false, clear CONFIG_REGISTERED
		// and the stored key, and store the new id. The retry that follows is expected to leave
		// the device unregistered, and a second check with the same id is expected to return true.
		assertFalse(device.a(new m("https://support.example", "OTHER_APP_ID", "YOUR_MOBIHELP_APP_SECRET")));
		assertFalse(prefs.getBoolean("CONFIG_REGISTERED"));
		assertEquals("", prefs.bZ());
		assertEquals("OTHER_APP_ID", prefs.getAppId());

		device.aS();
		assertFalse(prefs.getBoolean("CONFIG_REGISTERED"));
		assertTrue(device.a(new m("https://support.example", "OTHER_APP_ID", "YOUR_MOBIHELP_APP_SECRET")));
	}

	@Test
	public void showSupportRegistersTheUser() {
		Mobihelp.showSupport(main);
		// Waits until StandInServer has recorded a user under this device id, then expects the
		// name "Anonymous User".
		StartApp.waitFor(() -> StandInServer.deskUsers.containsKey(prefs.getDeviceId()));
		assertEquals("Anonymous User", StandInServer.deskUsers.get(prefs.getDeviceId()));
	}
}
