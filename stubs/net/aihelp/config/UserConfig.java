package net.aihelp.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the AIHelp SDK's end-user details. Holds only the fields set on its Builder, by
 * name, in the order they were set.
 */
public class UserConfig {
    private final Map<String, String> mValues;

    private UserConfig(Map<String, String> values) {
        mValues = values;
    }

    public Map<String, String> getValues() {
        return mValues;
    }

    public static class Builder {
        private final Map<String, String> mValues = new LinkedHashMap<String, String>();

        public Builder setUserId(String userId) {
            return put("userId", userId);
        }

        public Builder setUserName(String userName) {
            return put("userName", userName);
        }

        public Builder setServerId(String serverId) {
            return put("serverId", serverId);
        }

        public Builder setUserTags(String userTags) {
            return put("userTags", userTags);
        }

        public Builder setCustomData(String customData) {
            return put("customData", customData);
        }

        public Builder setPushToken(String pushToken) {
            return put("pushToken", pushToken);
        }

        private Builder put(String key, String value) {
            mValues.put(key, value);
            return this;
        }

        public UserConfig build() {
            return new UserConfig(new LinkedHashMap<String, String>(mValues));
        }
    }
}
