/*
 * Holds the share content fields that TuyaShare maps into WeChat and QQ share requests.
 */
package com.tuya.share;

import androidx.annotation.Keep;

@Keep
public class ShareInfoWrapper {
    public String title;
    public String summary;
    public String targetUrl;
    public String imgUrl;
    public String appName;
    public String text;
}
