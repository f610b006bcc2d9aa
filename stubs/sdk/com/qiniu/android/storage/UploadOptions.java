// Stand-in for the image cloud SDK's UploadOptions: extra form fields, the file's MIME type, a
// progress handler and a cancellation signal, each optional. No CRC is sent.
package com.qiniu.android.storage;

import java.util.Map;

public final class UploadOptions {
    final Map<String, String> params;
    final String mimeType;
    final UpProgressHandler progressHandler;
    final UpCancellationSignal cancellationSignal;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        this.params = params;
        this.mimeType = mimeType;
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }

    boolean isCancelled() {
        return cancellationSignal != null && cancellationSignal.isCancelled();
    }
}
