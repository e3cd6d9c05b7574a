/*
 * Stand-in for the IM cloud SDK (io.rong): the tag a custom message class carries, naming its object
 * type (what RongIMClient.Message.getObjectName() reports). Plain stand-in.
 */
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    String value();
}
