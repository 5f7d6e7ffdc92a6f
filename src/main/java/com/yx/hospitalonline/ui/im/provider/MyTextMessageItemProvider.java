/*
 * Extends the library's text bubble so the message text color follows direction: the base class
 * binds the text, then this subclass recolors the same view.
 */
package com.yx.hospitalonline.ui.im.provider;

import android.graphics.Color;
import android.view.View;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AutoLinkTextView;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

@ProviderTag(messageContent = TextMessage.class, showProgress = false, showReadState = true)
public class MyTextMessageItemProvider extends TextMessageItemProvider {

    @Override
    public void bindView(View v, int position, TextMessage data,
                            UIMessage message) {
        // The base binding runs first so the color set below is the last change made to the text
        // view.
        super.bindView(v, position, data, message);
        // Sent messages use white text, received ones black
        AutoLinkTextView content = (AutoLinkTextView) v.findViewById(android.R.id.text1);
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            content.setTextColor(Color.WHITE);
        } else {
            content.setTextColor(Color.BLACK);
        }
    }
}
