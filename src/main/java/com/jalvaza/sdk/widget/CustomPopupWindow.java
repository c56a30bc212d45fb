package com.jalvaza.sdk.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 可获取焦点的弹窗，点击外部或返回键关闭
 */
public class CustomPopupWindow extends PopupWindow {

    public CustomPopupWindow(View contentView, int width, int height) {
        // focusable is true, so the popup takes key input, including Back, while it shows.
        super(contentView, width, height, true);
        // A background is needed for touches outside to dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With a background set, a touch outside dismisses the popup instead of reaching the views
        // behind.
        setOutsideTouchable(true);
    }

    /**
     * 以 parent 所在窗口的左上角为原点，把弹窗左上角放在 (x, y)
     */
    public void showAtLocation(View parent, int x, int y) {
        // LEFT rather than START, so x stays measured from the left in right-to-left layouts.
        showAtLocation(parent, Gravity.LEFT | Gravity.TOP, x, y);
    }
}
