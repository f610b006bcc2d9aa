/*
 * Holds distinct int request codes, 101 through 108, for camera capture, photo picking, image
 * lists, cropping and other screen requests; every one is final.
 */
package info.pelnono.master.ui;

public class RequestCode {
    public final static int GET_IMAGE_CAMERA = 101;
    public final static int GET_IMAGE_PHOTO = 102;
    public final static int GET_IMAGE_LIST = 103;
    public final static int IMAGE_CROP = 104;
    public final static int UPDATE_COUNT = 105;
    public final static int OPEN_APPPERMISSION = 106;
    public final static int JIABOHUI_LOGIN = 107;
    public final static int JIABOHUI_BINDMOBILE = 108;
}
