// Stand-in for ShareSDK (cn.sharesdk.framework): a share target. No social app or network exists
// here: share() takes the share and reports success to the PlatformActionListener at once, or an
// error when the user refused the privacy policy (MobSDK.submitPolicyGrantResult(false)) or the
// share carries nothing.
package cn.sharesdk.framework;

import com.mob.MobSDK;

import java.util.HashMap;

public abstract class Platform {

    public static final int ACTION_SHARE = 9;

    public static class ShareParams {
        private String title;
        private String text;
        private String url;
        private String imageUrl;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public int getShareType() {
            return shareType;
        }
    }

    private PlatformActionListener mListener;

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * The listener's onComplete or onError runs on the calling thread before share returns, unlike
     * ShareSDK, which hands the share to the target app and reports the outcome later,
     * asynchronously.
     */
    public void share(ShareParams params) {
        PlatformActionListener listener = mListener;
        if (Boolean.FALSE.equals(MobSDK.getPolicyGrantResult())) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, new IllegalStateException("privacy policy not granted"));
            }
            return;
        }
        if (params == null || (isEmpty(params.title) && isEmpty(params.text) && isEmpty(params.url)
                && isEmpty(params.imageUrl))) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, new IllegalArgumentException("nothing to share"));
            }
            return;
        }
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
