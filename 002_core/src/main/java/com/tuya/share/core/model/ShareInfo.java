/*
 * Holds a target SharePlatform and a Bundle of share parameters, built through the nested Builder:
 * construct it with the platform, chain addParam calls, then call create. Entries with an empty
 * key are dropped, so any key may be absent.
 */
package com.tuya.share.core.model;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public final class ShareInfo {

    SharePlatform platform;

    Bundle params;

    private ShareInfo(@NonNull SharePlatform platform, @NonNull Bundle params) {
        this.platform = platform;
        this.params = params;
    }

    public  SharePlatform getPlatform() {
        return platform;
    }

    public  Bundle getParams() {
        return params;
    }

    public final static class Builder {
        private final SharePlatform platform;
        /**
         * Passed to each created ShareInfo as is, so two create calls on one builder share one
         * Bundle.
         */
        private final Bundle params;

        public Builder(@NonNull SharePlatform platform) {
            this.platform = platform;
            params = new Bundle();
        }

        public Builder addParam(@Nullable String key, @Nullable String value) {
            // isEmpty is true for null or "", so either leaves the Bundle unchanged, and a
            // repeated key overwrites the earlier value.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                return this;
            }

            params.putString(key, value);

            return this;
        }

        public Builder addParam(@Nullable String key, int value) {
            // Only the key is checked, so any int, 0 included, is stored.
            if (TextUtils.isEmpty(key)) {
                return this;
            }

            params.putInt(key, value);

            return this;
        }

        public Builder addParam(@Nullable String key, @Nullable ArrayList<String> value) {
            if (TextUtils.isEmpty(key) || value == null || value.isEmpty()) {
                return this;
            }
            params.putStringArrayList(key, value);
            return this;
        }

        public ShareInfo create() {
            return new ShareInfo(this.platform, this.params) ;
        }
    }

}
