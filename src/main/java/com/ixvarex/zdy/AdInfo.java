/*
 * Holds one ad parsed from the server's JSON; the package's parser fills it field by field and
 * then keeps it in the shared ad cache. Setters are protected, so only code in this package can
 * fill or change an entry. Outside callers read through the public getters, while install state,
 * track id and download URL have protected getters and are read inside the package, as by the
 * download helper.
 */
package com.ixvarex.zdy;

public class AdInfo {
	
	/**
	 * Install state of the ad's package; the parser sets it from Unit.isInstall on the package
	 * name, and DataAdCache.setInstallState can later switch it to Install.
	 */
	public enum InstallState
	{
		noInstall,	//未安装
		Install,				//已安装
	}
	
	private String adId;
	private String adName;
	private String adIconUrl;
	/**
	 * Screenshot URLs in JSON order; the parser stores an empty array, not null, when the ad has
	 * none.
	 */
	private String[] imageUrls;
	private String adPackage;
	private String adDescription;
	private String adSummary;
	private String adDownUrl;
	/**
	 * Size already converted to megabyte text, e.g. "1.9", or empty when no numeric size came in.
	 */
	private String adFilesize;
	private String adCopyright;
	private String adCpaTerm;
	private int adPoint;
	private String trackId;
	private InstallState isInstallState;
	protected void setAdCpaTerm(String cpatext)
	{
		this.adCpaTerm = cpatext;
	}
	protected void setAdCopyright(String copyright)
	{
		this.adCopyright = copyright;
	}
	protected void setAdPoint(int point)
	{
		this.adPoint = point;
	}
	public String getAdCpaTerm()
	{
		return adCpaTerm;
	}
	public String getAdCopyright()
	{
		return adCopyright;
	}
	public int getAdPoint()
	{
		return adPoint;
	}
	protected void setAdSummary(String summary)
	{
		this.adSummary = summary;
	}
	public String getAdSummary()
	{
		return adSummary;
	}
	protected void setAdFilesize(String size)
	{
		this.adFilesize = size;
	}
	public String getAdFilesize()
	{
		return adFilesize;
	}
	protected InstallState getIsInstallState() {
		return isInstallState;
	}
	protected void setIsInstallState(InstallState isInstallState) {
		this.isInstallState = isInstallState;
	}
	protected String getTrackId() {
		return trackId;
	}
	protected void setTrackId(String trackId) {
		this.trackId = trackId;
	}
	protected void setAdDownUrl(String url)
	{
		this.adDownUrl = url;
	}
	protected String getAdDownUrl()
	{
		return adDownUrl;
	}

	public String getAdId() {
		return adId;
	}
	public String getAdName() {
		return adName;
	}
	public String getAdIconUrl() {
		return adIconUrl;
	}
	
	public String[] getImageUrls() {
		return imageUrls;
	}
	public String getAdPackage() {
		return adPackage;
	}
	public String getAdDescription() {
		return adDescription;
	}
	
	protected void setAdId(String adId) {
		this.adId = adId;
	}
	protected void setAdName(String adName) {
		this.adName = adName;
	}
	protected void setAdIconUrl(String adIcon) {
		this.adIconUrl = adIcon;
	}
	
	protected void setImageUrls(String[] imageUrls) {
		this.imageUrls = imageUrls;
	}
	protected void setAdPackage(String adPackage) {
		this.adPackage = adPackage;
	}
	protected void setAdDescription(String adDescription) {
		this.adDescription = adDescription;
	}
	
}
