/*
 * Read-only description of one customer-service channel: icon address, title and QQ number.
 */
package com.jalvaza.sdk.mvp.model.service;

/**
 * 客服方式
 */
public class ServiceTypeBean {
	//图标地址
	private String icon;
	private String title;
	//客服QQ号
	private String jump_qq;

	public String getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getJump_qq() {
		return jump_qq;
	}
}
