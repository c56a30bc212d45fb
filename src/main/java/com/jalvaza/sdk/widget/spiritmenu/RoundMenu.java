/*
 * A FrameLayout base that holds a zoom state. That state starts as ZOOM_OUT and can only ever be
 * ZOOM_OUT, and zoomOut records the state without touching any view.
 */
package com.jalvaza.sdk.widget.spiritmenu;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 圆形菜单的容器，记录菜单的缩放状态
 */
public class RoundMenu extends FrameLayout {

	/** 菜单缩放状态；菜单只有收起的按钮形态 */
	public enum ZoomState {
		ZOOM_OUT
	}

	private ZoomState zoomState = ZoomState.ZOOM_OUT;

	public RoundMenu(Context context) {
		super(context);
	}

	/**
	 * 收起菜单，只留中间的按钮
	 */
	public void zoomOut() {
		zoomState = ZoomState.ZOOM_OUT;
	}

	public ZoomState getZoomState() {
		return zoomState;
	}
}
