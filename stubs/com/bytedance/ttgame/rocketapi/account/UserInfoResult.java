// Stand-in for the publisher SDK's account result: the user (token, user type) and the operation.
package com.bytedance.ttgame.rocketapi.account;

public class UserInfoResult {
    public final UserInfo data;
    public final int operationType;

    public UserInfoResult(UserInfo data, int operationType) {
        this.data = data;
        this.operationType = operationType;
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
