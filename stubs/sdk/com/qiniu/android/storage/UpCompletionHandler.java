// Stand-in for the image cloud SDK's UpCompletionHandler: called on the main thread when a put ends.
// response is the JSON body of a successful upload, null on failure.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
