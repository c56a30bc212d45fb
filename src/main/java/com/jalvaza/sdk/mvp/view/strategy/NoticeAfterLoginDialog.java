/*
 * Shows one notice, passed as a Parcelable argument, in a fixed-size dialog that cannot be
 * cancelled by a touch outside or by the back key. Binding the notice saves its id in preferences
 * and fills the title and the HTML content. The close button is the way out. If the checkbox is
 * ticked, it first appends the current uid to a comma-separated preference list. Depending on
 * isNeedShowAuthentication, it then either dismisses the whole DialogStack, or closes only this
 * dialog and opens UserAuthenticationDialog for the first user matching the stored uid.
 */
package com.jalvaza.sdk.mvp.view.strategy;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalvaza.sdk.db.dao.UserInfoDao;
import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.mvp.model.strategy.NoticeBean;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.sdk.mvp.view.usercenter.UserAuthenticationDialog;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.widget.title.TitleBarLayout;

import java.util.List;

public class NoticeAfterLoginDialog extends BaseDialogNewView {

    /**
     * The notice travels in the arguments under "noticeBean", so it must be Parcelable and can be
     * read back in bindViews.
     */
    public static NoticeAfterLoginDialog newInstance(NoticeBean notice) {
        NoticeAfterLoginDialog noticeDialog = new NoticeAfterLoginDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("noticeBean", notice);
        noticeDialog.setArguments(bundle);
        return noticeDialog;

    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
    }

    /**
     * Runs from createContentView. Without arguments or a notice, the texts stay as in the layout
     * and the close button gets no listener.
     */
    private void bindViews(View root) {

        TextView title = (TextView) root.findViewById(ResourceUtils.getIdResource(activity, "notice_title"));
        TextView content = (TextView) root.findViewById(ResourceUtils.getIdResource(activity, "notice_content"));
        final CheckBox noShow = (CheckBox) root.findViewById(ResourceUtils.getIdResource(activity, "notice_checkbox"));
        View close = root.findViewById(ResourceUtils.getIdResource(activity, "notice_bntClose"));
        Bundle arguments = getArguments();
        if (arguments != null) {
            final NoticeBean notice = arguments.getParcelable("noticeBean");
            if (notice != null) {
                String noticeId = notice.getId();
                // 公告id
                PreferenceUtils.putString(activity.getApplicationContext(), "key_notice_noshow_id", noticeId);
                title.setText(notice.getTitle());
                content.setText(Html.fromHtml(notice.getContent()));
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The checkbox is read at close time, so only its final state counts.
                        if (noShow.isChecked()) {
                            recordNoShowUser();
                        }
                        // When no authentication follows, the whole dialog stack closes; otherwise
                        // only this notice closes and the authentication dialog shows next.
                        if (!notice.isNeedShowAuthentication()) {
                            dismiss();
                            try {
                                // Blocks the calling thread for 100 ms between this dialog's
                                // dismiss and the dismissal of the whole stack.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            DialogStack.getInstance().dismissAll();

                        } else {
                            DialogStack.getInstance().dismissFragment(NoticeAfterLoginDialog.this);
                            // The lookup uses the stored uid. An empty or null result opens no
                            // authentication dialog, and the notice is still closed.
                            List<UserInfo> users = UserInfoDao.queryByShortUid(PreferenceUtils.getString(activity, "key_user_uid"));
                            if (users != null && users.size() > 0) {
                                UserAuthenticationDialog.newInstance(users.get(0), UserAuthenticationDialog.TYPE_SPIRIT).show(activity.getFragmentManager(), "UserAuthenticationDialog");
                            }
                        }

                    }
                });
            }


        }


    }

    /**
     * Appends the current uid plus a trailing comma to the stored value, for example "123,456,".
     */
    private void recordNoShowUser() {
        //记录用户
        String lastUserId = PreferenceUtils.getString(activity, "key_user_uid");
        // Every checked close appends again, so the same uid can repeat; for example, "123,"
        // becomes "123,123,".
        StringBuffer noShowUser = new StringBuffer(PreferenceUtils.getString(activity, "key_check_notice_no_show"));
        noShowUser.append(lastUserId).append(",");
        String noShow = noShowUser.toString();
        PreferenceUtils.putString(activity, "key_check_notice_no_show", noShow);
    }

    @Override
    public void loadData() {

    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_notice_layout"), null);
        bindViews(view);
        return view;
    }


    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter<>(activity, this);
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        int width = 0;
        int height = 0;
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) { //竖屏
            width = getDimenPx("dp_310");
            height = getDimenPx("dp_300") + getDimenPx("dp_202");
        } else {  //橫屏
            height = getDimenPx("dp_310");
            width = getDimenPx("dp_300") + getDimenPx("dp_202");
        }
        return new BaseDialogParams(activity)
                .setmExactWidth(width)
                .setmExactHeight(height)
                .setmCanceledOnTouchOutside(false)
                .setmCancelable(false)
                .setmDimAmount(0.2f)
                .setmAnimStyle(0);
    }

    @Override
    protected TitleBarLayout initTitleBar(View root) {
        return null;
    }
}
