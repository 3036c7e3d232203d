// Stand-in for the Facebook SDK's ShareOpenGraphContent: an Open Graph action and the name of its
// preview property.
package com.facebook.share.model;

public final class ShareOpenGraphContent extends ShareContent {
    private final String previewPropertyName;
    private final ShareOpenGraphAction action;

    private ShareOpenGraphContent(Builder builder) {
        super(builder);
        this.previewPropertyName = builder.previewPropertyName;
        this.action = builder.action;
    }

    public String getPreviewPropertyName() {
        return previewPropertyName;
    }

    public ShareOpenGraphAction getAction() {
        return action;
    }

    public static final class Builder extends ShareContent.Builder<ShareOpenGraphContent, Builder> {
        private String previewPropertyName;
        private ShareOpenGraphAction action;

        public Builder setPreviewPropertyName(String previewPropertyName) {
            this.previewPropertyName = previewPropertyName;
            return this;
        }

        public Builder setAction(ShareOpenGraphAction action) {
            this.action = action;
            return this;
        }

        @Override
        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(this);
        }
    }
}
