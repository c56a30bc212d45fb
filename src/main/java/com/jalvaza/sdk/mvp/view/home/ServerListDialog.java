/*
 * Shows a paged list of server entries for one class id in a full-screen dialog with load-more
 * and, after the first response, pull-to-refresh. On creation it fills the list from a JSON cache
 * in preferences for that class, then asks the API for page 1. A non-empty page 1 replaces both
 * the rows and the cache, while later pages append. The page field, the loadState flag and the
 * serverItems list shared with the adapter tie the list listener, loadServers and showServers
 * together, and gestures are ignored while loadState is -1.
 */
package com.jalvaza.sdk.mvp.view.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvaza.sdk.adapter.server.ServerListAdapter;
import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.ApiCallback;
import com.jalvaza.sdk.dialog.BaseDialogNewView;
import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.home.ServerItemBean;
import com.jalvaza.sdk.mvp.presenter.BasePresenter;
import com.jalvaza.sdk.mvp.view.BaseDialogParams;
import com.jalvaza.sdk.utils.ToastUtil;
import com.jalvaza.sdk.utils.ResourceUtils;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.widget.title.TitleBarLayout;
import com.jalvaza.sdk.widget.xlist.XListView;
import com.jalvaza.sdk.widget.xlist.XListViewFooter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerListDialog extends BaseDialogNewView {
	private List<ServerItemBean> serverItems = new ArrayList<>();
	private View rootView;
	private View loadingView;

	/**
	 * Last page asked for. The list listener moves it, and the error path of loadServers rolls it
	 * back.
	 */
	private int page = 1;
	private int classId = 1;
	
	/**
	 * Starts at -1, so the listener ignores refresh and load-more until the first response sets it
	 * to 1 or 2.
	 */
	private int loadState = -1;// -1 请求中 1 加载成功 2 加载失败
	private XListView listView;
	private ServerListAdapter adapter;
	
	/**
	 * The class id goes into the fragment arguments, where initView reads it back. Without
	 * arguments, classId stays 1.
	 */
	public static ServerListDialog newInstance(int index){
        ServerListDialog dialog = new ServerListDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("class_id", index);
        dialog.setArguments(bundle);
        return dialog;
    }
	
	@Override
	public View createContentView(@NonNull LayoutInflater mInflater, @Nullable ViewGroup mContainer, @Nullable Bundle mSavedInstanceState) {
		// initView looks up views under rootView, so rootView must be assigned before initView
		// runs.
		rootView = mInflater.inflate(ResourceUtils.getResourceId(activity,"layout",
				"jalvaza_lewan_sdk_dialog_strategy_list"), null);
		initView();
		return rootView;
	}
	
	private void initView() {
		Bundle mBundle = getArguments();
		if (mBundle != null) {
			classId = mBundle.getInt("class_id");
		}
		listView=(XListView) findViewByName(rootView, "rv_strategy_list");
		loadingView=findViewByName(rootView, "include_loading_dataRoot");
		initListView();
		adapter = new ServerListAdapter(activity, serverItems);
		listView.setAdapter(adapter);
		
		// Only class ids 1 to 3 have a cache key. Any other id skips the preference read, and the
		// list stays empty until the request returns.
		String result ="";
		switch (classId) {
		case 1:
			result = PreferenceUtils.getString(activity, "key_openserver_list_class_one");
			break;
		case 2:
			result = PreferenceUtils.getString(activity, "key_openserver_list_class_two");
			break;
		case 3:
			result = PreferenceUtils.getString(activity, "key_openserver_list_class_three");
			break;
		}
        
		Type type=new TypeToken<List<ServerItemBean>>(){}.getType();
        Gson gson = new Gson();
        List<ServerItemBean> items= gson.fromJson(result, type);
        // The rows are added here and again in showServers. Because page is still 1, showServers
        // clears the list first, so each cached row appears once.
        if (null != items && items.size() > 0) {
        	serverItems.addAll(items);
            showServers(items);
		}
		// The request runs even when cached rows are shown, and its page 1 result replaces them.
		loadServers(page);
	}
	
	private void initListView() {
		// Refresh starts disabled and is switched on by the first response, whether it succeeds or
		// fails.
		listView.setPullLoadEnable(true,true);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(new XListView.XListViewListener() {

			@Override
			public void onRefresh() {
				// A gesture while loadState is -1 is dropped, so this listener never starts a
				// second request while one is pending.
				if (-1 != loadState) {
					listView.setPullLoadEnable(true, true);
					XListViewFooter footerView=listView.getmFooterView();
					if(null != footerView){
						footerView.setState(XListViewFooter.STATE_NORMAL);
					}
                    // Load-more and the footer are reset because an earlier last page may have
                    // disabled them.
                    page = 1;
                    loadServers(page);
                    loadState=-1;
				}
			}

			@Override
			public void onLoadMore() {
				if (-1 != loadState) {
                    // The page number goes up before the request; a failed request rolls it back,
                    // so the next load-more asks for the same page again.
                    page++;
                    loadServers(page);
                    loadState=-1;
				}
			}
		});
	}

	/**
	 * The page parameter is final and captured by the callbacks, so they check the page that was
	 * asked for even if the field has moved meanwhile. It shadows the field, which is why onError
	 * writes ServerListDialog.this.page.
	 */
	private void loadServers(final int page) {
		Map<String, String> params = new HashMap<>();
		params.put("class", classId + "");
		params.put("type", "1");
		params.put("resource_id", LewanSDK.getInstance().getmInitialInfo().getResource_id());
		params.put("page",page + "");
		Observable<BaseModel<List<ServerItemBean>>> observable = presenter.getApiLeWanService(activity).getServerList(params);
		presenter.addDisposable(observable, new ApiCallback<BaseModel<List<ServerItemBean>>>() {
			@Override
			public void onSuccess(BaseModel<List<ServerItemBean>> model) {
				// Any response, even an empty one, ends the pending state, hides the loading view
				// and enables refresh.
				loadState=1;
				listView.setPullRefreshEnable(true);
				loadingView.setVisibility(View.GONE);
				listView.stopRefresh();
				if (null != model) {
					List<ServerItemBean> items = model.getData();
					if (null != items && items.size() > 0) {
						showServers(items);
						// Only page 1 is written to the cache for this class, so a reopen shows the
						// first page and not a later one.
						if (1 == page) {
							Gson gson=new Gson();
                            String json=gson.toJson(items);
                            switch (classId) {
                                case 1:
                                	PreferenceUtils.putString(activity, "key_openserver_list_class_one",json);
                                    break;
                                case 2:
                                	PreferenceUtils.putString(activity, "key_openserver_list_class_two",json);
                                    break;
                                case 3:
                                	PreferenceUtils.putString(activity, "key_openserver_list_class_three",json);
                                    break;
                                default:break;
                            }
						}

                        int isContinue = model.getIsContinue();
                        boolean isLastPage = false;
                        // A page shorter than 20 rows is the last one. With 15 rows, load-more is
                        // turned off. With 20 rows and a non-zero isContinue, it stays on.
                        if (items.isEmpty() || items.size() < 20) {
                            isLastPage = true;
                        }
                        if (0 != isContinue && !isLastPage) {
                        } else {
							listView.noMoreData();
                            listView.setPullLoadEnable(false, true);
                        }
					}else {
						// An empty page with nothing shown leaves a bare transparent list with no
						// footer. With rows already shown, it marks the end of the list instead.
						if(serverItems.size()==0){
							listView.setBackgroundResource(ResourceUtils.getColorResource(activity, "transparent"));
							listView.setPullLoadEnable(false, false);
						}else{
							listView.noMoreData();
							listView.setPullLoadEnable(false, true);
						}
					}
				}else{
					// A null model is treated like an empty first result.
					listView.setBackgroundResource(ResourceUtils.getColorResource(activity, "transparent"));
					listView.setPullLoadEnable(false, false);
				}
			}

			@Override
			public void onError(String msg) {
				// A failed first page drops any cached rows. A failed later page keeps what is
				// already on screen, and is asked for again on the next load-more.
				if (page == 1) {
					serverItems.clear();
					adapter.notifyDataSetChanged();
				} else {
					ServerListDialog.this.page = page - 1;
				}
				// Failure also clears the pending state, so the user can retry by pulling.
				loadState=2;
				listView.setPullRefreshEnable(true);
				loadingView.setVisibility(View.GONE);
				listView.stopRefresh();
				listView.stopLoadMore();
				if(serverItems.size()==0){
					listView.setBackgroundResource(ResourceUtils.getColorResource(activity, "transparent"));
					listView.setPullLoadEnable(false, false);
				}
				ToastUtil.showToast(activity, msg);
			}
		});
	}

	/**
	 * Called for both cached and network pages. The page field decides the outcome: when it is 1
	 * the rows are replaced, otherwise they are appended, so after a load-more moves the field to
	 * 2 the new rows follow the first page. stopLoadMore ends the footer's loading state.
	 */
	private void showServers(List<ServerItemBean> groupItems){
		listView.stopLoadMore();
		listView.setBackgroundResource(ResourceUtils.getColorResource(activity, "white"));
		if(1==page){
			serverItems.clear();
		}
		serverItems.addAll(groupItems);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected TitleBarLayout initTitleBar(View mRootView) {
		return null;
	}

	@Override
	protected BasePresenter createPresenter() {
		return new BasePresenter();
	}

	@Override
	public void loadData() {
		
	}

	@Override
	protected BaseDialogParams createDialogParams() {
		// Full-screen window on a white background.
		return new BaseDialogParams(activity)
				.setFullScreen(true)
				.setDialogWindowBgResId(ResourceUtils.getColorResource(activity, "white"));
	}
}
