/*
 * Shows a full-screen list of service contacts, one item per entry. On creation it first renders
 * any list cached in preferences, then asks the API for a fresh list, and on success re-renders
 * and re-caches it. Each entry is inflated into its own view and added to the horizontal
 * LinearLayout gridView with a width that depends on orientation. Tapping an item's button opens a
 * confirmation dialog, and on confirm it starts an ACTION_VIEW intent for a chat URI built from
 * the item's jump_qq value. The title bar's right-hand text dismisses every dialog in DialogStack.
 */
package com.jalvaza.sdk.mvp.view.service;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.cache.HttpImageLoader;
import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.service.ServiceTypeBean;
import com.jalvaza.sdk.mvp.model.service.ServiceTypeMainBean;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.BaseWarnDialog;
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.utils.DeviceInfoUtils;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.widget.title.TitleBarLayout;
import com.google.gson.Gson;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class ServiceDialog extends BaseDialogNewView {
    private LinearLayout gridView;
    private LinearLayout contentRoot;
    private TextView onlineTipView;
    /**
     * Shared by showServiceTypes and ServiceTypeAdapter. It is cleared and refilled on each
     * render, so it always holds the most recently rendered list.
     */
    private List<ServiceTypeBean> serviceTypes = new ArrayList<>();


    /**
     * Takes no arguments, because all content comes from the preference cache and the network call
     * started in initViews.
     */
    public static ServiceDialog newInstance() {
        return new ServiceDialog();
    }

    /**
     * Runs from createContentView, so the presenter must already exist. The cached render comes
     * first so the screen is filled before the network answer, which then replaces it.
     */
    private void initViews(View view) {
        gridView = view.findViewById(ResourceUtils.getIdResource(activity, "sdk_service_gridview"));
        contentRoot = view.findViewById(ResourceUtils.getIdResource(activity, "sdk_service_contentRoot"));
        onlineTipView = view.findViewById(ResourceUtils.getIdResource(activity, "sdk_service_online"));

        String serviceContent = PreferenceUtils.getString(activity, "key_service_content");
        ServiceTypeMainBean serviceTypeMainBean = new Gson().fromJson(serviceContent, ServiceTypeMainBean.class);
        // A null parse result skips the cached render, and contentRoot keeps the visibility its
        // layout gives it until a list is shown.
        if (serviceTypeMainBean != null) {
            showServiceTypes(serviceTypeMainBean);
        }
        // network load
        Observable<BaseModel<ServiceTypeMainBean>> apiServiceTypes = presenter.getApiService(activity).getServiceTypes();

        // The untyped payload is cast to ServiceTypeMainBean on success. On error the dialog only
        // shows a toast and keeps whatever cached list is already on screen.
        presenter.addDisposable(apiServiceTypes, new BaseObserver() {
            @Override
            public void onSuccess(Object o) {
                onServiceTypesLoaded((ServiceTypeMainBean) o);

            }

            public void onServiceTypesLoaded(ServiceTypeMainBean data) {
                if (data != null) {
                    showServiceTypes(data);

                    // The list is cached only after a successful render, so the next opening can
                    // show it before its own request returns.
                    PreferenceUtils.putString(activity, "key_service_content", new Gson().toJson(data));
                }
            }

            @Override
            public void onError(String errMsg) {
                ToastUtil.showToast(activity, errMsg);
            }


        });
    }

    /**
     * A null list skips the whole render. Clearing serviceTypes and removing every child of
     * gridView first means the second call, cache then network, replaces the items instead of
     * adding duplicates.
     */
    private void showServiceTypes(ServiceTypeMainBean data) {
        if (data.getList() != null) {
            serviceTypes.clear();
            serviceTypes.addAll(data.getList());
            gridView.removeAllViews();
            // Portrait uses half the DeviceInfoUtils width and landscape half its height. For
            // example, a reported portrait width of 1080 gives each item 540 px.
            int serviceWidth;
            if (activity.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) { //竖屏
                serviceWidth = DeviceInfoUtils.getResourceWidth(activity) / 2;
            } else {
                serviceWidth = DeviceInfoUtils.getResourceHeight(activity) / 2;
            }
            for (ServiceTypeBean item : serviceTypes
                            ) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(serviceWidth, ViewGroup.LayoutParams.MATCH_PARENT);

                View itemView = createServiceItemView(item);
                gridView.addView(itemView, params);
            }

            onlineTipView.setText(data.getOnline_tip());

            gridView.setBackgroundColor(getColorRes("white"));
            // contentRoot becomes visible only here, so the content area appears only after a
            // non-null list has been rendered.
            contentRoot.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The item is inflated with a null parent, so the root's XML layout params are dropped. The
     * caller supplies width and height in addView, and this method sets itemRoot's height to the
     * dp_160 dimension in portrait or dp_190 in landscape.
     */
    private View createServiceItemView(final ServiceTypeBean item) {
        View itemView = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutResource(activity, "jalvaza_lewan_sdk_service_item_type"), null);
        ImageView iconView = (ImageView) findViewByName(itemView, "sdk_service_item_img");
        TextView titleView = (TextView) findViewByName(itemView, "sdk_service_item_title");
        TextView jumpQqView = (TextView) findViewByName(itemView, "sdk_service_item_jumpQQ");
        View actionButton = findViewByName(itemView, "sdk_service_item_bnt");
        View itemRoot = findViewByName(itemView, "sdk_service_itemRoot");
        if (activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) { //竖屏
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getDimenPx("dp_160"));
            itemRoot.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getDimenPx("dp_190"));
            itemRoot.setLayoutParams(params);
        }
        HttpImageLoader.load(activity, iconView, item.getIcon(), 2);
        titleView.setText(item.getTitle());
        jumpQqView.setText(item.getJump_qq());
        // Nothing happens until the user confirms. Cancel is a no-op, and only onConfirm builds
        // and fires the intent.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // jump qq
                final BaseWarnDialog dialog = BaseWarnDialog.newInstance(new String[]{getStringRes("jump_qq_warn_content"), getStringRes("Ensure")});
                dialog.setListener(new BaseWarnDialog.WarnDialogListener() {
                    @Override
                    public void onCancel() {
                        //no-op
                    }

                    @Override
                    public void onConfirm() {
                        // startActivity throws when no installed app handles the URI scheme. The
                        // catch turns that into a short toast instead of a crash.
                        try {
                            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + item.getJump_qq();//uin是发送过去的qq号码
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show_short(activity, "请安装手机QQ");
                        }
                    }
                });
                // The confirmation is shown through the activity's fragment manager directly, not
                // pushed onto DialogStack.
                dialog.show(activity.getFragmentManager(), "BaseWarnDialog");

            }
        });
        return itemView;
    }


    /**
     * Caches one row's child views in the row's tag, so a recycled row skips the findViewByName
     * lookups.
     */
    class ServiceItemHolder {
        ImageView iconView;
        TextView titleView;
        TextView jumpQqView;
        View actionButton;
        View itemRoot;
    }

    /**
     * Binds the same serviceTypes list in adapter form. getItem returns the position itself, not
     * the ServiceTypeBean.
     */
    private class ServiceTypeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return serviceTypes.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            ServiceItemHolder holder = null;
            if (convertView == null) {
                holder = new ServiceItemHolder();
                // Inflating with the parent but attachToRoot false keeps the layout params from
                // XML and leaves attaching the row to the list.
                convertView = LayoutInflater.from(activity).inflate(ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_service_item_type"), viewGroup, false);
                holder.iconView = (ImageView) findViewByName(convertView, "sdk_service_item_img");
                holder.titleView = (TextView) findViewByName(convertView, "sdk_service_item_title");
                holder.jumpQqView = (TextView) findViewByName(convertView, "sdk_service_item_jumpQQ");
                holder.actionButton = findViewByName(convertView, "sdk_service_item_bnt");
                holder.itemRoot = findViewByName(convertView, "sdk_service_itemRoot");
                convertView.setTag(holder);
            } else {
                holder = (ServiceItemHolder) convertView.getTag();
            }
            // The height is applied on every bind, not only on creation, so recycled rows get it
            // too.
            if (activity.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) { //竖屏
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getDimenPx("dp_160"));
                holder.itemRoot.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getDimenPx("dp_190"));
                holder.itemRoot.setLayoutParams(params);
            }
            final ServiceTypeBean item = serviceTypes.get(i);
            HttpImageLoader.load(activity, holder.iconView, item.getIcon(), 2);
            holder.titleView.setText(item.getTitle());
            holder.jumpQqView.setText(item.getJump_qq());
            // The listener is set again on every bind so that its closure captures the bean for
            // the current position, not the one the recycled row showed before.
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // jump qq
                    final BaseWarnDialog dialog = BaseWarnDialog.newInstance(new String[]{getStringRes("jump_qq_warn_content"), getStringRes("Ensure")});
                    dialog.setListener(new BaseWarnDialog.WarnDialogListener() {
                        @Override
                        public void onCancel() {
                            //no-op
                        }

                        @Override
                        public void onConfirm() {
                            try {
                                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + item.getJump_qq();//uin是发送过去的qq号码
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.show_short(activity, "请安装手机QQ");
                            }
                        }
                    });
                    dialog.show(activity.getFragmentManager(), "BaseWarnDialog");

                }
            });
            return convertView;
        }

    }

    @Override
    public void loadData() {

    }


    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_service_layout"), null);
        initViews(view);
        return view;
    }

    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter<>();
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        return new BaseDialogParams(activity)
                .setFullScreen(true);
    }

    @Override
    protected TitleBarLayout initTitleBar(View root) {
        TitleBarLayout titleBarLayout = (TitleBarLayout) findViewByName(root, "tbl_account_layout");
        titleBarLayout.setTitleLayoutBackground(getColorRes("transparent"));
        titleBarLayout.setTitle(getStringRes("main_activity_sdk_service"));
        titleBarLayout.setTitleColor(getColorRes("white"));
        titleBarLayout.setIsLeftBackView(false);
        titleBarLayout.setLeftImage(0);
        titleBarLayout.setRightImage(0);

        titleBarLayout.setBottomLineStyle(false,0,0);
        titleBarLayout.setRightImage(0);
        titleBarLayout.setRightText(getStringRes("main_activity_sdk_close"),getColorRes("white"));
        titleBarLayout.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().dismissAll();

            }
        });
        return null;
    }
}
