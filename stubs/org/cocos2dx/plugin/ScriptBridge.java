package org.cocos2dx.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the engine's script side (the native half of the plug-in wrappers): it prints each
 * result a plug-in reports and keeps it as "plugin|code|message".
 */
public class ScriptBridge {
    public static final List<String> REPORTS = Collections.synchronizedList(new ArrayList<String>());

    public static void report(Object plugin, Object code, String message) {
        String name = plugin instanceof Class ? ((Class<?>) plugin).getSimpleName()
                : plugin == null ? "null" : plugin.getClass().getSimpleName();
        String line = name + "|" + code + "|" + (message == null ? "" : message);
        REPORTS.add(line);
        System.out.println("[script] " + line);
    }
}
