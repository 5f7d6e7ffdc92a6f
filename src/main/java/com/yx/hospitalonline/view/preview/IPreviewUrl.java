/*
 * Lets preview items supply their own thumbnail address for display.
 */
package com.yx.hospitalonline.view.preview;

public interface IPreviewUrl {

    String getThumbnailUrl();

}
