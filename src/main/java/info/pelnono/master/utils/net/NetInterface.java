/*
 * Callbacks NetHelper's listener reports to: success, error code 406, or other errors.
 */
package info.pelnono.master.utils.net;

public interface NetInterface {

    public void doSuccess(int requestCode, String result);

    public void doError(int requestCode, int errorCode, String errorMsg);


    public void do406Code(int requestCode, String errorMsg);
}
