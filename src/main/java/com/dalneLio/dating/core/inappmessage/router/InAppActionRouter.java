/*
 * Static, app-wide registry from action id to handler; registering an id again replaces its
 * handler.
 */
package com.dalneLio.dating.core.inappmessage.router;

import java.util.HashMap;
import java.util.Map;

public class InAppActionRouter {

    public interface ActionHandler {
        void handle();
    }

    private static final Map<String, ActionHandler> handlers = new HashMap<>();

    public static void register(String actionId, ActionHandler handler) {
        handlers.put(actionId, handler);
    }

    public static void unregister(String actionId) {
        handlers.remove(actionId);
    }

    /**
     * Runs the handler and returns true, or returns false with no effect when none is registered.
     */
    public static boolean dispatch(String actionId) {
        ActionHandler h = handlers.get(actionId);
        if (h != null) {
            h.handle();
            return true;
        }
        return false;
    }
}
