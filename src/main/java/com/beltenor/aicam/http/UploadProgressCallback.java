/*
 * Receives upload progress, typed request results and request failure messages.
 */
package com.beltenor.aicam.http;

public interface UploadProgressCallback {
    void uploadProgress(int progress);

    <T> void urlRequestComplete(int mUrl, T retsult);

    void urlRequestException(int what,int mUrl,String msg);
}
