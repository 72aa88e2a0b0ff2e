// Stand-in for a Google ad request. No ad is ever fetched, so the keywords it is built with are not kept.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public Builder addKeyword(String keyword) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
