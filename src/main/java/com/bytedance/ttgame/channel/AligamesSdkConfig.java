/*
 * Holds the channel configuration that init reads from JSON, mapping the "gameid" key onto gameId.
 * The nested Builder offers the same value through chained setters for code that builds the object
 * directly.
 */
package com.bytedance.ttgame.channel;

import com.google.gson.annotations.SerializedName;

public class AligamesSdkConfig {

    @SerializedName("gameid")
    public String gameId;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public static class Builder {
        String gameId;

        public Builder setGameId(String gameId) {
            this.gameId = gameId;
            return this;
        }

        public AligamesSdkConfig build() {
            return new AligamesSdkConfig(this);
        }
    }

    AligamesSdkConfig(Builder builder) {
        gameId = builder.gameId;
    }
}
