/*
 * Holds no fields, so receivers act on the event type alone.
 */
package com.yx.hospitalonline.bean.event

class FollowUpHisRefreshEvent
