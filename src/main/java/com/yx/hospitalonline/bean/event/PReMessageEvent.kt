/*
 * Holds no fields; subscribers react only to this type arriving.
 */
package com.yx.hospitalonline.bean.event

class PReMessageEvent
