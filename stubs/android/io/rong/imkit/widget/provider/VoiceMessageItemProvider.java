// Stand-in for the Rong Cloud IMKit: the default row of a VoiceMessage, its length as text (no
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
import io.rong.message.VoiceMessage;

@ProviderTag(messageContent = VoiceMessage.class)
public class VoiceMessageItemProvider extends IContainerItemProvider.MessageProvider<VoiceMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return new TextView(context);
    }

    @Override
    public void bindView(View v, int position, VoiceMessage content, UIMessage message) {
        ((TextView) v).setText("[语音] " + content.getDuration() + "\"");
    }

    @Override
    public Spannable getContentSummary(VoiceMessage data) {
        return new SpannableString("[语音]");
    }
}
