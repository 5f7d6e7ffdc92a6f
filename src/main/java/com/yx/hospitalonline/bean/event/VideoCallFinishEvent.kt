/*
 * Field-less marker; receivers respond solely to this event type arriving.
 */
package com.yx.hospitalonline.bean.event

class VideoCallFinishEvent
