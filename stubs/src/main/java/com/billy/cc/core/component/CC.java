// Stand-in for the CC component bus (not served): an in-process registry of IComponent by name.
// Components register by hand at application start. call() runs the component's onCall on the calling
// thread and waits for its result (the first one sent wins; an exception in onCall gives an error result);
// callAsync() does the same on a worker thread.
package com.billy.cc.core.component;

import android.app.ActivityThread;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class CC {
    private static final Map<String, IComponent> COMPONENTS = new ConcurrentHashMap<>();
    private static final Map<String, CC> CALLS = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong();

    private final String componentName;
    private final String actionName;
    private final Map<String, Object> params;
    private final String callId = "cc-" + IDS.incrementAndGet();
    private CCResult result;

    private CC(Builder builder) {
        componentName = builder.componentName;
        actionName = builder.actionName;
        params = builder.params;
    }

    public static void registerComponent(IComponent component) {
        COMPONENTS.put(component.getName(), component);
    }

    public static Builder obtainBuilder(String componentName) {
        return new Builder(componentName);
    }

    public static void sendCCResult(String callId, CCResult result) {
        CC cc = CALLS.get(callId);
        if (cc != null) {
            cc.finish(result);
        }
    }

    private synchronized void finish(CCResult r) {
        if (result == null) {
            result = r;
            notifyAll();
        }
    }

    public CCResult call() {
        IComponent component = COMPONENTS.get(componentName);
        if (component == null) {
            return CCResult.error("no component named " + componentName);
        }
        CALLS.put(callId, this);
        try {
            if (!component.onCall(this)) {
                finish(CCResult.error("component sent no result"));
            }
            synchronized (this) {
                while (result == null) {
                    wait();
                }
            }
        } catch (InterruptedException | RuntimeException e) {
            // a component's exception ends its call with an error result, as for an unknown component
            finish(CCResult.error(e.toString()));
        } finally {
            CALLS.remove(callId);
        }
        return result;
    }

    public void callAsync() {
        new Thread(this::call, "CC-" + componentName).start();
    }

    public Context getContext() {
        return ActivityThread.currentApplication();
    }

    public String getActionName() {
        return actionName;
    }

    public String getCallId() {
        return callId;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    @SuppressWarnings("unchecked")
    public <T> T getParamItem(String key) {
        return (T) params.get(key);
    }

    public static class Builder {
        private final String componentName;
        private String actionName;
        private final Map<String, Object> params = new HashMap<>();

        private Builder(String componentName) {
            this.componentName = componentName;
        }

        public Builder setActionName(String actionName) {
            this.actionName = actionName;
            return this;
        }

        public Builder addParam(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public CC build() {
            return new CC(this);
        }
    }
}
