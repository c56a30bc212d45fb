/*
 * Shows the gifts the current user has received as a paged list, first from a page-1 copy cached
 * in preferences and then from the server. initViews builds the list and adapter over dataList,
 * subscribes to gift events, shows the cache and starts loading page 1. loadData sends the request
 * through the presenter, and its callbacks fill dataList via showData, cache page 1 and set the
 * footer and pull states. The fields page and loadState are shared by the list listener, the bus
 * subscriber and the callbacks, and each of them can restart from page 1.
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

public class GiftMyGetFragment extends BaseDialogNewView<BasePresenter> {
    private XListView                    listView;
    private View                         loadingView;
    /**
     * Backs the adapter, so changes to it are followed by notifyDataSetChanged to reach the
     * screen.
     */
    private List<GiftItemData>           dataList = new ArrayList<>();
    private GiftListAdapter adapter;
    /**
     * Next page to request: starts at 1, rises on load-more, drops back after a failed later page,
     * and returns to 1 on refresh or a received-gift event.
     */
    private int                          page     = 1;
    /**
     * Load state: -1 while the first load or a refresh is pending, 1 after a success, 2 after a
     * failure; onRefresh does nothing while it is -1.
     */
    private int                          loadState = -1;

    public static GiftMyGetFragment newInstance() {
        return new GiftMyGetFragment();
    }

    private void initViews(View view){
        listView = (XListView) findViewByName(view,"rv_gift_allList");
        loadingView = findViewByName(view,"include_loading_dataRoot");
        // Load-more is on from the start, but pull-to-refresh stays off until the first response
        // turns it on.
        listView.setPullLoadEnable(true, true);
        listView.setPullRefreshEnable(false);
        listView.setDividerHeight(0);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // Ignores a refresh while the load started at creation or by an earlier refresh
                // has no answer; if loadData sent nothing (no init info or no stored user),
                // loadState stays -1 and refresh stays blocked.
                if (-1 != loadState) {
                    // Re-enables load-more and resets the footer, since an earlier page may have
                    // ended the list with noMoreData.
                    listView.setPullLoadEnable(true, true);
                    XListViewFooter footer = listView.getmFooterView();
                    if (null != footer) {
                        footer.setState(XListViewFooter.STATE_NORMAL);
                    }

                    page = 1;
                    loadData(page);
                    loadState = -1;
                }
            }

            @Override
            public void onLoadMore() {
                // The page is raised before the request, e.g. 2 becomes 3, and a failed page 3
                // sets it back to 2.
                page++;
                loadData(page);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions run one ahead of dataList: position 3 opens dataList.get(2), while
                // position 0 or any position past the last row is ignored.
                if ((position - 1 < 0) || (position - 1 >= dataList.size())) {
                    return;
                }
                GiftDetailDialog dialog = GiftDetailDialog.newInstance(dataList.get(position-1));
                addAndShowFragment(dialog);
            }
        });
        adapter = new GiftListAdapter(activity,this.dataList);
        listView.setAdapter(adapter);

        // Registered with the activity; onDestroy releases the bus subscription.
        RxBus.getInstance().subscribe(activity,GiftItemData.class, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                if(o instanceof GiftItemData){
                    GiftItemData giftItemData = (GiftItemData) o;
                    if ((null == dataList) || (null == adapter)) {
                        return;
                    }
                    // A gift just received reloads from page 1, replacing the list; any other
                    // event is ignored.
                    if (giftItemData.getCard_status() == GiftOperateStatus.STATUS_RECEIVED.getCode()) {
                        page = 1;
                        loadData(page);
                    }
                }
            }
        });

        // The cache key is the stored uid followed by "get", the same key onSuccess writes page 1
        // under.
        String uid = PreferenceUtils.getString(activity, "key_user_uid");
        String getJson = PreferenceUtils.getString(activity,uid + "get");
        Type listType = new TypeToken<List<GiftItemData>>(){}.getType();
        final Gson gson = new Gson();
        // When nothing is cached the list comes back null or empty and the view waits for the
        // network load.
        List<GiftItemData> list = gson.fromJson(getJson, listType);
        if(list != null && list.size()>0){
            // showData clears dataList again because the field page is still 1, so the cached
            // items end up in it only once.
            dataList.addAll(list);
            showData(list);
        }
        // The network load always follows, and a non-empty page-1 answer replaces the cached rows.
        loadData(page);
    }

    /**
     * The parameter shadows the field: the callbacks below test the page they asked for, while
     * showData tests the field.
     */
    private void loadData(int page) {
        String pageText = String.valueOf(page);
        final Map<String, String> params = new HashMap<>();
        // Sends nothing when there is no init info or no user row for the stored uid; then no
        // callback runs and the loading view stays visible.
        List<UserInfo> users = UserInfoDao.queryByShortUid(PreferenceUtils.getString(activity, "key_user_uid"));
        InitialInfo initialInfo = LewanSDK.getInstance().getmInitialInfo();
        if(initialInfo != null){
            if(users != null && users.size()>0){
                params.put("uid",users.get(0).getShort_uid());
                params.put("type","0");//0表示我领取的礼包
                params.put("page",pageText);
                params.put("resource_id",initialInfo.getResource_id());
                Observable<BaseModel<List<GiftItemData>>> observable = presenter.getApiLeWanService(activity).getMyGiftList(params);
                presenter.addDisposable(observable, new ApiCallback<BaseModel<List<GiftItemData>>>() {
                    @Override
                    public void onSuccess(BaseModel<List<GiftItemData>> model) {
                        // Any answer, success or failure, unblocks refresh and hides the loading
                        // view.
                        loadState = 1;
                        listView.setPullRefreshEnable(true);
                        loadingView.setVisibility(View.GONE);
                        listView.stopRefresh();
                        if(model != null){
                            List<GiftItemData> data = model.getData();
                            if(data != null && data.size()>0){
                                // A page-1 answer replaces the rows even when a load-more began
                                // before it.
                                if (page == 1) {
                                    dataList.clear();
                                }
                                showData(data);
                                //将礼包缓存
                                Gson gson = new Gson();
                                // Only the items of this answer are serialized, not all of
                                // dataList.
                                String toJson = gson.toJson(data);
                                String uid = PreferenceUtils.getString(activity, "key_user_uid");
                                // Only page 1 is cached, the page shown first when the list opens
                                // again.
                                if (page == 1) {
                                    PreferenceUtils.putString(activity,uid + "get",toJson);
                                }
                                //如果没有更多数据的处理
                                if(model.getIsContinue() == 0){
                                    // An isContinue of 0 marks the last page: the footer shows
                                    // that no more data exists and load-more is turned off.
                                    listView.noMoreData();
                                    listView.setPullLoadEnable(false, true);
                                }
                            }else{
                                // An empty answer with no rows shown makes the list transparent
                                // and turns loading off; with rows shown it is treated as the end
                                // of the list.
                                if(dataList.size() == 0){
                                    listView.setBackgroundResource(ResourceUtils.getColorResource(activity,"transparent"));
                                    listView.setPullLoadEnable(false, false);
                                }else{
                                   listView.noMoreData();
                                    listView.setPullLoadEnable(false, true);
                                }
                            }
                        }else{
                            // A null model keeps any rows already shown but still makes the list
                            // transparent and turns loading off.
                            listView.setBackgroundResource(ResourceUtils.getColorResource(activity,"transparent"));
                            listView.setPullLoadEnable(false, false);
                        }
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        // On a failed first page the shown items, including cached ones, are
                        // dropped; a failed later page is asked for again by the next load-more.
                        if (page == 1) {
                            dataList.clear();
                            adapter.notifyDataSetChanged();
                        } else {
                            GiftMyGetFragment.this.page = page - 1;
                        }
                        // A failure also unblocks refresh, so pulling down asks for page 1 again.
                        loadState = 2;
                        listView.setPullRefreshEnable(true);
                        loadingView.setVisibility(View.GONE);
                        listView.stopLoadMore();
                        listView.stopRefresh();
                        if(dataList.size()==0){
                            listView.setBackgroundResource(ResourceUtils.getColorResource(activity,"transparent"));
                            listView.setPullLoadEnable(false, false);
                        }
                        ToastUtil.showToast(activity,errMsg);
                    }
                });
            }
        }
    }

    /**
     * Appends one page to dataList; the clear is keyed on the field page, so a page-1 load
     * replaces the rows and later pages add to them.
     */
    private void showData(List<GiftItemData> data){
        listView.stopLoadMore();
        // The white background undoes the transparent empty state that the callbacks set.
        listView.setBackgroundResource(ResourceUtils.getColorResource(activity,"white"));
        if(page == 1){
            dataList.clear();
        }
        dataList.addAll(data);
        adapter.notifyDataSetChanged();
    }


    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_dialog_gift_type_list"), null);
        initViews(view);
        return view;
    }

    /**
     * The no-argument loadData does nothing; all loading goes through loadData(int).
     */
    @Override
    public void loadData() {

    }

    /**
     * No dialog params or title bar of its own; GiftMyTypeFragment places this view in its
     * container.
     */
    @Override
    protected BaseDialogParams createDialogParams() {
        return null;
    }

    @Override
    protected TitleBarLayout initTitleBar(View view) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getInstance().unsubscribe();
    }

    @Override
    public BasePresenter createPresenter() {
        // A plain presenter, used here only for getApiLeWanService and addDisposable.
        return new BasePresenter<>(activity,this);
    }
}
