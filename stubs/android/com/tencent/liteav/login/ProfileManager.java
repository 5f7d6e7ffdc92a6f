// Stand-in for the Tencent TRTC call demo module (com.tencent.liteav): the TRTC login state. There is
// no Tencent cloud here, so login keeps the UserModel in memory and reports to the callback at once.
package com.tencent.liteav.login;

import com.tencent.liteav.login.model.UserModel;

public class ProfileManager {

    public interface ActionCallback {
        void onSuccess();

        void onFailed(int code, String msg);
    }

    /** Failure code when login is given no user id. */
    public static final int ERROR_INVALID_USER_ID = -1;

    private static final ProfileManager INSTANCE = new ProfileManager();

    private volatile UserModel mUserModel;

    private ProfileManager() {
    }

    public static ProfileManager getInstance() {
        return INSTANCE;
    }

    public void login(String userId, String userAvatar, String userName, String phone, String userSig,
                      ActionCallback callback) {
        if (userId == null || userId.isEmpty()) {
            if (callback != null) {
                callback.onFailed(ERROR_INVALID_USER_ID, "userId is empty");
            }
            return;
        }
        UserModel model = new UserModel();
        model.userId = userId;
        model.userAvatar = userAvatar;
        model.userName = userName;
        model.phone = phone;
        model.userSig = userSig;
        mUserModel = model;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void logout(ActionCallback callback) {
        mUserModel = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public boolean isLogin() {
        return mUserModel != null;
    }

    public UserModel getUserModel() {
        return mUserModel;
    }
}
