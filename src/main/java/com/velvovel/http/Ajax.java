/*
 * Wraps one AsyncHttpClient and one RequestParams so a request can be set up by chained calls and
 * then sent with one of three ajax overloads. The public setters hand off to an inner Builder,
 * which writes the outer fields and returns the same Ajax. As a result, url, method, headers and
 * params are shared state that every later send reads. The method code picks GET, POST or PUT. The
 * no-argument and tag overloads relay the library's success and failure callbacks to whichever
 * listener was set, and the tag overload passes the caller's number back unchanged.
 */
package com.velvovel.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class Ajax {
    /**
     * Request code read by each ajax overload; left unset it stays 0, so a request defaults to
     * GET.
     */
    private int method;
    private String url;
    private OnAjaxListener onAjaxListener;
    private OnAjaxListenerWithTag onAjaxListenerWithTag;
    /**
     * Accumulates across addParam calls and is never cleared here, so sending twice from the same
     * Ajax resends every parameter added so far.
     */
    private RequestParams params = new RequestParams();
    /**
     * Headers added through setHeader stay on this client and go out with every later request made
     * by this Ajax.
     */
    private AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Created during field initialization with a reference to this instance; the public setters
     * delegate to it.
     */
    private Builder builder = new Builder(this);

    /**
     * Returns this same Ajax so calls chain, e.g. new Ajax().setUrl(u).setMethod(1).addParam("k",
     * v).ajax() sends a POST.
     */
    public Ajax setUrl(String url){
        return builder.setUrl(url);
    }

    public Ajax setMethod(int method){
        return builder.setMethod(method);
    }

    public Ajax setHeader(String key, String val){
        return builder.setHeader(key, val);
    }

    public Ajax addParam(String name, Object obj){
        return builder.addParam(name, obj);
    }

    // method: 0 = GET, 1 = POST, 2 = PUT, 3 = DELETE (not sent)
    public void ajax(AsyncHttpResponseHandler responseHand){
        // Passes the caller's own handler straight to the client, so neither listener field is
        // used on this path.
        switch (method){
            case 0:
                client.get(url, params, responseHand);
                break;
            case 1:
                client.post(url, params, responseHand);
                break;
            case 2:
                client.put(url, params, responseHand);
                break;
            // For code 3 no request is issued, so the handler gets neither a success nor a failure
            // callback.
            case 3:

                break;
            // Any other code, e.g. -1 or 4, falls back to GET.
            default:
                client.get(url, params, responseHand);
                break;
        }
    }

    /**
     * Relays results to onAjaxListener, which must be set before the response arrives, because the
     * anonymous handlers read the field at callback time rather than when the request is sent.
     */
    public void ajax(){
        switch (method){
            case 0:
                // Each branch builds a fresh handler; only the client call differs between GET,
                // POST and PUT.
                client.get(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        onAjaxListener.onSuccess(i, headers, bytes);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        onAjaxListener.onFailure(i, headers, bytes, throwable);
                    }
                });
                break;
            case 1:
                client.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        onAjaxListener.onSuccess(i, headers, bytes);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        onAjaxListener.onFailure(i, headers, bytes, throwable);
                    }
                });
                break;
            case 2:

                client.put(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        onAjaxListener.onSuccess(i, headers, bytes);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        onAjaxListener.onFailure(i, headers, bytes, throwable);
                    }
                });
                break;
            // As in the handler overload, code 3 sends nothing and the listener is never called.
            case 3:

                break;
            default:
                client.get(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        onAjaxListener.onSuccess(i, headers, bytes);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        onAjaxListener.onFailure(i, headers, bytes, throwable);
                    }
                });
                break;
        }
    }

    /**
     * tag is final so the anonymous handlers can capture it; it comes back untouched, letting one
     * OnAjaxListenerWithTag tell requests apart, e.g. ajax(1) and ajax(2).
     */
    public void ajax(final int tag){
        switch (method){
            case 0:
                client.get(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        // Reads onAjaxListenerWithTag, not onAjaxListener, so
                        // setOnAjaxListenerWithTag must be called before the response arrives.
                        onAjaxListenerWithTag.onSuccess(i, headers, bytes, tag);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        onAjaxListenerWithTag.onFailure(i, headers, bytes, throwable, tag);
                    }
                });
                break;
            case 1:
                client.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        onAjaxListenerWithTag.onSuccess(i, headers, bytes, tag);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        onAjaxListenerWithTag.onFailure(i, headers, bytes, throwable, tag);
                    }
                });
                break;
            case 2:

                client.put(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        onAjaxListenerWithTag.onSuccess(i, headers, bytes, tag);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        onAjaxListenerWithTag.onFailure(i, headers, bytes, throwable, tag);
                    }
                });
                break;
            case 3:

                break;
            default:
                client.get(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        onAjaxListenerWithTag.onSuccess(i, headers, bytes, tag);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        onAjaxListenerWithTag.onFailure(i, headers, bytes, throwable, tag);
                    }
                });
                break;
        }
    }

    public OnAjaxListener getOnAjaxListener() {
        return onAjaxListener;
    }

    /**
     * Only ajax() reads this listener; the tag overload and the handler overload ignore it.
     */
    public void setOnAjaxListener(OnAjaxListener onAjaxListener) {
        this.onAjaxListener = onAjaxListener;
    }

    public OnAjaxListenerWithTag getOnAjaxListenerWithTag() {
        return onAjaxListenerWithTag;
    }

    /**
     * Only ajax(int) reads this listener.
     */
    public void setOnAjaxListenerWithTag(OnAjaxListenerWithTag onAjaxListenerWithTag) {
        this.onAjaxListenerWithTag = onAjaxListenerWithTag;
    }

    /**
     * Non-static inner class holding the Ajax it edits, so each setter mutates that instance's
     * fields directly and returns it for chaining.
     */
    class Builder{
        Ajax ajax;

        public Builder(Ajax ajax) {
            this.ajax = ajax;
        }

        public Ajax setUrl(String url){
            ajax.url = url;
            return ajax;
        }

        public Ajax setMethod(int method){
            ajax.method = method;
            return ajax;
        }

        public Ajax addParam(String name, Object obj){
            // Stores the value under name in the shared params, which are sent with every later
            // request.
            ajax.params.put(name, obj);
            return ajax;
        }

        public Ajax setHeader(String key, String val){
            // Applies to the client as a whole, not to a single request.
            ajax.client.addHeader(key, val);
            return ajax;
        }
    }

    /**
     * Status code, headers and body are passed through exactly as the library delivered them to
     * the anonymous handler.
     */
    public interface OnAjaxListener {
        void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
        void onSuccess(int statusCode, Header[] headers, byte[] responseBody);
    }

    /**
     * Same shape as OnAjaxListener, with the number given to ajax(int) appended to each call.
     */
    public interface OnAjaxListenerWithTag {
        void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, int tag);
        void onSuccess(int statusCode, Header[] headers, byte[] responseBody, int tag);
    }
}
