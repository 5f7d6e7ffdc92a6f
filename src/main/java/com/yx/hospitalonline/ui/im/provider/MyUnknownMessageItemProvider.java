package com.yx.hospitalonline.ui.im.provider;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.UnknownMessageItemProvider;
import io.rong.imlib.model.UnknownMessage;

/**
 * 未知消息
 */
@ProviderTag(
        messageContent = UnknownMessage.class,
        centerInHorizontal = true,
        hide = true,
        showPortrait = false,
        showSummaryWithName = false,
        showWarning = false)
public class MyUnknownMessageItemProvider extends UnknownMessageItemProvider {
}
