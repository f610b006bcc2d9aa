// Stand-in for the image cloud SDK's UpProgressHandler: told the share of the file sent so far.
package com.qiniu.android.storage;

public interface UpProgressHandler {
    void progress(String key, double percent);
}
