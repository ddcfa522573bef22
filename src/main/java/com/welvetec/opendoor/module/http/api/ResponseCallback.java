/*
 * Receives an ApiService call's outcome: parsed data or an error code and message.
 */
package com.welvetec.opendoor.module.http.api;

public interface ResponseCallback<T> {

    void onSuccess(T data);

    void onError(int error, String errmsg);
}
