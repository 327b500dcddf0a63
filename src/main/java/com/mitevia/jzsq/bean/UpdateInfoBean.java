/*
 * Version-check reply: success flag, error message, version string, whether an upgrade is needed,
 * whether it is mandatory and a path. Values are set outside the class, and the error message has
 * no getter.
 */
package com.mitevia.jzsq.bean;

/**
 * CheckNewVer 的返回数据
 */
public class UpdateInfoBean {
	private boolean IsSuccess;
	private String ErrorMessage = "";
	private String Ver = "";
	private boolean NeedUpgrade;
	private boolean IsMandatory;
	private String Path = "";

	public boolean isSuccess() {
		return IsSuccess;
	}

	public String getVer() {
		return Ver;
	}

	public boolean isNeedUpgrade() {
		return NeedUpgrade;
	}

	public boolean isIsMandatory() {
		return IsMandatory;
	}

	public String getPath() {
		return Path;
	}
}
