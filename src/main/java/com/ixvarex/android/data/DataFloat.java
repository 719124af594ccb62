/*
 * Holds one grid ad's fields, filled through setters and read back through getters. No method
 * checks or converts a value, so each field stays null until it is set, and a getter returns
 * exactly what was last stored.
 */
package com.ixvarex.android.data;

/**
 * One grid ad, as JSParseHandler reads it from the cloud list.
 */
public class DataFloat {
	/**
	 * These are three display states. The grid test builds each new ad with noDisplay.
	 */
	public enum Displayed {
		noDisplay, waitDisplay, yesDisplay
	}

	/**
	 * These are two install states. The grid test starts each new ad at noInstall.
	 */
	public enum InstallState {
		noInstall, Install
	}

	/**
	 * The grid test stores each ad in DataFloatCache under adID, and after a download it looks for
	 * appName + ".apk" in external storage, so both values must be filled before an ad is cached
	 * or downloaded.
	 */
	private String adID, iconUrl, downloadUrl, appName, appPackageName, trackId, floatLayer;
	/**
	 * The enum fields start null like the strings, and a Java switch over a null enum throws
	 * NullPointerException.
	 */
	private Displayed isDisplayed;
	private InstallState isInstallState;

	public String getAdID() {
		return adID;
	}

	public void setAdID(String adID) {
		this.adID = adID;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppPackageName() {
		return appPackageName;
	}

	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}

	public String getTrackId() {
		return trackId;
	}

	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}

	public String getFloatLayer() {
		return floatLayer;
	}

	public void setFloatLayer(String floatLayer) {
		this.floatLayer = floatLayer;
	}

	public Displayed getIsDisplayed() {
		return isDisplayed;
	}

	public void setIsDisplayed(Displayed isDisplayed) {
		this.isDisplayed = isDisplayed;
	}

	public InstallState getIsInstallState() {
		return isInstallState;
	}

	public void setIsInstallState(InstallState isInstallState) {
		this.isInstallState = isInstallState;
	}
}
