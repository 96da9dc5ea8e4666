/*
 * Stand-in for the QQ SDK's IUiListener (the QQ SDK is served by no registry): the listener that
 * Tencent.onActivityResultData hands a share's result to. Only the members this project calls.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
