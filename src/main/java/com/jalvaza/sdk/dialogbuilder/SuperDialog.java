package com.jalvaza.sdk.dialogbuilder;

/**
 * 弹出框构建相关的类型。
 */
public class SuperDialog {

    /**
     * 自定义 Dialog 配置，由 BaseDialogNewView.Builder 保存。
     */
    public interface DialogConfigurator {
    }
}
