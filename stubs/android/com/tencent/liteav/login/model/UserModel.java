// Stand-in for the Tencent TRTC call demo module (com.tencent.liteav): a call party / logged-in user.
package com.tencent.liteav.login.model;

import java.io.Serializable;

public class UserModel implements Serializable {

    public String userId;
    public String userName;
    public String userAvatar;
    public String userSig;
    public String phone;
    /** The app's consultation id (dzId) the call belongs to. */
    public String mRoomDzId;

    @Override
    public String toString() {
        return "UserModel{userId=" + userId + ", userName=" + userName + "}";
    }
}
