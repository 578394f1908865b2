/*
 * An immutable record of one Wi-Fi network, built by ContactManager from either a scan result or a
 * remembered configuration. The two sources fill priority and networkId differently.
 */
package com.calvolia.adapter.device;

/**
 * A Wi-Fi network: one of a scan's results, or a network the device remembers.
 */
public class Contact {
	private final String bssid;
	private final String ssid;
	/**
	 * Holds the signal level for a scan result and the configured priority for a remembered
	 * network.
	 */
	private final int priority;
	private final String security;
	private final int networkId;

	public Contact(String bssid, String ssid, int priority, String security, int networkId) {
		this.bssid = bssid;
		this.ssid = ssid;
		this.priority = priority;
		this.security = security;
		this.networkId = networkId;
	}

	public String getBssid() {
		return bssid;
	}

	public String getSsid() {
		return ssid;
	}

	public int getPriority() {
		return priority;
	}

	/** The network's security (WPA, WEP, ...), empty for an open network. */
	public String getSecurity() {
		return security;
	}

	/** The id the device gave a remembered network, -1 for a scan result. */
	public int getNetworkId() {
		return networkId;
	}

	public boolean hasPassword() {
		// Needs a non-null security; ContactManager passes "WPA", "WEP" or an empty string.
		return !security.isEmpty();
	}
}
