/*
 * Wraps the system WifiManager behind a lazily made singleton, fetching the manager from the
 * application context anew on each call. Scan results and remembered networks become Contact
 * objects, with security reduced to WPA, WEP or empty, and with quotes stripped from remembered
 * and connected SSIDs. One broadcast receiver is added and removed under the instance's lock. It
 * turns scan and Wi-Fi state broadcasts into event 22, posted to the PhoneBookBridge instance.
 */
package com.calvolia.adapter.data;

import java.util.ArrayList;
import java.util.List;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.calvolia.adapter.AppContext;
import com.calvolia.adapter.bridge.PhoneBookBridge;
import com.calvolia.adapter.device.Contact;
import com.calvolia.bridge.CallDispatch;

/**
 * The device's Wi-Fi: its state, scan results, remembered networks and connection; changes raise
 * event 22 of the Wifi module.
 */
public class ContactManager {
	private static ContactManager instance;
	private BroadcastReceiver receiver;

	/**
	 * Synchronized so that two threads asking at the same moment get the same instance.
	 */
	public static synchronized ContactManager getInstance() {
		if (instance == null) {
			instance = new ContactManager();
		}
		return instance;
	}

	private WifiManager wifi() {
		return (WifiManager) AppContext.context.getSystemService(Context.WIFI_SERVICE);
	}

	/** The Wi-Fi state (WifiManager.WIFI_STATE_*). */
	public int getContactsCount() {
		return wifi().getWifiState();
	}

	/** Whether Wi-Fi is on. */
	public boolean getType() {
		return wifi().isWifiEnabled();
	}

	/** The networks of the last scan. */
	public List getAllContacts() {
		List<Contact> list = new ArrayList<>();
		for (ScanResult r : wifi().getScanResults()) {
			// Scan results carry no network id, so -1 marks them, and the signal level fills the
			// priority slot.
			list.add(new Contact(r.BSSID, r.SSID, r.level, security(r.capabilities), -1));
		}
		return list;
	}

	/** The networks the device remembers. */
	public List getContactsByType() {
		List<Contact> list = new ArrayList<>();
		for (WifiConfiguration c : wifi().getConfiguredNetworks()) {
			// WPA_PSK key management is checked before a WEP key, and a remembered network with
			// neither counts as open; an entry with only wepKeys[0] set gives "WEP".
			String security = c.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK) ? "WPA"
					: c.wepKeys[0] != null ? "WEP" : "";
			list.add(new Contact(c.BSSID, unquoted(c.SSID), c.priority, security, c.networkId));
		}
		return list;
	}

	private static String security(String capabilities) {
		String c = capabilities == null ? "" : capabilities;
		// WPA is tested first because capability strings such as "[WPA2-PSK-CCMP][ESS]" contain
		// it; null capabilities count as an open network.
		return c.contains("WPA") ? "WPA" : c.contains("WEP") ? "WEP" : "";
	}

	/** Connects to the remembered network with this id. */
	public void setDefaultContactsType(int networkId) {
		wifi().enableNetwork(networkId, true);
	}

	/** The id of the network connected to. */
	public int getDefaultContactsType() {
		return wifi().getConnectionInfo().getNetworkId();
	}

	/** The SSID of the network connected to. */
	public String getCurrentType() {
		return unquoted(wifi().getConnectionInfo().getSSID());
	}

	/** An SSID without the quotes that Android puts around a network's name, as scan results give it. */
	private static String unquoted(String ssid) {
		// Strips only when the string has at least two characters and a quote at both ends: a name
		// wrapped in quotes loses them, while a lone quote or null comes back unchanged.
		return ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
	}

	/** Raises event 22 on each change of the Wi-Fi state and each new scan. */
	public synchronized void registerChangeListener() {
		// Registering only once keeps repeated calls from adding a second receiver that would post
		// every event twice.
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Both actions post the same event with no data, so listeners must read the
					// new state through the getters.
					CallDispatch.postEvent(null, PhoneBookBridge.getInstance(), 22, null);
				}
			};
			IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			AppContext.context.registerReceiver(receiver, filter);
		}
	}

	public synchronized void unregisterChangeListener() {
		if (receiver != null) {
			AppContext.context.unregisterReceiver(receiver);
			// Cleared so that a later registerChangeListener can register again.
			receiver = null;
		}
	}
}
