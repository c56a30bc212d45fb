/*
 * Groups the service-type list with the online-service tip text as one plain holder with getters
 * and setters and no logic.
 */
package com.jalvaza.sdk.mvp.model.service;

import java.util.List;

public class ServiceTypeMainBean {

	/**
	 * 列表
	 */
	private List<ServiceTypeBean> list;
	/**
	 * 在线客服提示
	 */
	private String online_tip;

	public List<ServiceTypeBean> getList() {
		return list;
	}

	public void setList(List<ServiceTypeBean> list) {
		this.list = list;
	}

	public String getOnline_tip() {
		return online_tip;
	}

	public void setOnline_tip(String online_tip) {
		this.online_tip = online_tip;
	}
}
