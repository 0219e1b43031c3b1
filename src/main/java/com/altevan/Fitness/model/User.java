/*
 * Holds a user record from the saved login reply; BaseUtil.getUserinfo copies these fields into
 * its map and uses Constant.APP_VERSION when version is null.
 */
package com.altevan.Fitness.model;

/**
 * 用户
 */
public class User {
	/** 用户id */
	private String id;
	/** 昵称 */
	private String name;
	/** 头像地址 */
	private String photo;
	/** 手机号 */
	private String phone;
	/** 密码（md5） */
	private String password;
	/** 版本 */
	private String version;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}

	public String getPhone() {
		return phone;
	}

	public String getPassword() {
		return password;
	}

	public String getVersion() {
		return version;
	}
}
