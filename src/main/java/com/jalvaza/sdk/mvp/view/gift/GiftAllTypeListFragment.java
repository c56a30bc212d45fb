/*
 * Shows a paged list of gifts for the current resource: first a cached copy of page 1 kept in
 * preferences, then the server's pages. initViews sets up the list, item clicks that open
 * GiftDetailDialog, and an RxBus subscription that marks a gift received when a detail dialog
 * posts it; it then starts the first load. loadGifts requests one page, and its callbacks merge
 * results into the shared items list, set the footer and pull state, and cache page 1. pageIndex,
 * refreshState and items are shared by the list listener, the callbacks and updateList, and
 * onDestroy releases the adapter's disposables and the bus subscription.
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
import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.gift.GiftItemData;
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

/**
 * 全部类型礼包
 */

public class GiftAllTypeListFragment extends BaseDialogNewView<BasePresenter> {
    private XListView listView;
    private View loadingView;

    /**
     * Page to request next. It starts at 1, grows by one per load-more, returns to 1 on refresh,
     * and steps back one when a later page fails.
     */
    private int pageIndex = 1;
    /**
     * Backing list shared with the adapter. It is only changed in place, so the adapter always
     * sees the current rows.
     */
    private List<GiftItemData> items = new ArrayList<>();

    private GiftListAdapter adapter;

    public static GiftAllTypeListFragment newInstance() {
        return new GiftAllTypeListFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.removeDisposable();
        }
        RxBus.getInstance().unsubscribe();
    }

    /**
     * -1 while a refresh or the first load is pending, 1 after a success, 2 after a failure.
     */
    private int refreshState = -1;

    private void initViews(View root) {
        listView = (XListView) findViewByName(root, "rv_gift_allList");
        loadingView = findViewByName(root, "include_loading_dataRoot");
        // Load-more is on from the start, while pull-to-refresh stays off until a load answers and
        // turns it on.
        listView.setPullLoadEnable(true, true);
        listView.setPullRefreshEnable(false);
        listView.setDividerHeight(0);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh is taken only when some load has answered since the last refresh
                // began; it then sets the state back to -1.
                if (-1 != refreshState) {
                    // Re-enables load-more and resets the footer that noMoreData may have left in
                    // its end state.
                    listView.setPullLoadEnable(true, true);
                    XListViewFooter footer = listView.getmFooterView();
                    if (null != footer) {
                        footer.setState(XListViewFooter.STATE_NORMAL);
                    }
                    pageIndex = 1;
                    loadGifts(pageIndex);
                    refreshState = -1;
                }
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request; onFailure steps it back so the same page is
                // asked for again.
                pageIndex += 1;
                loadGifts(pageIndex);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by one against items: position 3 opens items.get(2). The
                // range check drops position 0 and any position past the last row.
                int index = position - 1;
                if (index>=0&&index<items.size()){
                    GiftDetailDialog giftDetailDialog = GiftDetailDialog.newInstance(items.get(index));
                    addAndShowFragment(giftDetailDialog);
                }
            }
        });
        adapter = new GiftListAdapter(activity, items);
        listView.setAdapter(adapter);
        // GiftDetailDialog posts a GiftItemData after a receive or exchange. Each row with the
        // same id takes the posted user code and is set to received, whatever status the event
        // carries.
        RxBus.getInstance().subscribe(activity, GiftItemData.class, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onGiftUpdated((GiftItemData) o);
            }

            public void onGiftUpdated(GiftItemData data) throws Exception {
                if(adapter != null && items != null) {
                    for(GiftItemData item : items) {
                        if(data != null && data.getId().equals(item.getId())) {
                            item.setUser_code(data.getUser_code());
                            item.setCard_status(GiftOperateStatus.STATUS_RECEIVED.getCode());
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Restores the page-1 cache written by loadGifts. When the stored value yields no items,
        // nothing is shown until the server answers.
        String content = PreferenceUtils.getString(activity, "key_gift_alltype_content");
        Type type = new TypeToken<List<GiftItemData>>() {
        }.getType();
        List<GiftItemData> giftItems = new Gson().fromJson(content, type);
        if (giftItems != null && giftItems.size() > 0) {
            // updateList clears items first while pageIndex is 1, so the rows end up holding the
            // cached list once.
            items.addAll(giftItems);
            updateList(giftItems);
        }
        // The server request runs even when the cache was shown, and its page-1 answer replaces
        // the cached rows.
        loadGifts(pageIndex);
    }

    private void loadGifts(final int requestPageIndex) {
        // Parameters are the resource id from the SDK init info, the page number as text and the
        // stored user id.
        String resource_id = LewanSDK.getInstance().getmInitialInfo().getResource_id();
        String pageIndexS = String.valueOf(requestPageIndex);
        Map<String, String> param = new HashMap<>();
        param.put("resource_id", resource_id);
        param.put("page", pageIndexS);
        String uid = PreferenceUtils.getString(getActivity(), "key_user_uid");
        param.put("uid", uid);
        Observable<BaseModel<List<GiftItemData>>> observable = presenter.getApiLeWanService(activity).getGiftList(param);

        presenter.addDisposable(observable, new ApiCallback<BaseModel<List<GiftItemData>>>() {
            @Override
            public void onSuccess(BaseModel<List<GiftItemData>> data) {
                // Any answer enables pull-to-refresh, hides the loading view and ends the refresh
                // spinner. The load-more footer is stopped in updateList or marked by noMoreData.
                refreshState = 1;
                listView.setPullRefreshEnable(true);
                loadingView.setVisibility(View.GONE);
                listView.stopRefresh();
                if (data != null) {
                    List<GiftItemData> value = data.getData();
                    if (value != null && value.size() > 0) {
                        // A page-1 answer replaces the rows even when a load-more began before it.
                        if (requestPageIndex == 1) {
                            items.clear();
                        }
                        updateList(value);
                        String giftContent = new Gson().toJson(value);
                        // Only page 1 is cached, the page shown first when the list opens again.
                        if (requestPageIndex == 1) {
                            PreferenceUtils.putString(activity, "key_gift_alltype_content", giftContent);
                        }
                        // getIsContinue of 0 ends paging: the footer shows no more data and
                        // load-more is turned off.
                        if (data.getIsContinue() == 0) {
                            listView.noMoreData();
                            listView.setPullLoadEnable(false, true);
                        }
                    } else {
                        // An empty page with no rows shown clears the background. With rows shown,
                        // only the second flag to setPullLoadEnable differs.
                        if (items.size() == 0) {
                            listView.setBackgroundResource(ResourceUtils.getColorResource(activity, "transparent"));
                            listView.noMoreData();
                            listView.setPullLoadEnable(false, false);
                        } else {
                            listView.noMoreData();
                            listView.setPullLoadEnable(false, true);
                        }
                    }
                } else {
                    // A null response turns load-more off and clears the background, as for an
                    // empty first page.
                    listView.setBackgroundResource(ResourceUtils.getColorResource(activity, "transparent"));
                    listView.setPullLoadEnable(false, false);
                }

            }

            @Override
            public void onFailure(String errMsg) {
                // A failed page-1 load drops the cached items; a failed later page keeps the items
                // already shown, and the next load-more asks for that page again.
                if (requestPageIndex == 1) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    // For example, if page 3 fails, pageIndex goes back to 2, so the next
                    // load-more asks for page 3 again.
                    pageIndex = requestPageIndex - 1;
                }
                refreshState = 2;
                listView.setPullRefreshEnable(true);
                loadingView.setVisibility(View.GONE);
                if (listView != null) {
                    listView.stopLoadMore();
                    listView.stopRefresh();
                }
                ToastUtil.showToast(activity, errMsg);
                // With no rows left, the list is set up as for an empty first page.
                if (items.size() == 0) {
                    listView.setBackgroundResource(ResourceUtils.getColorResource(activity, "transparent"));
                    listView.setPullLoadEnable(false, false);
                }
            }
        });
    }

    private void updateList(List<GiftItemData> giftItems) {
        listView.stopLoadMore();
        // A white background marks a list with rows; the empty cases set it transparent.
        listView.setBackgroundResource(ResourceUtils.getColorResource(activity, "white"));
        // This depends on the field pageIndex, not on the page of the response; onSuccess clears
        // for a late page-1 response that arrives after load-more.
        if (pageIndex == 1) {
            items.clear();
        }
        // Pages after the first are appended after the rows already shown.
        items.addAll(giftItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadData() {

    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_dialog_gift_type_list"), null);
        initViews(root);
        return root;
    }

    @Override
    public BasePresenter createPresenter() {
        // loadGifts uses this presenter for the API service and to hold request disposables.
        return new BasePresenter(activity, this);
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        return null;
    }

    @Override
    protected TitleBarLayout initTitleBar(View root) {
        return null;
    }
}
