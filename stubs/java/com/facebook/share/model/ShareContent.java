// Stand-in for the Facebook SDK's ShareContent: what every shared content has (content URL,
// tagged people, ref), with a builder base for the concrete contents.
package com.facebook.share.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Not Parcelable here; the SDK's ShareContent is a ShareModel, which is Parcelable.
 */
public abstract class ShareContent {
    private final Uri contentUrl;
    private final List<String> peopleIds;
    private final String ref;

    protected ShareContent(Builder<?, ?> builder) {
        this.contentUrl = builder.contentUrl;
        this.peopleIds = builder.peopleIds != null
                ? Collections.unmodifiableList(new ArrayList<>(builder.peopleIds)) : null;
        this.ref = builder.ref;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public List<String> getPeopleIds() {
        return peopleIds;
    }

    public String getRef() {
        return ref;
    }

    public abstract static class Builder<P extends ShareContent, E extends Builder<P, E>> {
        private Uri contentUrl;
        private List<String> peopleIds;
        private String ref;

        @SuppressWarnings("unchecked")
        private E self() {
            return (E) this;
        }

        public E setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return self();
        }

        public E setPeopleIds(List<String> peopleIds) {
            this.peopleIds = peopleIds;
            return self();
        }

        public E setRef(String ref) {
            this.ref = ref;
            return self();
        }

        public abstract P build();
    }
}
