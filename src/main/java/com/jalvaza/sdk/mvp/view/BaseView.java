package com.jalvaza.sdk.mvp.view;

/**
 * The view side of a presenter: a coded result hand-off and the loading indicator.
 */
public interface BaseView {

    /**
     * 提供简单的、子菜单、Pxx 之间的简单切换方法
     *
     * @param what 标记
     * @param o    数据
     */
    void simpleMethod(int what, Object o);

    void showLoading();

    /**
     * MessageChatPresenter calls this on both success and error.
     */
    void hideLoading();
}
