// Stand-in for the Rong Cloud IM SDK (io.rong.imlib.IRongCallback): the send callback the app
// implements; the in-memory store calls it when a message has been stored.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCallback {

    interface ISendMessageCallback {
        /** The message is in the local store (it has its message id). */
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
