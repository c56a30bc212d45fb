/*
 * Generic base for ListView adapters over a List<T>. getView inflates the layout given by the
 * subclass's getLayoutId and attaches a ViewHolder to the row as its tag. It then hands the
 * position and holder to the subclass's abstract getView to fill in the data. Subclasses also get
 * getApiLeWanService, which builds a Retrofit client that stamps device, app and login parameters
 * onto each request. addDisposable runs the resulting Observable off the main thread and tracks
 * the subscription until removeDisposable.
 */
package com.jalvaza.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalvaza.sdk.ApiService;
import com.jalvaza.sdk.BaseObserver;
import com.jalvaza.sdk.config.AppConstants;
import com.jalvaza.sdk.request.RetrofitClient;
import com.jalvaza.sdk.utils.AppConfig;
import com.jalvaza.sdk.utils.DeviceInfoUtils;
import com.jalvaza.sdk.utils.PreferenceUtils;
import com.jalvaza.sdk.utils.ResourceUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public abstract class LeWanSdkBaseAdapter<T> extends BaseAdapter {
    protected List<T> items;
    protected LayoutInflater inflater;
    protected Context context;
    /**
     * Set only by the three-argument constructor; the two-argument one leaves it at 0.
     */
    protected int itemType;
    /**
     * Created lazily by the first addDisposable call, so it stays null for an adapter that never
     * sends a request.
     */
    private CompositeDisposable disposables;

    public LeWanSdkBaseAdapter(Context context, List<T> data, int itemType) {
        this.context = context;
        items = data;
        this.itemType = itemType;
        inflater = LayoutInflater.from(context);
    }

    public LeWanSdkBaseAdapter(Context context, List<T> data) {
        this.context = context;
        items = data;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Layout resource id that getView inflates for each new row.
     */
    public abstract int getLayoutId();

    /**
     * Binds the item at position into the views reached through holder. It is called on every
     * getView, for new and recycled rows alike, so it must set every view it uses.
     */
    public abstract void getView(int position, ViewHolder holder);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is inflated with no parent, so layout_ attributes on the root of the item
            // layout get no parent to apply them.
            convertView = inflater.inflate(getLayoutId(), null);
        }
        // A row handed back by the list already carries its ViewHolder. The null check also covers
        // a freshly inflated row whose tag is still empty.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        getView(position, viewHolder);
        return convertView;
    }

    public int getColorResWithId(String colorId) {
        // Resolves a color resource by its name, such as "color_989898", and returns the color
        // value.
        return context.getResources().getColor(ResourceUtils.getColorResource(context, colorId));
    }

    /**
     * Each call builds a new RetrofitClient for the API base URL with one interceptor before
     * creating the ApiService.
     */
    public ApiService getApiLeWanService(final Context context) {
        new RetrofitClient.RetrofitClientBuilder(context.getApplicationContext(),
                0, AppConstants.API_BASE_URL)
                .addInterceptors(new Interceptor[]{new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The interceptor runs for every request of this client and rebuilds its
                        // URL with seven extra query parameters read at that moment. A token or
                        // IMEI stored in preferences after the client was built is therefore still
                        // sent.
                        Request original = chain.request();
                        HttpUrl originalHttpUrl = original.url();
                        HttpUrl.Builder builder = originalHttpUrl.newBuilder();
                        builder.addQueryParameter("network_mode", DeviceInfoUtils.networkType);
                        builder.addQueryParameter("channel", AppConfig.channel);
                        // The IMEI is read with the context passed to this method, while the token
                        // below is read with the adapter's own context.
                        builder.addQueryParameter("imei", PreferenceUtils.getString
                                (context, "key_mobile_imei"));
                        builder.addQueryParameter("version", AppConfig.version);
                        builder.addQueryParameter("appid", AppConfig.appId);
                        builder.addQueryParameter("cid", AppConfig.cid);
                        builder.addQueryParameter("token", PreferenceUtils.getString(
                                LeWanSdkBaseAdapter.this.context, "key_token"));
                        HttpUrl url = builder.build();
                        Request request = original.newBuilder()
                                .url(url)
                                .build();
                        return chain.proceed(request);
                    }
                }})
                .build();
        // The service comes from RetrofitClient's static factory after build, so the client built
        // just above has to exist before this call.
        return RetrofitClient.createService(ApiService.class);
    }

    /**
     * Work runs on the RxJava IO scheduler and callbacks arrive on the Android main thread, so an
     * observer may touch views directly.
     */
    public void addDisposable(Observable<?> observable, BaseObserver observer) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer));
    }

    /**
     * Call this only when the adapter is finished. clear disposes every tracked subscription, and
     * dispose then leaves the container itself disposed. RxJava disposes at once any subscription
     * added to it later, and the field is not reset.
     */
    public void removeDisposable() {
        if (disposables != null) {
            disposables.clear();
            disposables.dispose();
        }
    }
}
