/*
 * Places a floating spirit button in a window added through the activity's WindowManager, and
 * moves, docks and resizes it in response to touches on that button. Button touches go through
 * handleTouch. A small movement ends as a tap or a long press, each of which opens a dialog.
 * Movement past touchSlop drags the window by rewriting the shared layoutParams and pushing them
 * with updateViewLayout. After adding, or after a drag that ends away from an edge, a delayed
 * MSG_DOCK message on the handler decides whether to animate the window to a side edge. addMenu
 * must run before any touch or dock handling, because it creates the layoutParams those paths
 * read.
 */
package com.jalvaza.sdk.widget.spiritmenu;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.jalvaza.sdk.mvp.view.activity.mainactivity.MainActivity;
import com.jalvaza.sdk.utils.PreferenceUtils;

public class SpiritMenuTouchHelper {
	public static final String TAG = "TouchHelper";
	/** Milliseconds for docking animation */
	private static final long ANIMATION_DURATION = 300;
	/** Milliseconds before docking the menu after being unused */
	private static final long HIDE_DELAY = 1500;
	private static final long LONG_DELAY = 3000;
	private static final int MSG_UPDATE_POSITION = 1;
	private static final int MSG_DOCK = 2;
	private static final int MSG_ZOOM_OUT = 3;

	/**
	 * Distance in pixels (20dp) that a finger must move on either axis from its down point before
	 * a move counts as a drag rather than a press.
	 */
	private final int touchSlop;

	private SpiritMenuTouchHelper.SubMenuClickListener subMenuClickListener;

	// 保存刷新窗口时悬浮框的位置
	private WindowManager.LayoutParams layoutParams;

	private int buttonSize = 200;
	/** Spirit item radius in pixels */
	private int radius = 200;
	/** Menu size in expanded state in pixels */
	private int expandedSize = 400;
	/** Padding passed to the menu in pixels */
	private int padding = 20;
	/** Dock gap */
	private int dockMargin = 50;
	/**
	 * Half the difference between expanded and button size; shifting x and y by it when resizing
	 * keeps the menu's centre in place.
	 */
	private int menuOffset;
	/** Animator for docking */
	private ValueAnimator dockAnimator;
	/** Tracks touch movement */
	private VelocityTracker velocityTracker;
	private int lastX;
	private int lastY;

	private WindowManager windowManager;
	private Activity activity;
	/** The menu being controlled */
	private SpiritMenu spiritMenu;

	/**
	 * Timestamps in milliseconds of the last ACTION_DOWN and the last drag step, compared by
	 * onTouchUp; the initial -1 of lastDragTime makes a first gesture without a drag count as a
	 * press.
	 */
	long touchDownTime = -1;
	long lastDragTime = -1;

	/**
	 * Raw screen coordinates of the latest ACTION_DOWN, the origin for the touchSlop test.
	 */
	private float downRawPos[] = { 0, 0 };

	public SpiritMenuTouchHelper(final Activity activity) {
		this.activity = activity;

		windowManager = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);

		// Set sizes for menu items and corresponding paddings with dp units
		radius = dpToPx(activity, 80);
		padding = dpToPx(activity, 1);
		buttonSize = dpToPx(activity, 45);
		expandedSize = radius * 2;
		// The offset between default size and expanded size
		menuOffset = (expandedSize - buttonSize) / 2;
		// Half of the horizontal space left beside the button, using the screen width at
		// construction; MSG_DOCK compares the window's x against it to pick a side.
		dockMargin = (getScreenWidth() - buttonSize) / 2;

		// Create the menu view
		spiritMenu = createSpiritMenu();

		// Setup listeners for menu items
		setupListeners();

		touchSlop = dpToPx(activity, 20);
	}

	/**
	 * button和menu的创建
	 */
	private SpiritMenu createSpiritMenu() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Assigns the field as well as returning it, so expandMenu and shrinkMenu replace the
		// controlled instance by calling this method.
		spiritMenu = new SpiritMenu(activity, expandedSize, padding, radius,
				buttonSize, this);
		spiritMenu.setLayoutParams(lp);

		// 子menu按键事件回调
		spiritMenu.mBtnSpirit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the button cancels a pending dock or zoom-out, so the window does not
				// start animating under the finger; onTouchUp schedules a new dock when needed.
				cancelMessages();
				return handleTouch(v, event);
			}
		});
		return spiritMenu;
	}

	/**
	 * Create an animator for docking the menu to a specified horizontal
	 * coordinate with animation
	 */
	private ValueAnimator createDockAnimator(final int startX, final int endX,
			final int startY, final int endY) {
		// Runs 0 to 100 over ANIMATION_DURATION; each frame interpolates x and y linearly between
		// start and end, with the easing supplied by the interpolator.
		ValueAnimator animator = ValueAnimator.ofInt(0, 100);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(final ValueAnimator animator) {
				final float f = (Integer) animator.getAnimatedValue() / 100.0f;
				int x = startX + (int) ((endX - startX) * f);
				int y = startY + (int) ((endY - startY) * f);
				layoutParams.x = x;
				layoutParams.y = y;
				try {
					windowManager.updateViewLayout(spiritMenu, layoutParams);

					// The side is inferred from the direction of travel: moving toward smaller x
					// means DOCK_LEFT, anything else, including startX equal to endX, gives
					// DOCK_RIGHT, e.g. 600 to a maxX of 956.
					if (f == 1) {
						if (startX > endX) {
							spiritMenu.setState(SpiritMenu.State.DOCK_LEFT);
							onDockStateChanged(SpiritMenu.State.DOCK_LEFT);
						} else {
							spiritMenu.setState(SpiritMenu.State.DOCK_RIGHT);
							onDockStateChanged(SpiritMenu.State.DOCK_RIGHT);
						}
						spiritMenu.setEnabled(true);
						spiritMenu.mBtnSpirit.setEnabled(true);

					} else if (f == 0) {
						// At value 0, the start of the run, the menu is zoomed out and disabled,
						// so it ignores input until the last frame enables it again.
						spiritMenu.zoomOut();
						spiritMenu.setEnabled(false);
						spiritMenu.mBtnSpirit.setEnabled(false);
					}
				} catch (IllegalArgumentException e) {
					// updateViewLayout throws IllegalArgumentException when the view is not
					// attached to the window manager, for instance after removeMenu; the animation
					// is then stopped instead of failing on every frame.
					animator.cancel();
				}
			}
		});
		animator.setDuration(ANIMATION_DURATION);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		return animator;
	}

	/**
	 * 触摸事件处理
	 */
	public boolean handleTouch(View v, MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownTime = System.currentTimeMillis();
			downRawPos[0] = event.getRawX();
			downRawPos[1] = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move counts as a drag only after the finger leaves the touchSlop box around the
			// down point on either axis, and only while the menu is collapsed (ZOOM_OUT).
			if (((Math.abs(event.getRawX() - downRawPos[0]) > touchSlop) || (Math
					.abs(event.getRawY() - downRawPos[1]) > touchSlop))
					&& spiritMenu.getZoomState() == RoundMenu.ZoomState.ZOOM_OUT) {
				dragMenu(event);
			}

			break;
		case MotionEvent.ACTION_UP:
			onTouchUp(event);
			break;
		}
		// Every event is consumed, which keeps the MOVE and UP of the gesture coming to this
		// listener after DOWN.
		return true;
	}

	/**
	 * 触摸抬起事件
	 */
	private boolean onTouchUp(MotionEvent event) {
		// A down later than the last drag means dragMenu was not called during this gesture.
		// Released within ANIMATION_DURATION (300 ms), it is a tap and opens the main dialog; held
		// longer, e.g. 500 ms, it asks whether to hide the button.
		if (touchDownTime > lastDragTime) {
			if (System.currentTimeMillis() - touchDownTime < ANIMATION_DURATION) {
				showMainDialog(event);
			} else {
				// 隐藏
				showHideDialog();
			}
		} else {
			// dragMenu clamped x to [getMinX, getMaxX], so a release at either bound marks the
			// menu as docked there at once, while a release elsewhere waits HIDE_DELAY for
			// MSG_DOCK.
			float finalX = layoutParams.x;
			if (finalX <= getMinX()) {
				spiritMenu.setState(SpiritMenu.State.DOCK_LEFT);
				onDockStateChanged(SpiritMenu.State.DOCK_LEFT);
			} else if (finalX >= getMaxX()) {
				spiritMenu.setState(SpiritMenu.State.DOCK_RIGHT);
				onDockStateChanged(SpiritMenu.State.DOCK_RIGHT);
			} else {
				// 恢复正常状态
				spiritMenu.setState(SpiritMenu.State.NORMAL);
				scheduleDock();
			}
		}
		return false;

	}

	/*
	 * 弹出隐藏对话框
	 */
	private void showHideDialog() {
		// Confirming removes the floating window via removeMenu; the negative button only closes
		// the dialog.
		new AlertDialog.Builder(activity).setTitle("温馨提示").setMessage("是否隐藏悬浮按钮,此次登录有效!")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SpiritMenuTouchHelper.this.removeMenu();
					}

				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * 弹出主对话框
	 */
	protected void showMainDialog(MotionEvent event) {

		// A new MainActivity is created on each call and shown through the activity's framework
		// FragmentManager under the tag "MainActivity".
		MainActivity dialog = new MainActivity();

		android.app.FragmentManager fManager = activity.getFragmentManager();

		dialog.show(fManager, "MainActivity");

	}

	/**
	 * 发送悬浮按钮坐标信息
	 */
	private void sendPosition(int x, int y) {
		// Coordinates go through the handler, whose MSG_UPDATE_POSITION case writes them into
		// layoutParams and updates the window on the handler's thread.
		Message msg = Message.obtain();
		msg.what = MSG_UPDATE_POSITION;
		msg.arg1 = x;
		msg.arg2 = y;
		handler.sendMessage(msg);
	}

	/**
	 * 悬浮帧拖动
	 */
	protected boolean dragMenu(MotionEvent event) {
		// Stamping the drag time makes onTouchUp treat this gesture as a drag. Subtracting half
		// the view size from the raw touch point centres the view under the finger, and x is then
		// clamped to [getMinX, getMaxX].
		lastDragTime = System.currentTimeMillis();

		// 要减去悬浮框的一半
		int destX = (int) (event.getRawX()) - spiritMenu.getWidth() / 2;
		// 边界检查
		if (destX < getMinX()) {
			destX = getMinX();
		} else if (destX > getMaxX()) {
			destX = getMaxX();
		}

		int destY = (int) (event.getRawY()) - spiritMenu.getHeight() / 2;
		// Same value as the menuOffset field. y may go negative only down to -menuOffset (with an
		// offset of 158, -200 becomes -158) and is pulled back so the bottom stays within the
		// screen height.
		int menuOffset = (expandedSize - buttonSize) / 2;
		// 边界检查
		if (-destY > menuOffset) {
			destY = -menuOffset;
		} else if (spiritMenu.getHeight() + destY > getScreenHeight()) {
			destY = getScreenHeight() - spiritMenu.getHeight();
		}
		layoutParams.x = destX;
		lastX = destX;

		layoutParams.y = destY;
		lastY = destY;

		windowManager.updateViewLayout(spiritMenu, layoutParams);
		// A drag marks the menu NORMAL; onTouchUp sets a docked state if the drag ends at an edge.
		spiritMenu.setState(SpiritMenu.State.NORMAL);
		return true;
	}

	/* 建立监听 */
	private void setupListeners() {
		spiritMenu.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// ACTION_OUTSIDE arrives because addMenu sets FLAG_WATCH_OUTSIDE_TOUCH; a touch
				// elsewhere on screen collapses a menu in the NORMAL state.
				case MotionEvent.ACTION_OUTSIDE:
					if (spiritMenu.getState() == SpiritMenu.State.NORMAL) {
						spiritMenu.zoomOut();
					}
					break;
				}

				return false;
			}
		});

		spiritMenu.setOnSubMenuClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sub-menu clicks are forwarded as the clicked view's id; with no listener set
				// they are dropped.
				if (subMenuClickListener != null) {
					subMenuClickListener.clickItem(v.getId());
				}
			}
		});
	}

	/*
	 * 建立SpiritMenuClickListener 监听
	 */
	public void setSubMenuClickListener(
			SpiritMenuTouchHelper.SubMenuClickListener subMenuClickListener) {
		this.subMenuClickListener = subMenuClickListener;
	}

	/*
	 * 悬浮按钮接口
	 */
	public interface SubMenuClickListener {
		public void clickItem(int which);
	}

	public void onActivityState(FragmentActivity activity, int state) {
		// 根据状态进行更改
		switch (state) {
		// Every state value shrinks the menu, if it is shown and expanded.
		default:
			shrinkMenu();
			break;
		}
	}

	/**
	 * 移除悬浮按钮
	 */
	public void removeMenu() {
		if (windowManager != null && spiritMenu != null) {
			try {

				// removeView throws if the menu is not attached; the exception is caught and
				// ignored, so a second call has no further effect.
				windowManager.removeView(spiritMenu);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 增加悬浮按钮
	 */
	public void addMenu() {

		if (windowManager != null) {
			// A fresh layoutParams is built on every call, so earlier position and size are reset:
			// the window starts collapsed at x = menuOffset, with y ending as half the screen
			// height.
			layoutParams = new WindowManager.LayoutParams();
			layoutParams.gravity = Gravity.LEFT + Gravity.TOP;// 左上角作为起始坐标系
			// 指定小圆点坐标
			layoutParams.x = menuOffset;// x,y
			lastX = getScreenWidth() - menuOffset;
			layoutParams.y = 310;
			layoutParams.y = getScreenHeight() / 2;// x,y
			layoutParams.format = PixelFormat.RGBA_8888;
			// Not focusable and not touch-modal let keys and outside touches reach the windows
			// below; FLAG_WATCH_OUTSIDE_TOUCH still reports those touches as ACTION_OUTSIDE, and
			// FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen, as a negative y does.
			layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
					| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

			// 手动调整宽高
			layoutParams.width = buttonSize;
			layoutParams.height = buttonSize;
			try {
				// Removing first lets addMenu run again while the menu is showing, without addView
				// failing on a view already added; if adding fails, the method returns before
				// scheduling a dock.
				removeViewSafely(spiritMenu);
				windowManager.addView(spiritMenu, layoutParams);
				spiritMenu.setState(SpiritMenu.State.NORMAL);
			} catch (Exception e) {
				return;
			}

		}

		scheduleDock();
		refreshPointState();

	}

	/**
	 * 安全移除mview
	 */
	private void removeViewSafely(View view) {
		try {
			windowManager.removeView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新悬浮框中的消息提示点
	 */
	public void refreshPointState() {
		// The unread count is stored per user under a key built from the saved uid; a count above
		// 0 shows the dot, and a missing count reads as 0.
		String uid = PreferenceUtils.getString(activity, "key_user_uid");
		boolean hasMessage = PreferenceUtils.getInt(activity,
				"key_cache_lewan_size_mesage=" + uid, 0) > 0;
		spiritMenu.setHasPoint(hasMessage);
	}

	/**
	 * 隐藏悬浮框中的消息提示点
	 */
	public void hideMsgSign() {
		spiritMenu.setHasPoint(false);
	}

	// -------------------------- Utility methods
	// ------------------------------------//
	/**
	 * Convert dp unit to pixel
	 */
	public static final int dpToPx(Context context, float dp) {
		// Adding 0.5 before truncation rounds non-negative results to the nearest pixel; e.g. 45dp
		// at density 2.75 is 123.75 + 0.5, giving 124.
		return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
	}

	public static int pxToDp(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public int getScreenWidth() {
		return windowManager.getDefaultDisplay().getWidth();
	}

	public int getScreenHeight() {
		return windowManager.getDefaultDisplay().getHeight();
	}

	public int getMaxX() {
		// Reads the width from the menu's current layout params, so the right bound follows
		// whether the menu is collapsed or expanded.
		return getScreenWidth() - spiritMenu.getLayoutParams().width;
	}

	public int getMinX() {
		return 0;
	}

	// ------------------------------- Handler callbacks
	// ----------------------------------//
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Created with the helper through the no-argument constructor, so it runs on the Looper of
		// the constructing thread, as do all delayed dock messages.
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_POSITION:
				if (windowManager != null) {
					layoutParams.x = msg.arg1;
					layoutParams.y = msg.arg2;
					windowManager.updateViewLayout(spiritMenu, layoutParams);
				}
				break;

			case MSG_DOCK:
				final int startX = layoutParams.x;
				int startY = layoutParams.y;
				// Cancelling a running dock animation first keeps two animators from writing
				// layoutParams at once.
				if (dockAnimator != null && dockAnimator.isRunning()) {
					dockAnimator.cancel();
				}
				// Docks left if x is at most dockMargin, otherwise right if the expanded width
				// would reach past the screen. With width 1080 and density 2.75 (button 124,
				// expanded 440, dockMargin 478), x ≤ 478 docks left, and any larger x passes the
				// right test because x + 440 + 478 > 1080 once x > 162.
				if (startX <= dockMargin) {
					dockAnimator = createDockAnimator(startX, getMinX(),
							startY, startY);
					dockAnimator.start();
				} else if (startX + expandedSize + dockMargin > getScreenWidth()) {
					dockAnimator = createDockAnimator(startX, getMaxX(),
							startY, startY);
					dockAnimator.start();
				} else {
					spiritMenu.zoomOut();
				}
				break;

			case MSG_ZOOM_OUT:
				// Collapses, then queues a fresh dock.
				spiritMenu.zoomOut();
				scheduleDock();
				break;
			}
		}
	};

	/**
	 * Schedule docking the menu after the idle delay.
	 */
	private void scheduleDock() {
		// Clearing first leaves at most one pending dock, so each call restarts the HIDE_DELAY
		// wait.
		cancelMessages();
		handler.sendEmptyMessageDelayed(MSG_DOCK, HIDE_DELAY);
	}

	/**
	 * Remove all dock-related messages.
	 */
	private void cancelMessages() {
		handler.removeMessages(MSG_DOCK);
		handler.removeMessages(MSG_ZOOM_OUT);
	}

	private void onDockStateChanged(SpiritMenu.State state) {
	}

	private void expandMenu() {
		// The dot state is read from the old view before it is replaced, then applied to the new
		// one.
		boolean hasMessage = spiritMenu.isHasPoint();
		windowManager.removeView(spiritMenu);
		// Update menu size;
		layoutParams.width = expandedSize;
		layoutParams.height = expandedSize;

		// Growing by twice menuOffset and moving left and up by menuOffset keeps the centre: with
		// button 124 and expanded 440 the offset is 158, so x 500 becomes 342 and both centres sit
		// at 562.
		layoutParams.x -= menuOffset;
		layoutParams.y -= menuOffset;

		spiritMenu.setState(SpiritMenu.State.NORMAL);
		// createSpiritMenu replaces the spiritMenu field and sets the button's touch listener;
		// setupListeners then attaches the outside-touch and sub-menu listeners to the new
		// instance.
		windowManager.addView(createSpiritMenu(), layoutParams);
		setupListeners();
		spiritMenu.setHasPoint(hasMessage);
	}

	public void shrinkMenu() {
		// A collapsed menu would move by menuOffset, and a hidden one is not in the window manager.
		if (spiritMenu.getParent() == null || layoutParams.width != expandedSize) {
			return;
		}
		boolean hasMessage = spiritMenu.isHasPoint();
		windowManager.removeView(spiritMenu);
		// Update menu size;
		layoutParams.width = buttonSize;
		layoutParams.height = buttonSize;
		// The reverse of expandMenu: shifting right and down by menuOffset keeps the centre where
		// it was.
		layoutParams.x += menuOffset;
		layoutParams.y += menuOffset;
		windowManager.addView(createSpiritMenu(), layoutParams);
		setupListeners();
		spiritMenu.setHasPoint(hasMessage);
	}
}
