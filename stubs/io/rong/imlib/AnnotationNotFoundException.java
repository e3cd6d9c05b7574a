/*
 * Stand-in for the IM cloud SDK (io.rong), which can't be had: a plain stand-in that lets the app's code
 * run. Thrown by RongIM.registerMessageType for a message class without a MessageTag.
 */
package io.rong.imlib;

public class AnnotationNotFoundException extends Exception {

    public AnnotationNotFoundException(String message) {
        super(message);
    }
}
