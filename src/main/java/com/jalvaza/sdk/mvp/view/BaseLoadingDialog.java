/*
 * A DialogFragment that shows a progress spinner from a layout looked up by name. onCreate removes
 * the title bar. onStart, which runs once the dialog exists, makes the window background
 * transparent and turns off closing by an outside tap. The Back key is still left on.
 */
package com.jalvaza.sdk.mvp.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jalvaza.sdk.utils.ResourceUtils;

/**
 * 加载中弹框，透明背景上显示一个转圈的进度条
 */
public class BaseLoadingDialog extends DialogFragment {

    public static BaseLoadingDialog newInstance() {
        return new BaseLoadingDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is built, or the title bar setting has no
        // effect.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is resolved from its name at runtime, so a missing layout fails only when
        // the dialog is shown.
        return inflater.inflate(ResourceUtils.getLayoutResource(getActivity(), "jalvaza_lewan_sdk_dialog_loading"), container, false);
    }

    /**
     * 点击外部不关闭，Window 背景透明
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, and then the window
        // settings are skipped.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
    }
}
