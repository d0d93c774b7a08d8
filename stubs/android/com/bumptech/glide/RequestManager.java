// Stand-in for Glide's com.bumptech.glide.RequestManager (the library is on no reachable
// registry): holds the context and default options, and starts a request for a model.
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class RequestManager {
    private final Context context;
    private RequestOptions defaultOptions = new RequestOptions();

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestManager setDefaultRequestOptions(RequestOptions options) {
        defaultOptions = options;
        return this;
    }

    public RequestBuilder load(String url) {
        return new RequestBuilder(context, url, defaultOptions);
    }

    public RequestBuilder load(Integer resourceId) {
        return new RequestBuilder(context, resourceId, defaultOptions);
    }

    public RequestBuilder load(File file) {
        return new RequestBuilder(context, file, defaultOptions);
    }
}
