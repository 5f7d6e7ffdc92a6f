// Stand-in for the Rong Cloud IMKit: the default row of an InformationNotificationMessage, a
// centred grey line with its text.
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
import io.rong.message.InformationNotificationMessage;

@ProviderTag(messageContent = InformationNotificationMessage.class, showPortrait = false,
        centerInHorizontal = true, showProgress = false, showSummaryWithName = false)
public class InfoNotificationMsgItemProvider
        extends IContainerItemProvider.MessageProvider<InformationNotificationMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.GRAY);
        return text;
    }

    @Override
    public void bindView(View v, int position, InformationNotificationMessage content, UIMessage message) {
        ((TextView) v).setText(content.getMessage());
    }

    @Override
    public Spannable getContentSummary(InformationNotificationMessage data) {
        return data == null || data.getMessage() == null ? null : new SpannableString(data.getMessage());
    }
}
