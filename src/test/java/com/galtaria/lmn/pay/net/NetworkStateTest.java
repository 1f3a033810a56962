/*
 * Checks how NetworkState classifies the connection from Robolectric's shadow ConnectivityManager
 * and TelephonyManager: Wi-Fi, mobile told apart by APN name, or no network. Each step replaces
 * the active NetworkInfo, so order matters. The roaming flag set in the mobile step stays on for
 * every later step, and the last step shows it is not reported once nothing is connected.
 */
package com.galtaria.lmn.pay.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {

	/**
	 * Builds a NetworkInfo that is available with subtype 0; its coarse state follows the detailed
	 * one. The type name is set by reflection because newInstance takes none. The APN goes in as
	 * extra info, which is where the classification reads it.
	 */
	private static NetworkInfo network(int type, String typeName, String apn, NetworkInfo.DetailedState state) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(state, type, 0, true,
				state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		shadowOf(info).setExtraInfo(apn);
		return info;
	}

	@Test
	public void networkIsClassifiedAsWifiMobileByApnOrNone() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowConnectivityManager connectivity = shadowOf(context.getSystemService(ConnectivityManager.class));
		NetworkInfo.DetailedState connected = NetworkInfo.DetailedState.CONNECTED;

		connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI", null, connected));
		assertEquals(NetworkState.WIFI, NetworkState.getState(context));
		// The second classifier also reports WIFI, but for mobile it gives MOBILE whatever the
		// APN, as the next step shows.
		assertEquals(NetworkState.WIFI, NetworkState.getState_Bestpay(context));
		assertTrue(NetworkState.isConnectForNet(context));
		assertFalse(NetworkState.isNetworkRoaming(context));

		connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE", "ctnet", connected));
		// The APN name "ctnet" is classified as CTNET.
		assertEquals(NetworkState.CTNET, NetworkState.getState(context));
		assertEquals(NetworkState.MOBILE, NetworkState.getState_Bestpay(context));
		assertTrue(NetworkState.isConnectForNet(context));
		shadowOf(context.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(true);
		assertTrue(NetworkState.isNetworkRoaming(context));

		connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE", "cmwap", connected));
		assertEquals(NetworkState.CMWAP, NetworkState.getState(context));
		// A "cmwap" APN does not count as a connection for isConnectForNet.
		assertFalse(NetworkState.isConnectForNet(context));
		connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE", "other", connected));
		assertEquals(NetworkState.MOBILE, NetworkState.getState(context));
		// An unknown APN falls back to MOBILE, and isConnec still counts it as connected.
		assertTrue(NetworkState.isConnec(context));

		// With no active network, both the Wi-Fi and mobile entries are set to disconnected.
		connectivity.setActiveNetworkInfo(null);
		NetworkInfo.DetailedState down = NetworkInfo.DetailedState.DISCONNECTED;
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", null, down));
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", null, down));
		assertEquals(NetworkState.NONETWORK, NetworkState.getState(context));
		assertEquals(NetworkState.NONETWORK, NetworkState.getState_Bestpay(context));
		assertFalse(NetworkState.isConnectForNet(context));
		assertFalse(NetworkState.isConnec(context));
		// Roaming is still on in TelephonyManager, yet with nothing connected it is reported as
		// false.
		assertFalse(NetworkState.isNetworkRoaming(context));

		// No preferred APN can be read here.
		assertEquals(-1, NetworkState.getPreferApnId(context));
	}
}
