/*
 * Runs under Robolectric with Geocoder replaced by FixedGeocoder, so the address lookup never
 * depends on a real geocoding service. The test seeds a last-known network fix and builds the
 * manager around a main-looper Handler that copies whatever message arrives. It then calls
 * initLocation, idles until the copy exists and checks the message's what, text and coordinates.
 */
package com.dalrira.mobile.meipinjie.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrira.mobile.meipinjie.TestSupport;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BDLocationManagerTest.FixedGeocoder.class)
public class BDLocationManagerTest {

	/**
	 * Every lookup yields the same single address whatever lat, lon and max are, so the expected
	 * joined text is known in advance.
	 */
	@Implements(Geocoder.class)
	public static class FixedGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			Address a = new Address(Locale.CHINA);
			a.setAdminArea("广东省");
			a.setLocality("广州市");
			a.setThoroughfare("天河路");
			a.setAddressLine(0, "天河路385号");
			return Collections.singletonList(a);
		}
	}

	@Test
	public void postsAddressAndCoordinates() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(23.13);
		fix.setLongitude(113.32);
		fix.setTime(1);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		Message[] got = {null};
		new BDLocationManager(new Handler(Looper.getMainLooper(), m -> {
			// The message is copied because the looper recycles the original after the callback
			// returns; the copy keeps what, obj and data for the asserts.
			got[0] = Message.obtain(m);
			return true;
		})).initLocation();
		TestSupport.idleUntil(() -> got[0] != null);
		assertEquals(301, got[0].what);
		assertEquals("广东省,广州市,天河路,天河路385号", got[0].obj);
		assertEquals(23.13, got[0].getData().getDouble("latitude"), 1e-9);
		assertEquals(113.32, got[0].getData().getDouble("longitude"), 1e-9);
	}
}
