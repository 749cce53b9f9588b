/*
 * Builds a path-to-object map from the beans a PackageScanner yields, then fills each bean's
 * @RpcResource fields with the object found under the annotation's path. All publishing finishes
 * before any binding, so every path is known when fields are filled. Paths are taken first come,
 * first served, so the scan order and the order of the two publish loops decide which bean owns a
 * shared path.
 */
package com.beltabex.global.base.web.rpc;

import com.mirifen.repertory.channel.utils.Global;
import com.mirifen.repertory.channel.utils.PackageScanner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * RPC 服务: publishes the scanned services by path and fills every @RpcResource field with the
 * service published under its path. The modules run in one server, so a call goes straight to the
 * published object.
 */
@Component
public class RpcServer {

    private final Map<String, Object> services = new LinkedHashMap<>();
    /**
     * Set only after a full run. The early return for a missing scanner leaves it false, so a
     * later start() tries again.
     */
    private boolean started = false;

    public synchronized void start() {
        if (started) {
            return;
        }
        PackageScanner scanner = Global.get().getPackageScanner();
        if (scanner == null) {
            return;
        }
        List<Object> beans = scanner.getBeans();
        // RpcService subclasses first, so their names win over any other bean of the same name
        for (Object bean : beans) {
            if (bean instanceof RpcService) {
                publish(bean);
            }
        }
        // Other beans can only fill the paths that no RpcService took.
        for (Object bean : beans) {
            if (!(bean instanceof RpcService)) {
                publish(bean);
            }
        }
        for (Object bean : beans) {
            // Throwable is caught for each bean, so one bean's failed binding still leaves the
            // rest bound.
            try {
                bind(bean);
            } catch (Throwable e) {
                System.err.println("RpcServer: cannot bind " + bean.getClass().getName() + ": " + e);
            }
        }
        started = true;
    }

    /** The published services by path. */
    public synchronized Map<String, Object> getServices() {
        // A read-only view over the live map rather than a copy, so later puts show through it.
        return Collections.unmodifiableMap(services);
    }

    private void publish(Object bean) {
        List<String> names = new ArrayList<>();
        names.add(path(bean.getClass().getSimpleName()));
        // Walks the class chain up to Object and adds only the interfaces each class names
        // directly. Interfaces extended by those interfaces add no path.
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                names.add(path(i.getSimpleName()));
            }
        }
        for (String name : names) {
            if (!services.containsKey(name)) {
                services.put(name, bean);
            }
        }
    }

    private void bind(Object bean) {
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                RpcResource r = f.getAnnotation(RpcResource.class);
                if (r == null || Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                // Falls back to Global's instance for the field type when the path is unpublished
                // or holds an object of another type.
                Object service = services.get(r.value());
                if (service == null || !f.getType().isInstance(service)) {
                    service = Global.get().getInstance(f.getType());
                }
                if (service == null) {
                    System.err.println("RpcServer: no service " + r.value() + " for " + c.getName() + "." + f.getName());
                    continue;
                }
                try {
                    f.setAccessible(true);
                    f.set(bean, service);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String path(String simpleName) {
        // An anonymous class has an empty simple name, so all such beans share "/" and the first
        // one published keeps it.
        if (simpleName.isEmpty()) {
            return "/";
        }
        // Lower-cases only the first letter: "StorageRpcService" becomes "/storageRpcService" and
        // "URLService" becomes "/uRLService".
        return "/" + Character.toLowerCase(simpleName.charAt(0)) + simpleName.substring(1);
    }
}
