/*
 * Builds the account-picker popup shown from the login dialog. It inflates a layout looked up by
 * name and fills a ListView with every UserInfo row from UserInfoDao. The popup is sized to show
 * at most four rows. Tapping a row passes that UserInfo to the caller's listener. Tapping a row's
 * delete control opens a confirmation dialog; confirming removes that user from the list, both
 * account stores, the login dialog's saved credentials and the database, and closes the popup once
 * no accounts remain.
 */
package com.jalvaza.sdk.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvaza.sdk.adapter.AccountSelectAdapter;
import com.jalvaza.sdk.db.dao.UserInfoDao;
import com.jalvaza.sdk.db.local.AccountStore;
import com.jalvaza.sdk.db.local.AppAccountStore;
import com.jalvaza.sdk.dialog.LoginNewDialog;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.view.BaseWarnDialog;
import com.jalvaza.sdk.widget.CustomPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class AccountPopupHelper {

    /**
     * 账号选择弹窗
     *
     * @param loginDialog             登录dialog
     * @param popWindowWidth          弹窗宽度
     * @param listener                账号选择回调
     * @return 弹窗
     */
    public static CustomPopupWindow createAccountSelectPopup(final LoginNewDialog loginDialog,
                                                             int popWindowWidth, final OnAccountSelectListener listener) {
        LayoutInflater mInflater = LayoutInflater.from(loginDialog.getActivity());
        View view = mInflater.inflate(ResourceUtils.getResourceId(loginDialog.getActivity(), "layout", "jalvaza_lewan_sdk_pop_account_select"), null);
        final TextView tvNodata = view.findViewById(ResourceUtils.getResourceId(loginDialog.getActivity(), "id", "tv_no_data"));//无数据显示
        final ListView mLv = view.findViewById(ResourceUtils.getResourceId(loginDialog.getActivity(), "id", "listview"));

        // A transparent selector stops tapped rows from drawing the default highlight.
        mLv.setSelector(android.R.color.transparent);
        List<UserInfo> temp = UserInfoDao.queryAll();
        List<UserInfo> list = new ArrayList<>();
        // A null or empty query leaves the adapter with an empty list, and the "no data" label
        // keeps whatever visibility the layout gives it; it is hidden only when there is at least
        // one stored account.
        if (temp != null&&temp.size()>0) {
            tvNodata.setVisibility(View.GONE);
            list.addAll(temp);
        }
        final AccountSelectAdapter adapter = new AccountSelectAdapter(list, loginDialog.getActivity());
        mLv.setAdapter(adapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a null listener, row taps are ignored rather than failing.
                if (listener != null) {
                    UserInfo loginUserInfo = (UserInfo) adapter.getItem(position);
                    listener.onAccountSelected(loginUserInfo);
                }
            }
        });


        // Must run after setAdapter, because measureListViewHeight reads the adapter back from the
        // ListView; measuring earlier would always produce the 120 px fallback height.
        int h = measureListViewHeight(mLv);
        // Created before the delete listener is attached so that onConfirm can capture cpw and
        // dismiss it after the last account is removed.
        final CustomPopupWindow cpw = new CustomPopupWindow(view, popWindowWidth, h);

        adapter.setDeleteOnClickListener(new AccountSelectAdapter.OnDeleteClickListener() {
            @Override
            public void onDelete(final UserInfo info) {
                BaseWarnDialog baseWarnDialog = BaseWarnDialog.newInstance();
                baseWarnDialog.setListener(new BaseWarnDialog.WarnDialogListener() {
                    @Override
                    public void onConfirm() {
                        // A null row item makes the confirmation do nothing.
                        if (info == null) return;
                        // The row is looked up again by short uid so the stored record is what
                        // gets removed; when several rows share it only the first is used, and
                        // when none match nothing changes.
                        List<UserInfo> users = UserInfoDao.queryByShortUid(info.getShort_uid());
                        UserInfo userInfo = null;
                        if (users != null && users.size() > 0)
                            userInfo = users.get(0);
                        if (userInfo != null) {
                            List<UserInfo> list = UserInfoDao.queryAll();
                            if (list != null && list.size() > 0) {
                                // This is removed from a freshly queried list by short uid (UserInfo
                                // has no equals), and that list feeds the adapter. The rows and the
                                // "no data" check therefore reflect the database minus this user.
                                for (int i = list.size() - 1; i >= 0; i--) {
                                    if (userInfo.getShort_uid().equals(list.get(i).getShort_uid())) list.remove(i);
                                }
                                // The UI is refreshed first; the uid is then removed from both
                                // account stores, a success toast is shown and the login dialog is
                                // told to clear that user's credentials, all before the database
                                // row is deleted below.
                                adapter.refreshListView(list);
                                AccountStore aStore = AccountStore.getInstance(loginDialog.getActivity());
                                aStore.removeUser(userInfo.getUid());
                                AppAccountStore bStore = AppAccountStore.getInstance(loginDialog.getActivity());
                                bStore.removeUser(userInfo.getUid());
                                ToastUtil.showToast(loginDialog.getActivity(), "删除成功");
                                loginDialog.clearCredentialsFor(userInfo);
                            }
                            // Runs even when queryAll returned null or empty, in which case only
                            // the database row is removed and the list, stores and credentials are
                            // left as they are.
                            UserInfoDao.delete(userInfo);
                            // list already has the deleted user removed, so it is empty only when
                            // that was the last account; with two accounts, deleting one leaves
                            // one row and the popup stays open.
                            if (list != null && list.size() == 0) {
                                tvNodata.setVisibility(View.VISIBLE);
                                cpw.dismiss();
                            }
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // Shown through the activity's fragment manager, so the confirmation sits above
                // the login dialog and the popup.
                baseWarnDialog.show(loginDialog.getActivity()
                        .getFragmentManager(), "BaseWarnDialog");
            }
        });

        return cpw;
    }

    /**
     * Sums each row's natural height, but returns only the height of the first four rows when
     * there are more than four, so the list scrolls past that. Example: six rows of 50 px give 200
     * px; three rows of 50 px give 150 px. Without an adapter the height is a fixed 120 px.
     */
    private static int measureListViewHeight(ListView lv) {

        ListAdapter adapter = lv.getAdapter();
        int totalHeight = 0;
        if (adapter != null) {
            int realListViewHeight = 0;
            int numberOfTotalItems = adapter.getCount();
            int numberOfRealShowingItems = 4;
            for (int i = 0; i < numberOfTotalItems; i++) {
                // Passing a null convertView inflates a fresh row for each position, and
                // UNSPECIFIED specs let each row report its full height without limits.
                View listItem = adapter.getView(i, null, lv);
                listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalHeight += listItem.getMeasuredHeight();
                if (i < numberOfRealShowingItems) {
                    realListViewHeight += listItem.getMeasuredHeight();
                }
            }
            // Covers counts of four or fewer, where the partial sum already equals the total, so
            // both branches return the same value for those counts.
            if (numberOfRealShowingItems >= numberOfTotalItems) {//如果小于或等于4个，全显示 ；如果大于4个，只显示4个
                realListViewHeight = totalHeight;
            }
            return realListViewHeight;
        } else totalHeight = 120;
        return totalHeight;

    }


    /**
     * Callback for a tapped account row; it receives the adapter's item at the tapped position.
     */
    public interface OnAccountSelectListener {
        public void onAccountSelected(UserInfo info);

    }
}
