package com.dorsanix.client.component.base;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.exception.ApiException;
import com.dorsanix.client.component.http.Http;
import com.dorsanix.client.component.http.HttpService;
import com.dorsanix.client.component.subscriber.CommonSubscriber;
import com.dorsanix.client.component.transformer.CommonTransformerT;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the network models: the backend's API and the way its answers come back.
 */
public class BaseModel {
    protected static final HttpService HTTP_SERVICE = new Retrofit.Builder()
            // Stand-in host: Http's API client puts the config's current SERVICE_URL on each request.
            .baseUrl("http://localhost/")
            .client(Http.getInstance().api)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(HttpService.class);

    /** Takes a request's answer, or its failure message. */
    protected interface Then<T> {
        void on(T value);
    }

    /** Runs the request off the main thread; its answer goes to answer, a failure's message to failed, on the main thread. */
    protected static <T> void call(Observable<T> request, Then<T> answer, Then<String> failed) {
        request.compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<T>(DorsanixCloudApplication.getApplicationsContext()) {
                    @Override
                    public void onNext(T value) {
                        answer.on(value);
                    }

                    @Override
                    protected void onError(ApiException e) {
                        super.onError(e);
                        failed.on(e.getMessage());
                    }
                });
    }

    protected static RequestBody json(String json) {
        return RequestBody.create(Http.JSON, json);
    }
}
