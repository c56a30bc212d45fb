/*
 * Marker view interface that adds nothing beyond BaseView.
 */
package com.jalvaza.sdk.mvp.view.pay.recordinterface;

import com.jalvaza.sdk.mvp.view.BaseView;

public interface IPayRecordDialogView extends BaseView {
}
