// Stand-in for the Rong Cloud IMKit: the default row of an HQVoiceMessage, its length as text (no
// playback here).
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.message.HQVoiceMessage;

@ProviderTag(messageContent = HQVoiceMessage.class)
public class HQVoiceMessageItemProvider extends IContainerItemProvider.MessageProvider<HQVoiceMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return new TextView(context);
    }

    @Override
    public void bindView(View v, int position, HQVoiceMessage content, UIMessage message) {
        ((TextView) v).setText("[语音] " + content.getDuration() + "\"");
    }

    @Override
    public Spannable getContentSummary(HQVoiceMessage data) {
        return new SpannableString("[语音]");
    }
}
