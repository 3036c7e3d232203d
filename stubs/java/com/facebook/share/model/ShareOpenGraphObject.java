// Stand-in for the Facebook SDK's ShareOpenGraphObject: named string properties ("og:title", ...).
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareOpenGraphObject {
    private final Bundle values;

    private ShareOpenGraphObject(Builder builder) {
        this.values = new Bundle(builder.values);
    }

    public String getString(String key) {
        return values.getString(key);
    }

    // A copy of all properties.
    public Bundle getBundle() {
        return new Bundle(values);
    }

    public static final class Builder {
        private final Bundle values = new Bundle();

        public Builder putString(String key, String value) {
            values.putString(key, value);
            return this;
        }

        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(this);
        }
    }
}
