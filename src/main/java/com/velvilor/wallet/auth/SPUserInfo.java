/*
 * Login record for the current wallet user, built through its Builder and turned to and from JSON
 * by UserInfoStore. It pairs the host's outToken and uhid with loginName, memberId and thirdToken
 * taken from the third-login response, plus the local millisecond time the record was built, which
 * UserInfoStore compares with its ten-day lifetime. It offers getters only, no setters.
 */
package com.velvilor.wallet.auth;

import android.support.annotation.Keep;

import com.velvilor.wallet.bizbase.service.auth.LoginResult;

import java.util.Map;

/**
 * 用户信息类
 */
@Keep
public class SPUserInfo implements LoginResult {
	private Map<String,String> mExtras;

	/**
	 * outToken
	 */
	private String outToken;

	/** 外部传过来的
	 * uhid
	 */
	private String uhid;

	/**
	 * loginName
	 */
	private String loginName;

	/**
	 * memberId
	 */
	private String memberId;

	/**
	 * thirdToken
	 */
	private String thirdToken;
	/**
	 * 本地Token生成的时间戳，用于判断本地Token是否过期。
	 */
	private long tokenTimestamp;

	@Override
	public String getOutToken() {
		return outToken;
	}

	@Override
	public String getUhid() {
		return uhid;
	}

	@Override
	public String getLoginName() {
		return loginName;
	}

	@Override
	public String getMemberId() {
		return memberId;
	}

	@Override
	public String getThirdToken() {
		return thirdToken;
	}

	/**
	 *
	 * @return 获取Token生成的时间戳
	 */
	public long getTokenTimestamp() {
		return tokenTimestamp;
	}

	/**
	 * Private, so code elsewhere creates instances through Builder.build().
	 */
	private SPUserInfo(Builder builder) {
		this.outToken = builder.outToken;
		this.uhid = builder.uhid;
		this.loginName = builder.loginName;
		this.memberId = builder.memberId;
		this.thirdToken = builder.thirdToken;
		this.tokenTimestamp = builder.tokenTimestamp;
	}

	/**
	 * Fields left unset stay null, and tokenTimestamp stays 0, which makes a record count as long
	 * expired in UserInfoStore.isUserInfoValid.
	 */
	public static final class Builder {
		private String outToken;
		private String uhid;
		private String loginName;
		private String memberId;
		private String thirdToken;
		private long tokenTimestamp;

		public Builder() {
		}

		public Builder setOutToken(String val) {
			outToken = val;
			return this;
		}

		public Builder setUhid(String val) {
			uhid = val;
			return this;
		}

		public Builder setLoginName(String val) {
			loginName = val;
			return this;
		}

		public Builder setMemberId(String val) {
			memberId = val;
			return this;
		}

		public Builder setThirdToken(String val) {
			thirdToken = val;
			return this;
		}

		public Builder setTokenTimestamp(long val) {
			tokenTimestamp = val;
			return this;
		}

		public SPUserInfo build() {
			return new SPUserInfo(this);
		}
	}
}
