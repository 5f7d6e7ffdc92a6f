// Stand-in for the Rong Cloud IMKit (io.rong.imkit.widget.provider.UnknownMessageItemProvider): the
// row of a message with no provider for its type, a centred notice.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;

@ProviderTag(messageContent = UnknownMessage.class, showPortrait = false, centerInHorizontal = true)
public class UnknownMessageItemProvider extends IContainerItemProvider.MessageProvider<MessageContent> {
    static final String NOTICE = "当前版本暂不支持查看此消息";

    @Override
    public View newView(Context context, ViewGroup group) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.GRAY);
        return text;
    }

    @Override
    public void bindView(View v, int position, MessageContent content, UIMessage message) {
        ((TextView) v).setText(NOTICE);
    }

    @Override
    public Spannable getContentSummary(MessageContent data) {
        return new SpannableString(NOTICE);
    }
}
