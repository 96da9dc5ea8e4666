/*
 * Stand-in for the QQ SDK's UiError (the QQ SDK is served by no registry): the failure that a
 * listener's onError gets. Only the members this project calls.
 */
package com.tencent.tauth;

public class UiError {

    public String errorMessage;

    /**
     * Message only, where the SDK's UiError also has a code and a detail.
     */
    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
