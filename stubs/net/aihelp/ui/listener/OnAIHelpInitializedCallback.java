package net.aihelp.ui.listener;

/**
 * Stand-in for the AIHelp SDK's init listener: told once an init call has finished.
 */
public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized();
}
