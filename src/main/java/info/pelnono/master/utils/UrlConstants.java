/*
 * Picks the backend API and H5 base addresses from AppConfig.URL_TYPE: TEST selects the test
 * hosts, QA the QA hosts, and any other value the production hosts.
 */
package info.pelnono.master.utils;

import info.pelnono.master.AppConfig;

public class UrlConstants {

    public static final String Api_Dev = "https://api-test.app-service.example/home";

    public static final String API_Qa = "https://api-qa.app-service.example/home";

    public static final String Api_Online = "https://api.app-service.example/home";

    /**
     * The image CDN host is fixed; neither getter selects it, so it is the same for every run
     * type.
     */
    public static final String Api_QN = "http://cdnimg.app-service.example/";

    public static final String H5_Dev = "http://h-test.app-service.example";

    public static final String H5_Qa = "http://h-qa.app-service.example";

    public static final String H5_Online = "http://h.app-service.example";

    public static String getApi() {
        if (AppConfig.URL_TYPE == AppConfig.RunType.TEST) {
            return Api_Dev;
        } else if (AppConfig.URL_TYPE == AppConfig.RunType.QA) {
            return API_Qa;
        } else {
            return Api_Online;
        }
    }

    public static String getApi_H5() {
        if (AppConfig.URL_TYPE == AppConfig.RunType.TEST) {
            return H5_Dev;
        } else if (AppConfig.URL_TYPE == AppConfig.RunType.QA) {
            return H5_Qa;
        } else {
            return H5_Online;
        }
    }
}
