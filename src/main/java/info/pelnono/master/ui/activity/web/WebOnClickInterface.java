/*
 * Callbacks that JsInteration forwards page calls to, carrying parsed fields or the raw string.
 */
package info.pelnono.master.ui.activity.web;

import java.util.List;

public interface WebOnClickInterface {
    void showImage(List<String> params, int index);

    void redirect(String title, String url);

    void interceptUrl(String url);

    void requestMobile(String callback);

    void requestUser(String callback);

}
