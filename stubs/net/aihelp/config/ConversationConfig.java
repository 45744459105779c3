package net.aihelp.config;

/**
 * Stand-in for the AIHelp SDK's conversation page options: whether the bot page always shows the
 * human support button.
 */
public class ConversationConfig {
    private final boolean mHumanSupportButton;

    private ConversationConfig(boolean humanSupportButton) {
        mHumanSupportButton = humanSupportButton;
    }

    public boolean isAlwaysShowHumanSupportButtonInBotPage() {
        return mHumanSupportButton;
    }

    public static class Builder {
        private boolean mHumanSupportButton;

        public Builder setAlwaysShowHumanSupportButtonInBotPage(boolean show) {
            mHumanSupportButton = show;
            return this;
        }

        public ConversationConfig build() {
            return new ConversationConfig(mHumanSupportButton);
        }
    }
}
