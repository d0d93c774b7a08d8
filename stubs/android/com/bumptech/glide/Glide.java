// Stand-in for Glide's com.bumptech.glide.Glide (the library is on no reachable registry):
// the entry point that starts an image load for a context.
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
