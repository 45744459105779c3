// Stand-in for the publisher SDK's role report (CpUploadInfo) and its builder.
package com.bytedance.ttgame.rocketapi.account;

import org.json.JSONException;
import org.json.JSONObject;

public class CpUploadInfo {
    private final JSONObject fields;

    private CpUploadInfo(JSONObject fields) {
        this.fields = fields;
    }

    @Override
    public String toString() {
        return fields.toString();
    }

    public static class Builder {
        private final JSONObject f = new JSONObject();

        private Builder put(String key, String value) {
            try {
                f.put(key, value);
            } catch (JSONException ignored) {
            }
            return this;
        }

        public Builder setType(String v) { return put("type", v); }
        public Builder setZoneid(String v) { return put("zoneid", v); }
        public Builder setZonename(String v) { return put("zonename", v); }
        public Builder setRoleid(String v) { return put("roleid", v); }
        public Builder setRolename(String v) { return put("rolename", v); }
        public Builder setRolelevel(String v) { return put("rolelevel", v); }
        public Builder setVip(String v) { return put("vip", v); }
        public Builder setGender(String v) { return put("gender", v); }
        public Builder setPartyid(String v) { return put("partyid", v); }
        public Builder setPartyname(String v) { return put("partyname", v); }
        public Builder setChapter(String v) { return put("chapter", v); }
        public Builder setServerId(String v) { return put("server_id", v); }
        public Builder setServerName(String v) { return put("server_name", v); }

        public CpUploadInfo build() {
            return new CpUploadInfo(f);
        }
    }
}
