/*
 * Lists the signed-in user's gift items page by page from getWashGiftList and opens a
 * GiftDetailDialog for a tapped row. initViews first fills the list from a per-user JSON cache in
 * preferences, then requests page 1. loadData's callbacks clear or append into the shared items
 * list through showData, cache each fresh page 1 and switch the list's load and refresh modes. The
 * field page holds the last page requested and loadState the outcome of the last reply, which
 * gates pull-to-refresh. A GiftItemData bus event can also reload page 1.
 */
package com.jalvaza.sdk.mvp.view.gift;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalvaza.sdk.ApiCallback;
import com.jalvaza.sdk.adapter.gift.GiftListAdapter;
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.bus.RxBus;
import com.jalvaza.sdk.db.dao.UserInfoDao;
import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.InitialInfo;
import com.jalvaza.sdk.mvp.model.gift.GiftItemData;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.enums.GiftOperateStatus;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;
import com.jalvaza.sdk.widget.xlist.XListView;
import com.jalvaza.sdk.widget.xlist.XListViewFooter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftMyWashFragment extends BaseDialogNewView<BasePresenter> {

    private XListView listView;

    /**
     * Backing list handed to the adapter by reference; every change is followed by
     * notifyDataSetChanged so the rows match.
     */
    private List<GiftItemData> items = new ArrayList<>();
    private GiftListAdapter adapter;
    private View loadingView;

    /**
     * One-based number of the last page asked for; load-more raises it before the request and a
     * failed later page lowers it again.
     */
    private int page = 1;
    /**
     * -1 before the first reply, then 1 after success and 2 after failure. Refresh is ignored
     * while it is -1 and sets it back to -1, so a second pull before the reply arrives does
     * nothing.
     */
    private int loadState = -1;

    public static GiftMyWashFragment newInstance() {
        return new GiftMyWashFragment();
    }

    private void initViews(View view) {
        listView = (XListView) findViewByName(view, "rv_gift_allList");
        loadingView = findViewByName(view, "include_loading_dataRoot");

        listView.setPullLoadEnable(true, true);
        // Pull-to-refresh stays off until the first reply, when either callback turns it on.
        listView.setPullRefreshEnable(false);
        listView.setDividerHeight(0);

        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // Restarts from page 1 and re-arms load-more with a normal footer, undoing the
                // no-more-data state an earlier last page may have set.
                if (-1 != loadState) {
                    listView.setPullLoadEnable(true, true);
                    XListViewFooter footer = listView.getmFooterView();
                    if (footer != null) {
                        footer.setState(XListViewFooter.STATE_NORMAL);
                    }
                    page = 1;
                    loadData(page);
                    loadState = -1;
                }
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request; onFailure rolls it back, so the next
                // load-more asks for a failed page again.
                page++;
                loadData(page);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions run one above the index in items: position 1 opens items.get(0), while
                // position 0 and anything past the last item are ignored.
                if (position - 1 >= 0 && position - 1 < items.size()) {
                    GiftDetailDialog dialog = GiftDetailDialog.newInstance(items.get(position - 1));
                    addAndShowFragment(dialog);
                }
            }
        });

        adapter = new GiftListAdapter(activity, items);
        listView.setAdapter(adapter);

        // Listens for GiftItemData events posted on the bus, keyed to the activity.
        RxBus.getInstance().subscribe(activity, GiftItemData.class, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                if (o instanceof GiftItemData) {
                    GiftItemData giftItemData = (GiftItemData) o;
                    if (items != null && adapter != null) {
                        // Only a gift just obtained by 淘号 reloads page 1.
                        if (giftItemData.getCard_status() == GiftOperateStatus.STATUS_RECEIVED_WASH.getCode()) {
                            page = 1;
                            loadData(page);
                        }
                    }
                }
            }
        });

        // The cache key is the saved uid followed by "wash", the same key onSuccess writes for
        // page 1.
        String userUid = PreferenceUtils.getString(activity, "key_user_uid");
        String giftListsBeanJson = PreferenceUtils.getString(activity, userUid + "wash");
        Type listType = new TypeToken<List<GiftItemData>>() {
        }.getType();
        List<GiftItemData> cacheData = new Gson().fromJson(giftListsBeanJson, listType);

        // showData clears items first while page is 1, so the list ends up holding each cached
        // entry once.
        if (cacheData != null && cacheData.size() > 0) {
            items.addAll(cacheData);
            showData(cacheData);
        }

        // The request runs even when a cache was shown; its page-1 result replaces the cached
        // rows.
        loadData(page);
    }

    /**
     * Builds the query from the first stored user matching the saved uid and from the SDK's
     * initial info; the observable is only created when both exist.
     */
    private void loadData(final int page) {

        Observable<BaseModel<List<GiftItemData>>> washObservable = null;

        String pageText = String.valueOf(page);
        Map<String, String> params = new HashMap<>();

        String uid = PreferenceUtils.getString(activity, "key_user_uid");
        List<UserInfo> userInfos = UserInfoDao.queryByShortUid(uid);
        InitialInfo initialInfo = LewanSDK.getInstance().getmInitialInfo();

        if (initialInfo != null && userInfos != null && userInfos.size() > 0) {
            params.put("uid", userInfos.get(0).getShort_uid());
            params.put("type", "1");
            params.put("page", pageText);
            params.put("resource_id", initialInfo.getResource_id());
            washObservable = presenter.getApiLeWanService(activity).getWashGiftList(params);
        }

        // The callbacks read the final page argument, so each one acts on the page its own request
        // asked for, whatever the field holds by then.
        presenter.addDisposable(washObservable, new ApiCallback<BaseModel<List<GiftItemData>>>() {
            @Override
            public void onSuccess(BaseModel<List<GiftItemData>> getGiftListBaseModel) {

                // A page-1 reply empties the list first so a refresh never appends to stale rows.
                if (page == 1) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                }
                loadState = 1;
                listView.setPullRefreshEnable(true);
                loadingView.setVisibility(View.GONE);
                listView.stopRefresh();

                if (getGiftListBaseModel != null) {
                    List<GiftItemData> itemDataList = getGiftListBaseModel.getData();
                    if (itemDataList != null && itemDataList.size() > 0) {
                        showData(itemDataList);
                        String json = new Gson().toJson(itemDataList);
                        String uid = PreferenceUtils.getString(activity, "key_user_uid");
                        // Only page 1 is cached, the page shown first when the list opens again.
                        if (page == 1) {
                            PreferenceUtils.putString(activity, uid + "wash", json);
                        }
                        // An isContinue of 0 ends paging: the footer shows no more data and
                        // load-more is switched off.
                        if (getGiftListBaseModel.getIsContinue() == 0) {
                            listView.noMoreData();
                            listView.setPullLoadEnable(false, true);
                        }
                    } else {
                        // An empty reply with nothing listed leaves a transparent list with
                        // load-more fully off; an empty later page just marks the end.
                        if (items.size() == 0) {
                            listView.setBackgroundResource(ResourceUtils.getColorResource(activity, "transparent"));
                            listView.setPullLoadEnable(false, false);
                        } else {
                            listView.noMoreData();
                            listView.setPullLoadEnable(false, true);
                        }
                    }
                } else {
                    // A null model is handled like an empty first page.
                    listView.setBackgroundResource(ResourceUtils.getColorResource(activity, "transparent"));
                    listView.setPullLoadEnable(false, false);
                }
            }

            @Override
            public void onFailure(String message) {
                // A failed page 1 clears the list, cached rows included; a failed later page keeps
                // what is shown.
                if (page == 1) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    GiftMyWashFragment.this.page = page - 1;
                }
                loadState = 2;
                listView.setPullRefreshEnable(true);
                loadingView.setVisibility(View.GONE);
                if (listView != null) {
                    listView.stopLoadMore();
                    listView.stopRefresh();
                }

                // With nothing to show, the list is set up as for an empty first reply, and the
                // message is toasted either way.
                if (items.size() == 0) {
                    listView.setBackgroundResource(ResourceUtils.getColorResource(activity, "transparent"));
                    listView.setPullLoadEnable(false, false);
                }
                ToastUtil.showToast(activity, message);
            }
        });
    }

    /**
     * Ends any load-more in progress, restores the white background an empty reply may have
     * cleared, and adds the page to items.
     */
    private void showData(List<GiftItemData> itemDataList) {
        listView.stopLoadMore();
        listView.setBackgroundResource(ResourceUtils.getColorResource(activity, "white"));
        // Uses the field page, so a cache shown while page is 1 replaces the list.
        if (page == 1) {
            items.clear();
        }
        items.addAll(itemDataList);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        return null;
    }

    @Override
    protected TitleBarLayout initTitleBar(View mainView) {
        return null;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_dialog_gift_type_list"), null);
        initViews(view);
        return view;

    }

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter(activity, this);
    }

    /**
     * The base class's no-argument hook is left empty; all loading goes through loadData(int).
     */
    @Override
    public void loadData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getInstance().unsubscribe();
    }
}
