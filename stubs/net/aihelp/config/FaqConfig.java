package net.aihelp.config;

/**
 * Stand-in for the AIHelp SDK's FAQ page options. The project sets none.
 */
public class FaqConfig {
    public static class Builder {
        public FaqConfig build() {
            return new FaqConfig();
        }
    }
}
