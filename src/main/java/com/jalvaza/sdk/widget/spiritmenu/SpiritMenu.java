package com.jalvaza.sdk.widget.spiritmenu;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvaza.sdk.utils.ResourceUtils;

/**
 * 悬浮球：居中的圆形按钮，右上角的红点表示有未读消息
 */
public class SpiritMenu extends RoundMenu {

	/** 悬浮球停靠状态 */
	public enum State {
		NORMAL, DOCK_LEFT, DOCK_RIGHT
	}

	/** 悬浮球按钮，由 SpiritMenuTouchHelper 处理触摸 */
	public View mBtnSpirit;
	/** 未读消息红点 */
	private View pointView;
	private boolean hasPoint;
	private State state = State.NORMAL;
	private View.OnClickListener onSubMenuClickListener;

	/**
	 * @param expandedSize 展开后的菜单边长(px)
	 * @param padding 菜单内边距(px)
	 * @param radius 子菜单所在圆的半径(px)
	 * @param buttonSize 悬浮球边长(px)
	 */
	public SpiritMenu(Activity activity, int expandedSize, int padding,
			int radius, int buttonSize, SpiritMenuTouchHelper helper) {
		super(activity);
		// The same padding is taken off the ball below, so the ball plus padding fills buttonSize.
		setPadding(padding, padding, padding, padding);

		// The button keeps buttonSize whatever the window size, centred in the menu.
		int ballSize = buttonSize - padding * 2;
		// For example, buttonSize 120 px with padding 10 px gives a 100 px ball.
		mBtnSpirit = new View(activity);
		mBtnSpirit.setBackgroundResource(ResourceUtils.getDrawableResource(
				activity, "jalvaza_lewan_sdk_widget_spirit_ball"));
		mBtnSpirit.setClickable(true);
		addView(mBtnSpirit, new FrameLayout.LayoutParams(ballSize, ballSize,
				Gravity.CENTER));

		int pointSize = getResources().getDimensionPixelSize(
				ResourceUtils.getResourceId(activity, "dimen",
						"jalvaza_lewan_sdk_widget_spirit_point_size"));
		pointView = new View(activity);
		pointView.setBackgroundResource(ResourceUtils.getDrawableResource(
				activity, "jalvaza_lewan_sdk_widget_spirit_point"));
		// The dot sits on the ball's rim at the top right (45 degrees from the centre).
		int pointOffset = (int) (ballSize * 0.35f);
		FrameLayout.LayoutParams pointLp = new FrameLayout.LayoutParams(
				pointSize, pointSize, Gravity.CENTER);
		// 0.35 is about 0.707 times half the ball. With CENTER gravity these margins move the dot
		// by their full size, so on a 100 px ball its centre sits 35 px right of and 35 px above
		// the ball's centre.
		pointLp.leftMargin = pointOffset;
		pointLp.bottomMargin = pointOffset;
		// Added after the ball, so it is drawn on top of it.
		addView(pointView, pointLp);
		// Hidden until setHasPoint(true).
		pointView.setVisibility(View.GONE);
	}

	public void setState(State state) {
		this.state = state;
	}

	public State getState() {
		return state;
	}

	/**
	 * 子菜单点击监听，回调参数是被点击的子菜单
	 */
	public void setOnSubMenuClickListener(View.OnClickListener listener) {
		this.onSubMenuClickListener = listener;
	}

	/** 显示或隐藏未读消息红点 */
	public void setHasPoint(boolean hasPoint) {
		this.hasPoint = hasPoint;
		pointView.setVisibility(hasPoint ? View.VISIBLE : View.GONE);
	}

	public boolean isHasPoint() {
		return hasPoint;
	}
}
