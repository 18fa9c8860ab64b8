/*
 * Holds one third-party platform identity for the social reporting code: display name, gender,
 * user ID, weibo ID, platform and a creation timestamp. The constructor fills only the platform,
 * the user ID and the time, and setters fill the other fields. Equality and hashing use all six
 * fields, including the time, so the two methods stay consistent with each other.
 */
package com.qihoo.sdk.report.social;

public class PlatformData {

	private String		name;		// 用户显示名称
	private GENDER	gender;		// 性别
	private String		userId;		// 第三方关联唯一标示的ID
	private String		weiboId;	// 微博ID
	private Platform	platform;	// 平台
	/**
	 * Milliseconds since the epoch. The constructor stamps it and setTime can replace it. It takes
	 * part in both equals and hashCode.
	 */
	private long		time;


	public PlatformData(Platform platform, String userId) {
		super();
		this.userId = userId;
		this.platform = platform;
		// The time is captured here, so two objects built for the same platform and user in
		// different milliseconds are unequal until setTime aligns them.
		this.time = System.currentTimeMillis();
	}

	/**
	 * The classes must match exactly, so a subclass instance never equals a PlatformData. A null
	 * field equals only a null field.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		PlatformData other = (PlatformData) obj;
		if (gender == null)
		{
			if (other.gender != null) {
				return false;
			}
		}

		else if (!gender.equals(other.gender))
		{
			return false;
		}
		if (weiboId == null)
		{
			if (other.weiboId != null) {
				return false;
			}
		}

		else if (!weiboId.equals(other.weiboId))
		{
			return false;
		}
		if (userId == null)
		{
			if (other.userId != null) {
				return false;
			}
		}

		else if (!userId.equals(other.userId))
		{
			return false;
		}
		if (name == null)
		{
			if (other.name != null) {
				return false;
			}
		}

		else if (!name.equals(other.name))
		{
			return false;
		}
		if (platform == null)
		{
			if (other.platform != null) {
				return false;
			}
		}

		else if (!platform.equals(other.platform))
		{
			return false;
		}
		if (time != other.time)
		{
			return false;
		}
		return true;
	}

	public GENDER getGender() {
		return gender;
	}

	public String getName() {
		return name;
	}

	public Platform getPlatform() {
		return platform;
	}

	public long getTime() {
		return time;
	}

	public String getUserId() {
		return userId;
	}

	public String getWeiboId() {
		return weiboId;
	}

	/**
	 * Folds the same six fields as equals using the usual multiply-by-31 scheme, so equal objects
	 * give equal hashes. The long time is hashed through Long.hashCode.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((weiboId == null) ? 0 : weiboId.hashCode());
		result = prime * result
				+ ((name == null) ? 0 : name.hashCode());
		result = prime * result
				+ ((userId == null) ? 0 : userId.hashCode());
		result = prime * result
				+ ((platform == null) ? 0 : platform.hashCode());
		result = prime * result
				+ ((gender == null) ? 0 : gender.hashCode());
		result = prime * result
				+ Long.valueOf(time).hashCode();
		return result;
	}

	public void setGender(GENDER gender) {
		this.gender = gender;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPlatform(Platform platform) {
		this.platform = platform;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setWeiboId(String weiboId) {
		this.weiboId = weiboId;
	}
}
