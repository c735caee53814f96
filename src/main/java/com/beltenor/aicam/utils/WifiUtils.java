package com.beltenor.aicam.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's Wi-Fi for adding a camera through its own access point: scan results, the current
 * network, joining a network, and whether location (needed for scan results) is on.
 */
@SuppressWarnings("deprecation")
public class WifiUtils {
	/** Security types, as sent to the camera. */
	public static final int SECURITY_NONE = 0;
	public static final int SECURITY_WEP = 1;
	public static final int SECURITY_PSK = 2;
	public static final int SECURITY_EAP = 3;

	/** How long connectWifi waits for Wi-Fi to come on. */
	private static final long WIFI_ENABLE_TIMEOUT_MS = 10000;

	private final WifiManager mWifiManager;

	public WifiUtils(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** True when a location provider (GPS or network) is on; phones list no scan results otherwise. */
	public static boolean isOPenGps(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return false;
		}
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * The networks around, strongest first, one entry per SSID, hidden networks left out.
	 *
	 * @param onlyPrefixed true: only SSIDs starting with prefix; false: all others
	 * @param freshScan    also asks for a new scan (its results come with the scan broadcast)
	 * @return never null
	 */
	public List<ScanResult> getScanWifiResult(boolean onlyPrefixed, String prefix, boolean freshScan) {
		List<ScanResult> result = new ArrayList<ScanResult>();
		if (mWifiManager == null) {
			return result;
		}
		if (freshScan) {
			mWifiManager.startScan();
		}
		List<ScanResult> scan = mWifiManager.getScanResults();
		if (scan == null) {
			return result;
		}
		Map<String, ScanResult> bySsid = new HashMap<String, ScanResult>();
		for (ScanResult sr : scan) {
			if (TextUtils.isEmpty(sr.SSID)) {
				continue;
			}
			boolean prefixed = prefix != null && sr.SSID.startsWith(prefix);
			if (prefixed != onlyPrefixed) {
				continue;
			}
			ScanResult known = bySsid.get(sr.SSID);
			if (known == null || known.level < sr.level) {
				bySsid.put(sr.SSID, sr);
			}
		}
		result.addAll(bySsid.values());
		Collections.sort(result, new Comparator<ScanResult>() {
			@Override
			public int compare(ScanResult a, ScanResult b) {
				return b.level - a.level;
			}
		});
		return result;
	}

	/** The security type of a scan result's capabilities text, e.g. "[WPA2-PSK-CCMP][ESS]". */
	public int getSecurity(String capabilities) {
		if (capabilities == null) {
			return SECURITY_NONE;
		}
		if (capabilities.contains("WEP")) {
			return SECURITY_WEP;
		} else if (capabilities.contains("PSK")) {
			return SECURITY_PSK;
		} else if (capabilities.contains("EAP")) {
			return SECURITY_EAP;
		}
		return SECURITY_NONE;
	}

	/** The SSID the phone is on, without quotes; "" when it is on none. */
	public String getWIFISSID(Context context) {
		if (mWifiManager == null) {
			return "";
		}
		WifiInfo info = mWifiManager.getConnectionInfo();
		if (info == null || info.getSSID() == null) {
			return "";
		}
		String ssid = unquote(info.getSSID());
		if ("<unknown ssid>".equals(ssid) || "0x".equals(ssid)) {
			return "";
		}
		return ssid;
	}

	/**
	 * Joins the network ssid with password pwd (capabilities from its scan result). Blocks while
	 * Wi-Fi is switched on; call it off the UI thread. True when the system took the network and
	 * started joining it.
	 */
	public boolean connectWifi(String ssid, String pwd, String capabilities) {
		if (mWifiManager == null || TextUtils.isEmpty(ssid)) {
			return false;
		}
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
			long end = System.currentTimeMillis() + WIFI_ENABLE_TIMEOUT_MS;
			while (!mWifiManager.isWifiEnabled() && System.currentTimeMillis() < end) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return false;
				}
			}
			if (!mWifiManager.isWifiEnabled()) {
				return false;
			}
		}
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		switch (getSecurity(capabilities)) {
		case SECURITY_WEP:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.wepKeys[0] = "\"" + pwd + "\"";
			config.wepTxKeyIndex = 0;
			break;
		case SECURITY_PSK:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.preSharedKey = "\"" + pwd + "\"";
			break;
		case SECURITY_EAP:
			// enterprise networks need more than a password
			return false;
		default:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		}
		WifiConfiguration old = findConfigured(ssid);
		if (old != null) {
			mWifiManager.removeNetwork(old.networkId);
		}
		int netId = mWifiManager.addNetwork(config);
		if (netId == -1) {
			return false;
		}
		boolean ok = mWifiManager.enableNetwork(netId, true);
		mWifiManager.reconnect();
		return ok;
	}

	/**
	 * Goes back to a saved network whose SSID does not start with prefix, preferring one that is
	 * in range.
	 */
	public void randomConnect(String prefix) {
		if (mWifiManager == null) {
			return;
		}
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs == null) {
			return;
		}
		List<ScanResult> around = getScanWifiResult(false, prefix, false);
		WifiConfiguration chosen = null;
		for (WifiConfiguration c : configs) {
			String ssid = unquote(c.SSID);
			if (ssid == null || (prefix != null && ssid.startsWith(prefix))) {
				continue;
			}
			if (chosen == null) {
				chosen = c;
			}
			for (ScanResult sr : around) {
				if (ssid.equals(sr.SSID)) {
					mWifiManager.enableNetwork(c.networkId, true);
					mWifiManager.reconnect();
					return;
				}
			}
		}
		if (chosen != null) {
			mWifiManager.enableNetwork(chosen.networkId, true);
			mWifiManager.reconnect();
		}
	}

	private WifiConfiguration findConfigured(String ssid) {
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs == null) {
			return null;
		}
		for (WifiConfiguration c : configs) {
			if (ssid.equals(unquote(c.SSID))) {
				return c;
			}
		}
		return null;
	}

	private static String unquote(String s) {
		if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
			return s.substring(1, s.length() - 1);
		}
		return s;
	}
}
