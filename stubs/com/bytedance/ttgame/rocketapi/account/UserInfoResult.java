// Stand-in for the publisher SDK's account result: the user (token, user type), the operation, an error.
package com.bytedance.ttgame.rocketapi.account;

import com.bytedance.ttgame.base.GSDKError;

public class UserInfoResult {
    public final UserInfo data;
    public final int operationType;
    public final GSDKError gsdkError;

    public UserInfoResult(UserInfo data, int operationType, GSDKError gsdkError) {
        this.data = data;
        this.operationType = operationType;
        this.gsdkError = gsdkError;
    }

    public static class UserInfo {
        private final String token;
        private final ExtraData extraData;

        public UserInfo(String token, int userType) {
            this.token = token;
            extraData = new ExtraData(userType);
        }

        public String getToken() {
            return token;
        }

        public ExtraData getExtraData() {
            return extraData;
        }
    }

    public static class ExtraData {
        private final int userType;

        ExtraData(int userType) {
            this.userType = userType;
        }

        public int getUserType() {
            return userType;
        }
    }
}
