// Stand-in for the image cloud SDK's UpCancellationSignal: polled while an upload runs.
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
