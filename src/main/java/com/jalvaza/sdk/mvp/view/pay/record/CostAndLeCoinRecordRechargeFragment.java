/*
 * Shows one paged record list inside a record dialog, fetching cost records for type 0 and
 * recharge records for type 1 through the presenter's API service. createContentView inflates the
 * layout and calls initView, which wires the XListView pull listeners and starts the first page.
 * Each pull then calls loadData with the shared page counter. The request callbacks and listeners
 * share the fields page, records and loadState: successes replace or append records, failures roll
 * the page back, and loadState blocks refresh while a request is outstanding.
 */
package com.jalvaza.sdk.mvp.view.pay.record;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvaza.sdk.ApiCallback;
import com.jalvaza.sdk.adapter.paysadapter.CostAndRechargeLeCoinAdapter;
import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.pay.record.CostRecordInfo;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.widget.title.TitleBarLayout;
import com.jalvaza.sdk.widget.xlist.XListView;
import com.jalvaza.sdk.widget.xlist.XListViewFooter;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费充值记录
 */

public class CostAndLeCoinRecordRechargeFragment extends BaseDialogNewView<BasePresenter> {
    
    private XListView listView;
    private CostAndRechargeLeCoinAdapter adapter;
    /**
     * Backing list shared with the adapter; it is changed in place and never reassigned, so
     * notifyDataSetChanged sees every change.
     */
    private List<CostRecordInfo> records = new ArrayList<>();
    /**
     * One-based page of the latest request; onLoadMore raises it before fetching and onRefresh
     * resets it to 1.
     */
    private int page = 1;
    /**
     * Record kind read from the arguments: 0 for cost records, 1 for recharge records; any other
     * value makes loadData send nothing.
     */
    private int requestType;
    /**
     * -1 while the first load or a refresh is outstanding, 1 after a success, 2 after a failure;
     * onRefresh ignores pulls while it is -1.
     */
    private int loadState = -1;
    private View loadingView;
    
    /**
     * Stores the record type in the arguments bundle; initView reads it back and skips all setup
     * if the bundle is absent.
     */
    public static CostAndLeCoinRecordRechargeFragment newInstance(int type) {
        CostAndLeCoinRecordRechargeFragment fragment = new CostAndLeCoinRecordRechargeFragment();
        Bundle args = new Bundle();
        args.putInt("requestType", type);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Builds the request for the given type and page (sent as a string) and hands it to the
     * presenter with a callback that updates the list. Types other than 0 and 1 leave observable
     * null, so no request is made and the list keeps its current state.
     */
    private void loadData(int type, int p) {
        Observable<BaseModel<List<CostRecordInfo>>> observable = null;
        switch (type) {
            case 0:
                observable = presenter.getApiService(activity).getCostRecords(String.valueOf(p));
                break;
            case 1:
                observable = presenter.getApiService(activity).getRechargeRecords(String.valueOf(p));
                break;
        }
        
        if (observable != null) {
            presenter.addDisposable(observable, new ApiCallback<BaseModel<List<CostRecordInfo>>>() {
                
                @Override
                public void onSuccess(BaseModel<List<CostRecordInfo>> data) {
                    // Marks the load finished so the next pull-to-refresh is accepted; refresh is
                    // enabled here because initView keeps it off until the first response.
                    loadState = 1;
                    listView.setPullRefreshEnable(true);
                    loadingView.setVisibility(View.GONE);
                    listView.stopRefresh();
                    if (data != null) {
                        List<CostRecordInfo> responses = data.getData();
                        if (adapter != null) {
                            // Page 1 means a first load or a refresh, so older records are dropped
                            // before the new page is added.
                            if (page == 1) {
                                records.clear();
                            }
                            if (responses.size() > 0) {
                                records.addAll(responses);
                                adapter.notifyDataSetChanged();
                                listView.stopLoadMore();
                            } else {
                                // An empty page with nothing shown turns off load-more. An empty
                                // later page, e.g. page 4 after three full pages, marks the end
                                // with noMoreData instead.
                                if (page <= 1 && records.size() == 0) {
                                    listView.setBackgroundResource(ResourceUtils.getColorResource(activity, "transparent"));
                                    listView.setPullLoadEnable(false, false);
                                } else {
                                    listView.noMoreData();
                                }
                                
                            }
                        }
                    } else {
                        // A null response is handled like an empty first page.
                        listView.setBackgroundResource(ResourceUtils.getColorResource(activity, "transparent"));
                        listView.setPullLoadEnable(false, false);
                    }
                    
                }
                
                @Override
                public void onFailure(String message) {
                    // Setting 2 re-enables refresh after a failure; the page counter is rolled
                    // back, so the next load-more asks for the failed page again.
                    loadState = 2;
                    // Page 1 is never lowered, so the counter cannot drop below the first page.
                    if (page > 1) {
                        page--;
                    }
                    listView.setPullRefreshEnable(true);
                    loadingView.setVisibility(View.GONE);
                    if (listView != null) {
                        listView.stopLoadMore();
                        listView.stopRefresh();
                    }
                    // With no records at all, load-more is switched off, the same as for an empty
                    // first page.
                    if (page <= 1 && records.size() == 0) {
                        listView.setBackgroundResource(ResourceUtils.getColorResource(activity, "transparent"));
                        listView.setPullLoadEnable(false, false);
                    }
                    ToastUtil.showToast(getActivity(), message);
                }
            });
        }
    }
    
    
    @Override
    protected BaseDialogParams createDialogParams() {
        return null;
    }
    
    @Override
    protected TitleBarLayout initTitleBar(View view) {
        return null;
    }
    
    /**
     * Setup runs only when arguments exist; without them no view is looked up and listView stays
     * null. The loading view is shown before the first request, and either callback hides it.
     */
    private void initView(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            loadingView = findViewByName(view, "include_loading_dataRoot");
            requestType = bundle.getInt("requestType");
            listView = (XListView) findViewByName(view, "ls_cost_record_content_first");
            listView.setPullLoadEnable(true, true);
            listView.setPullRefreshEnable(false);
            listView.setDividerHeight(0);
            listView.setXListViewListener(new XListView.XListViewListener() {
                @Override
                public void onRefresh() {//刷新
                    // A loadState of -1 means a request is already running, so the pull is
                    // ignored. Setting -1 after calling loadData blocks further refreshes until a
                    // callback sets 1 or 2.
                    if (-1 != loadState) {
                        listView.setPullLoadEnable(true, true);
                        // Resetting the footer to normal clears an earlier noMoreData state, so
                        // load-more works again after a refresh.
                        XListViewFooter footer = listView.getmFooterView();
                        if (footer != null) {
                            footer.setState(XListViewFooter.STATE_NORMAL);
                        }
                        //刷新时page为1
                        page = 1;
                        loadData(requestType, page);
                        loadState = -1;
                    }
                    
                    
                }
                
                @Override
                public void onLoadMore() {
                    // Page is raised before the request; onFailure lowers it again if the request
                    // fails.
                    page++;
                    loadData(requestType, page);
                }
            });
            // The adapter gets the same records list, so later additions appear after
            // notifyDataSetChanged.
            adapter = new CostAndRechargeLeCoinAdapter(activity, records, requestType);
            listView.setAdapter(adapter);
            loadingView.setVisibility(View.VISIBLE);
            loadData(requestType, page);
        }
        
    }
    
    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_dialog_record_conten_layout"), null);
        initView(view);
        return view;
    }
    
    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter(activity, this);
    }
    
    /**
     * Left empty; loading runs through initView and the listeners, which call the two-argument
     * overload.
     */
    @Override
    public void loadData() {
        
    }
    
}
