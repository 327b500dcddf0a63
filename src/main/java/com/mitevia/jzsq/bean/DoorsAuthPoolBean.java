/*
 * Holds a reply listing door-access authorizations: a success flag, a password type, a server time
 * string and entries that each carry a guid, open password, inner number, validity start and end,
 * and sync type. No member of either class assigns these fields, so their values are set from
 * outside and the getters only read them.
 */
package com.mitevia.jzsq.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * GetDoorsAuthPool 的返回：要下发给门禁的授权
 */
public class DoorsAuthPoolBean {
	private boolean IsSuccess;
	private List<AuthPoolListBean> AuthPoolList;
	private int PwdType;
	private String ServerTime = "";

	public boolean isSuccess() {
		return IsSuccess;
	}

	public List<AuthPoolListBean> getAuthPoolList() {
		// A missing list yields a fresh empty ArrayList, so callers can loop without a null check;
		// items added to that fresh list are not kept on the bean.
		return AuthPoolList == null ? new ArrayList<AuthPoolListBean>() : AuthPoolList;
	}

	public int getPwdType() {
		return PwdType;
	}

	public String getServerTime() {
		return ServerTime;
	}

	public static class AuthPoolListBean {
		private String Guid = "";
		private String OpenPwd = "";
		private String InnerNumber = "";
		private String ValidFrom = "";
		private String ValidTo = "";
		private int SyncType;

		public String getGuid() {
			return Guid;
		}

		public String getOpenPwd() {
			return OpenPwd;
		}

		public String getInnerNumber() {
			return InnerNumber;
		}

		public String getValidFrom() {
			return ValidFrom;
		}

		public String getValidTo() {
			return ValidTo;
		}

		public int getSyncType() {
			return SyncType;
		}
	}
}
