// Stand-in for the Rong Cloud IM SDK (io.rong.imlib.MessageTag): names a message content type (its
// object name on the wire) and says whether the local store keeps it and counts it as unread.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface MessageTag {
    /** Neither stored nor counted: delivered to listeners only. */
    int NONE = 0;
    /** Kept in the conversation's history. */
    int ISPERSISTED = 1;
    /** Counted as unread when received. */
    int ISCOUNTED = 2;

    String value();

    int flag() default NONE;
}
