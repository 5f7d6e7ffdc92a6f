// Stand-in for the rxbus2 event bus of PictureSelector (com.luck.picture.lib.rxbus2), which the
// served PictureSelector v2.7.3-rc10 no longer ships: marks a one-parameter method of a registered
// object as an event receiver. With the default code it receives post(event) of its parameter type;
// with a code it receives post(code, event).
package com.luck.picture.lib.rxbus2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    int code() default -1;

    ThreadMode threadMode() default ThreadMode.CURRENT_THREAD;
}
