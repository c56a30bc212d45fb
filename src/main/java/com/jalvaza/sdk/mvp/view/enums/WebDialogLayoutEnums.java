/*
 * Pairs each web dialog layout with a numeric code and a layout resource name, both of which the
 * setters can change.
 */
package com.jalvaza.sdk.mvp.view.enums;

/**
 * Web弹窗布局的枚举
 */

public enum WebDialogLayoutEnums {
    LAYOUT_NAME_DEFAULT(1,"jalvaza_lewan_sdk_web"),
    LAYOUT_NAME_STRATEGY(2,"jalvaza_lewan_sdk_web_strategy");
    private int code;
    private String layoutName;

    WebDialogLayoutEnums(int code, String layoutName) {
        this.code = code;
        this.layoutName = layoutName;
    }

    public int getCode() {
        return code;
    }

    /**
     * Enum constants are single shared instances, so this change is seen by every caller for the
     * rest of the process.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getLayoutName() {
        return layoutName;
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }
}
