package com.fentatia.haridarshan.receiver;

/**
 * An interface to listen response from server.
 */
public interface ResponseReceiver<T> {
    /**
     * Called with the server's response, typed as T by each implementer.
     */
    public void onResponse(T response);
}
