/*
 * Shows a full-screen, paged list of strategy or activity entries, chosen by the class_id
 * argument, and opens an entry's detail when it is tapped. On creation it first shows the page 1
 * cached in preferences for that type, then requests page 1 from the server. Pull-to-load-more
 * asks for the next page, and pull-to-refresh starts again at page 1. Every server response goes
 * through one success/error callback pair, which updates the list, caches page 1 and switches
 * between the loaded, end-of-list and empty states. The shared fields page and loadState link the
 * list-view listener to those responses.
 */
package com.jalvaza.sdk.mvp.view.strategy;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalvaza.sdk.adapter.StrategyListAdapter;
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.ApiCallback;
import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.strategy.StrategyItemBean;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.mvp.view.enums.WebDialogLayoutEnums;
import com.jalvaza.sdk.mvp.view.web.WebDialog;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.widget.title.TitleBarLayout;
import com.jalvaza.sdk.widget.xlist.XListView;
import com.jalvaza.sdk.widget.xlist.XListViewFooter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StrategyListDialog extends BaseDialogNewView {

    private View rootView;
    private XListView listView;
    /**
     * Backing list shared with the adapter; it is only changed in place and followed by
     * notifyDataSetChanged, never reassigned.
     */
    private List<StrategyItemBean> items = new ArrayList<>();
    private StrategyListAdapter adapter;
    /**
     * Next page to request, counting from 1; appendItems reads this field to decide whether to
     * replace or extend items.
     */
    private int page = 1;
    private int type = TYPE_STRATEGY;
    /**
     * -1 before the first answer and after a refresh starts, 1 after a success, 2 after an error;
     * refresh is ignored while it is -1.
     */
    private int loadState = -1;
    private View loadingView;
    /**
     * Values of the class_id argument; each one selects its own preference cache key, and type is
     * also sent to the server as the type parameter.
     */
    public final static int TYPE_STRATEGY = 1;
    public final static int TYPE_ACTION = 6;

    /**
     * Stores classId in the arguments for initView to copy into type, so without arguments type
     * stays TYPE_STRATEGY.
     */
    public static StrategyListDialog newInstance(int classId) {
        StrategyListDialog strategyListDialog = new StrategyListDialog();
        Bundle args = new Bundle();
        args.putInt("class_id", classId);
        strategyListDialog.setArguments(args);
        return strategyListDialog;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtils.getResourceId(activity, "layout", "jalvaza_lewan_sdk_dialog_strategy_list"), null);
        // initView looks views up in rootView, so it must run after the inflation above.
        initView();
        return rootView;
    }

    private void initView() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Any value other than 1 or 6 is still sent to the server, but no cache key is read or
            // written for it.
            type = arguments.getInt("class_id");
        }
        listView = (XListView) findViewByName(rootView, "rv_strategy_list");
        loadingView = findViewByName(rootView, "include_loading_dataRoot");
        initListener();
        adapter = new StrategyListAdapter(activity, items);
        listView.setAdapter(adapter);
        String historyJson = "";
        switch (type) {
            case TYPE_STRATEGY:
                historyJson = PreferenceUtils.getString(activity, "key_strateg_list_gone");
                break;
            case TYPE_ACTION:
                historyJson = PreferenceUtils.getString(activity, "key_strateg_list_action");
                break;
        }

        // Page 1 for this type as the success callback last wrote it to preferences.
        List<StrategyItemBean> history = new Gson().fromJson(historyJson, new TypeToken<List<StrategyItemBean>>() {
        }.getType());
        // appendItems runs while page is still 1, so it clears items and refills them from
        // history, leaving one copy of the cached entries.
        if (history != null && history.size() > 0) {
            items.addAll(history);
            appendItems(history);
        }
        //加载列表
        requestData(page);
    }

    private void initListener() {
        // Load-more starts enabled and refresh disabled; the first response, success or error,
        // enables refresh.
        listView.setPullLoadEnable(true, true);
        listView.setPullRefreshEnable(false);
        listView.setDividerHeight(10);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // Acts only after a response has set loadState. It re-enables load-more and resets
                // the footer, because an earlier response may have switched them off at the end of
                // the list.
                if (-1 != loadState) {
                    listView.setPullLoadEnable(true, true);
                    XListViewFooter footer = listView.getmFooterView();
                    if (footer != null) {
                        footer.setState(XListViewFooter.STATE_NORMAL);
                    }
                    // Going back to page 1 makes the response replace items in appendItems and
                    // rewrite the cache.
                    page = 1;
                    requestData(page);
                    loadState = -1;
                }
            }

            @Override
            public void onLoadMore() {
                // The page advances before the request and is rolled back on error, so a failed
                // page is asked for again on the next load-more.
                page++;
                requestData(page);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter positions are offset by one from items: position 1 maps to items[0], and
                // positions outside the list are ignored.
                if ((position - 1) >= 0 && (position - 1) < items.size()) {
                    StrategyItemBean itemBean = items.get(position - 1);
                    // Entries without a share_url do nothing when tapped, even for TYPE_ACTION,
                    // where only the id is passed on.
                    if (!TextUtils.isEmpty(itemBean.getShare_url())) {
                        if(type == TYPE_ACTION){
                            ActionDeatilDialog actionDeatilDialog = ActionDeatilDialog.newInstance(itemBean.getId());
                            addAndShowFragment(actionDeatilDialog);
                        }else{
                            WebDialog dialog = WebDialog.newInstance(getStringRes("main_activity_sdk_gong_detail"), itemBean.getShare_url(), WebDialogLayoutEnums.LAYOUT_NAME_STRATEGY.getLayoutName());
                            addAndShowFragment(dialog);
                        }
                    }
                }
            }
        });
    }

    /**
     * The page parameter shadows the field: callbacks use this request's page, while appendItems
     * reads the field and onError writes it.
     */
    private void requestData(final int page) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("resource_id", LewanSDK.getInstance().getmInitialInfo().getResource_id());
        params.put("page", String.valueOf(page));
        Observable<BaseModel<List<StrategyItemBean>>> observable = presenter.getApiLeWanService(activity).getStrategyList(params);
        presenter.addDisposable(observable, new ApiCallback<BaseModel<List<StrategyItemBean>>>() {
            @Override
            public void onSuccess(BaseModel<List<StrategyItemBean>> model) {
                // Any response ends the wait, so refresh becomes allowed again.
                loadState = 1;
                listView.setPullRefreshEnable(true);
                loadingView.setVisibility(View.GONE);
                listView.stopRefresh();
                // A null model is treated like an empty list: the background is cleared and
                // load-more and its footer are switched off.
                if (model == null) {
                    listView.setBackgroundResource(ResourceUtils.getColorResource(activity, "transparent"));
                    listView.setPullLoadEnable(false, false);
                } else {
                    List<StrategyItemBean> data = model.getData();
                    if (data != null && data.size() > 0) {
                        appendItems(data);
                        // Only page 1 is cached, so the cached history shows the first page.
                        if (page == 1) {
                            String listJson = new Gson().toJson(data);
                            switch (type) {
                                case TYPE_STRATEGY:
                                    PreferenceUtils.putString(activity, "key_strateg_list_gone", listJson);
                                    break;
                                case TYPE_ACTION:
                                    PreferenceUtils.putString(activity, "key_strateg_list_action", listJson);
                                    break;
                            }
                        }
                        // isContinue 0 marks the last page; the footer shows no more data while
                        // the entries stay visible.
                        if (model.getIsContinue() == 0) {
                            listView.noMoreData();
                            listView.setPullLoadEnable(false, true);
                        }
                    } else {
                        // An empty page with nothing shown gives the empty state; an empty page
                        // after earlier entries only marks the end of the list.
                        if (items.size() == 0) {
                            listView.setBackgroundResource(ResourceUtils.getColorResource(activity, "transparent"));
                            listView.setPullLoadEnable(false, false);
                        } else {
                            listView.noMoreData();
                            listView.setPullLoadEnable(false, true);
                        }
                    }
                }
            }

            @Override
            public void onError(String s) {
                // A failed first page drops anything shown, including cached history, so the empty
                // state below applies. A failed later page is asked for again on the next
                // load-more.
                if (page == 1) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    StrategyListDialog.this.page = page - 1;
                }
                loadState = 2;
                listView.setPullRefreshEnable(true);
                loadingView.setVisibility(View.GONE);
                listView.stopRefresh();
                listView.stopLoadMore();
                ToastUtil.showToast(activity, s);
                if (items.size() == 0) {
                    listView.setBackgroundResource(ResourceUtils.getColorResource(activity, "transparent"));
                    listView.setPullLoadEnable(false, false);
                }
            }
        });

    }

    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter();
    }

    @Override
    protected BaseDialogParams createDialogParams() {
        return new BaseDialogParams(activity).setFullScreen(true).setDialogWindowBgResId(ResourceUtils.getColorResource(activity, "white"));
    }

    @Override
    protected TitleBarLayout initTitleBar(View rootView) {
        return null;
    }

    @Override
    public void loadData() {

    }

    /**
     * Ends any load-more spinner and restores the white background that the empty state clears. On
     * page 1 the list is replaced; on later pages data is appended. For example, with page 3, 10
     * new entries after 20 shown give 30.
     */
    private void appendItems(List<StrategyItemBean> data) {
        listView.stopLoadMore();
        listView.setBackgroundResource(ResourceUtils.getColorResource(activity, "white"));
        if (page == 1) {
            items.clear();
        }
        items.addAll(data);
        adapter.notifyDataSetChanged();
    }
}
