package com.ixvarex.net;

import java.io.IOException;

/**
 * Interface defining asynchronous callbacks that are dispatched
 * when something happens in the background request thread. An implementation
 * of this interface should be provided to the AsyncQumiRunner.request
 * methods.
 */
public interface RequestListener {

    /**
     * Called when a server response has been received. This callback
     * is called from a non-UI thread so be careful to dispatch any UI-related
     * work to the UI thread (using Activity.runOnUIThread for example).
     *
     * @param response the raw HTTP response from the server
     */
    public void onComplete(String response);

    /**
     * Called when an IO error occured during a request. This callback
     * is called from a non-UI thread so be careful to dispatch any UI-related
     * work to the UI thread (using Activity.runOnUIThread for example).
     *
     * @param e the error
     */
    public void onIOException(IOException e);

    /**
     * Called when an error occured during a request. This callback is
     * called from a non-UI thread so be careful to dispatch any UI-related
     * work to the UI thread (using Activity.runOnUIThread for example).
     *
     * @param e the error
     */
    public void onError(Exception e);
}
