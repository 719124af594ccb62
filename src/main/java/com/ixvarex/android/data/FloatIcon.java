/*
 * Plain holder for one floating icon: its position in parse order, its icon ID and its download
 * link, filled by FloatUrlParseHandler and stored in FloatIconCache.
 */
package com.ixvarex.android.data;

public class FloatIcon {
	int id;//序号
	String idFloatIcon;//广告图标ID
	String mDownUrl;//下载链接
	
	public FloatIcon(){
		
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIdFloatIcon() {
		return idFloatIcon;
	}

	public void setIdFloatIcon(String idFloatIcon) {
		this.idFloatIcon = idFloatIcon;
	}

	public String getmDownUrl() {
		return mDownUrl;
	}

	public void setmDownUrl(String mDownUrl) {
		this.mDownUrl = mDownUrl;
	}
	
	
}
