// Stand-in for the Rong Cloud IMKit (io.rong.imkit.widget.provider.IContainerItemProvider): a row
// provider for the SDK's lists. MessageProvider is the base of message item providers registered
// with RongIM.registerMessageTemplate; the message list makes each row with newView and fills it
// with bindView, and calls onItemClick / onItemLongClick on taps.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider<T> {

    View newView(Context context, ViewGroup group);

    void bindView(View v, int position, T data);

    abstract class MessageProvider<K extends MessageContent> implements IContainerItemProvider<UIMessage> {

        @Override
        @SuppressWarnings("unchecked")
        public final void bindView(View v, int position, UIMessage data) {
            bindView(v, position, (K) data.getContent(), data);
        }

        public abstract void bindView(View v, int position, K content, UIMessage message);

        /** Summary shown in conversation lists; null shows nothing. */
        public Spannable getContentSummary(K data) {
            return null;
        }

        public Spannable getContentSummary(Context context, K data) {
            return getContentSummary(data);
        }

        public void onItemClick(View view, int position, K content, UIMessage message) {
        }

        public void onItemLongClick(View view, int position, K content, UIMessage message) {
        }
    }
}
