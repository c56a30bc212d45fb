/*
 * Read-only holder of a rebate description and a contact QQ number; the class has no setters or
 * constructor arguments.
 */
package com.jalvaza.sdk.mvp.model.home;

/**
 * 返利信息
 */
public class RebateBean {
    //返利说明（HTML）
    private String rebate_content;
    //联系的QQ号
    private String jump_qq;

    public String getRebate_content() {
        return rebate_content;
    }

    public String getJump_qq() {
        return jump_qq;
    }
}
