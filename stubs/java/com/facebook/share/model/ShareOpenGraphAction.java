// Stand-in for the Facebook SDK's ShareOpenGraphAction: an action type and the objects it names.
package com.facebook.share.model;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ShareOpenGraphAction {
    private final String actionType;
    private final Map<String, ShareOpenGraphObject> objects;

    private ShareOpenGraphAction(Builder builder) {
        this.actionType = builder.actionType;
        this.objects = new LinkedHashMap<>(builder.objects);
    }

    public String getActionType() {
        return actionType;
    }

    public ShareOpenGraphObject getObject(String key) {
        return objects.get(key);
    }

    // Each object's properties as a Bundle under its key.
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, ShareOpenGraphObject> e : objects.entrySet()) {
            bundle.putBundle(e.getKey(), e.getValue() != null ? e.getValue().getBundle() : null);
        }
        return bundle;
    }

    public static final class Builder {
        private String actionType;
        private final Map<String, ShareOpenGraphObject> objects = new LinkedHashMap<>();

        public Builder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject object) {
            objects.put(key, object);
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(this);
        }
    }
}
