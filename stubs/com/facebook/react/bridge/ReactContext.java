// Stand-in for the React Native engine (com.facebook.react): not served for the JVM; holds only what this app calls.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine's context. No JavaScript runs, so a JavaScript module got from here accepts every
 * call and does nothing with it.
 */
public class ReactContext extends ContextWrapper {

    private final Map<Class<?>, Object> jsModules = new HashMap<>();
    private final Map<Class<?>, NativeModule> nativeModules = new HashMap<>();

    public ReactContext(Context base) {
        super(base);
    }

    public synchronized <T> T getJSModule(Class<T> jsInterface) {
        Object module = jsModules.get(jsInterface);
        if (module == null) {
            if (!jsInterface.isInterface()) {
                throw new IllegalArgumentException(jsInterface.getName() + " is not an interface");
            }
            module = Proxy.newProxyInstance(jsInterface.getClassLoader(),
                    new Class<?>[]{jsInterface}, new NoJavaScript(jsInterface));
            jsModules.put(jsInterface, module);
        }
        return jsInterface.cast(module);
    }

    /**
     * Stand-in's own: the instance manager hands in the modules its packages made (the engine
     * does this through its catalyst instance).
     */
    public synchronized void addNativeModules(List<NativeModule> modules) {
        for (NativeModule module : modules) {
            nativeModules.put(module.getClass(), module);
        }
    }

    /** The native module of that class a package made for this context; null if none did. */
    public synchronized <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        return nativeModuleInterface.cast(nativeModules.get(nativeModuleInterface));
    }

    /** Answers Object's own methods and drops every call meant for JavaScript. */
    private static final class NoJavaScript implements InvocationHandler {
        private final Class<?> jsInterface;

        NoJavaScript(Class<?> jsInterface) {
            this.jsInterface = jsInterface;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
                case "equals":
                    if (args != null && args.length == 1 && method.getParameterTypes()[0] == Object.class) {
                        return proxy == args[0];
                    }
                    break;
                case "hashCode":
                    if (args == null || args.length == 0) {
                        return System.identityHashCode(proxy);
                    }
                    break;
                case "toString":
                    if (args == null || args.length == 0) {
                        return "JavaScript module " + jsInterface.getName() + " (no engine)";
                    }
                    break;
                default:
                    break;
            }
            Class<?> type = method.getReturnType();
            if (!type.isPrimitive() || type == void.class) {
                return null;
            }
            if (type == boolean.class) {
                return false;
            }
            if (type == char.class) {
                return '\0';
            }
            if (type == long.class) {
                return 0L;
            }
            if (type == float.class) {
                return 0f;
            }
            if (type == double.class) {
                return 0d;
            }
            if (type == byte.class) {
                return (byte) 0;
            }
            if (type == short.class) {
                return (short) 0;
            }
            return 0;
        }
    }
}
