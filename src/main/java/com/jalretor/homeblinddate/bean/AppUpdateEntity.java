/*
 * Plain record of one update offer: an integer version code, the change text, a download address
 * and a flag telling whether the update must be taken. It is Serializable with a fixed
 * serialVersionUID, so serialized copies stay readable as long as the fields are unchanged.
 */
package com.jalretor.homeblinddate.bean;

import java.io.Serializable;

/**
 * 最新版本信息：版本号、更新内容、下载地址、是否必须更新
 */
public class AppUpdateEntity implements Serializable {
	private static final long serialVersionUID = 1646602386178280908L;

	private int versioncode;
	private String content;
	private String downloadurl;
	private boolean mustupdate;

	public int getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(int versioncode) {
		this.versioncode = versioncode;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	public boolean getMustupdate() {
		return mustupdate;
	}

	public void setMustupdate(boolean mustupdate) {
		this.mustupdate = mustupdate;
	}
}
