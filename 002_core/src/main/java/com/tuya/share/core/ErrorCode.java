package com.tuya.share.core;

/**
 * 错误码
 */
interface ErrorCode {
    // QQ 未安装
    int QQ_UNINSTALL = 10000;
    // 微信未安装
    int WX_UNINSTALL = 10001;
    // 微信版本过低
    int WX_LOW_VERSION = 10002;
    // 微博未安装
    int WB_UNINSTALL = 10003;
    // 单张图片不存在
    int IMG_NOT_FOUND = 10004;
    // 下载网络图片失败
    int IMG_DOWNLOAD_ERROR = 10005;
    // 数据异常
    int RESOURCE_ERROR = 10006;
    // 网络不可用
    int NETWORK_ERROR = 10007;
    // 其他错误
    int OTHERS = 10008;
}
