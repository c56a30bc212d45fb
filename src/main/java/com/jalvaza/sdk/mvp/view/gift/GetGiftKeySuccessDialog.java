/*
 * Shows a received gift key in a small fixed-size dialog with two actions: closing it, or copying
 * the key to the clipboard, showing a toast and then closing it. The key travels from newInstance
 * through the fragment arguments to initViews, which createContentView calls right after inflating
 * the layout. The copy action reads the key back from the text view, so it copies whatever that
 * view shows.
 */
package com.jalvaza.sdk.mvp.view.gift;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.sdk.utils.ClipboardUtil;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

/**
 * 获取礼包成功的弹窗
 */

public class GetGiftKeySuccessDialog extends BaseDialogNewView<BasePresenter> {
    public GetGiftKeySuccessDialog() {
    }

    /**
     * The key is kept in the arguments bundle rather than a field, and initViews reads it back
     * under the same "keyCode" name.
     */
    public static GetGiftKeySuccessDialog newInstance(String keyCode){
        GetGiftKeySuccessDialog dialog = new GetGiftKeySuccessDialog();
        Bundle bundle = new Bundle();
        bundle.putString("keyCode",keyCode);
        dialog.setArguments(bundle);
        return dialog;
    }

    private TextView keyCodeView;

    private void initViews(View root) {
        // Views are found by resource name through ResourceUtils, so each name must exist in the
        // layout inflated in createContentView.
        keyCodeView = (TextView) root.findViewById(ResourceUtils.getResourceId(activity, "id", "tv_gift_getSuccessKeyCode"));
        TextView iKnowView = (TextView) root.findViewById(ResourceUtils.getResourceId(activity, "id", "tv_gift_iKnow"));
        TextView copyView = (TextView) root.findViewById(ResourceUtils.getResourceId(activity, "id", "tv_gift_startCopy"));
        Bundle arguments = getArguments();
        // Without arguments the key view keeps the layout's own text. Bundle.getString with a
        // default also returns the fallback when the stored key is null.
        if (null != arguments){
            String keyCode = arguments.getString("keyCode", "获取失败");
            keyCodeView.setText(keyCode);
        }
        iKnowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().dismissFragment(GetGiftKeySuccessDialog.this);
            }
        });
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the text currently shown, which is the fallback text when no key was
                // passed.
                ClipboardUtil.copyText(activity,"keyCode",keyCodeView.getText().toString());
                ToastUtil.showToast(activity,"成功复制:"+keyCodeView.getText().toString());
                DialogStack.getInstance().dismissFragment(GetGiftKeySuccessDialog.this);
            }
        });
    }

    /**
     * Nothing is fetched here; all content comes from the arguments.
     */
    @Override
    public void loadData() {

    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_dialog_get_gift_success"), null);
        initViews(root);
        return root;
    }

    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter();
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        // Fixed width and height, given as two dimension resource names in that order.
        return createExactWidthParams("dp_310","dp_205");
    }

    @Override
    protected TitleBarLayout initTitleBar(View root) {
        return null;
    }

}
