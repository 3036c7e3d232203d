// Stand-in for the Facebook SDK's ShareFeedContent: a feed post (recipient, link, link name,
// caption, description, picture).
package com.facebook.share.internal;

import com.facebook.share.model.ShareContent;

public final class ShareFeedContent extends ShareContent {
    private final String toId;
    private final String link;
    private final String linkName;
    private final String linkCaption;
    private final String linkDescription;
    private final String picture;

    private ShareFeedContent(Builder builder) {
        super(builder);
        this.toId = builder.toId;
        this.link = builder.link;
        this.linkName = builder.linkName;
        this.linkCaption = builder.linkCaption;
        this.linkDescription = builder.linkDescription;
        this.picture = builder.picture;
    }

    public String getToId() {
        return toId;
    }

    public String getLink() {
        return link;
    }

    public String getLinkName() {
        return linkName;
    }

    public String getLinkCaption() {
        return linkCaption;
    }

    public String getLinkDescription() {
        return linkDescription;
    }

    public String getPicture() {
        return picture;
    }

    public static final class Builder extends ShareContent.Builder<ShareFeedContent, Builder> {
        private String toId;
        private String link;
        private String linkName;
        private String linkCaption;
        private String linkDescription;
        private String picture;

        public Builder setToId(String toId) {
            this.toId = toId;
            return this;
        }

        public Builder setLink(String link) {
            this.link = link;
            return this;
        }

        public Builder setLinkName(String linkName) {
            this.linkName = linkName;
            return this;
        }

        public Builder setLinkCaption(String linkCaption) {
            this.linkCaption = linkCaption;
            return this;
        }

        public Builder setLinkDescription(String linkDescription) {
            this.linkDescription = linkDescription;
            return this;
        }

        public Builder setPicture(String picture) {
            this.picture = picture;
            return this;
        }

        @Override
        public ShareFeedContent build() {
            return new ShareFeedContent(this);
        }
    }
}
