package info.pelnono.master.utils.volley;

/**
 * Receives the answer of a StringRequest on the main thread. what is the key the request was
 * queued with; code is the HTTP status, or -1 when no answer arrived.
 */
public abstract class RequestListener<T> {

    protected abstract void onSuccess(int what, T response);

    protected abstract void onError(int what, int code, String message);
}
