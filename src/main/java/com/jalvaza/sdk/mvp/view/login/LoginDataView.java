/*
 * Lets a view receive a loaded UserInfo along with the command code that produced it.
 */
package com.jalvaza.sdk.mvp.view.login;

import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.view.BaseView;

public interface LoginDataView extends BaseView {
    void onUserInfo(UserInfo info, int cmd);
}
