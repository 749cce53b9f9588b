package com.mirifen.repertory.channel.utils;

import com.beltabex.global.base.web.rpc.RpcServer;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.annotation.Resource;
import javax.servlet.http.HttpServlet;

import org.springframework.stereotype.Component;
import org.springframework.stereotype.Controller;
import org.springframework.stereotype.Repository;
import org.springframework.stereotype.Service;

/**
 * 包扫描: finds the classes marked @Controller/@Service/@Component/@Repository under the given
 * packages, creates each once, fills their @Resource fields by type (an interface gets its one
 * implementation, or the one named by Resource.type) and keeps the servlets among them for the start.
 * The spring annotations are only markers here; no spring container runs.
 * Start: {@code PackageScanner.scan("com.beltabex", "com.mirifen")} (the quartz JobLogs and some
 * servlets with @Resource fields live under com.mirifen); afterwards peek() returns it.
 */
public class PackageScanner {
    /** Packages scanned when scan() is called without any. */
    public static final String[] DEFAULT_PACKAGES = {"com.beltabex", "com.mirifen"};

    /**
     * Any one of these marks a class. Order does not matter.
     */
    @SuppressWarnings("unchecked")
    private static final Class<? extends Annotation>[] MARKERS = new Class[]{
            Controller.class, Service.class, Component.class, Repository.class};

    /**
     * volatile because peek reads it without the lock.
     */
    private static volatile PackageScanner current;

    private final String[] packages;
    private final Map<Class<?>, Object> beans = new LinkedHashMap<>();
    private final List<Class<?>> failed = new ArrayList<>();

    private PackageScanner(String[] packages) {
        this.packages = packages;
    }

    /** The scanner of the last scan(); the first call scans DEFAULT_PACKAGES. */
    public static PackageScanner peek() {
        if (current == null) {
            scan();
        }
        return current;
    }

    /**
     * Scans the packages (DEFAULT_PACKAGES when none), creates and wires their beans and makes the
     * result the one peek() returns.
     */
    public static synchronized PackageScanner scan(String... packages) {
        if (packages == null || packages.length == 0) {
            packages = DEFAULT_PACKAGES;
        }
        PackageScanner scanner = new PackageScanner(packages);
        // Set before load, so a constructor that calls peek during loading gets this scanner
        // instead of starting another scan.
        current = scanner;
        scanner.load();
        // the @RpcResource fields are bound now too, so the services work before serverStartAfter
        RpcServer rpcServer = scanner.get(RpcServer.class);
        if (rpcServer != null) {
            try {
                // A failed start is only printed. The scan still returns.
                rpcServer.start();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return scanner;
    }

    private synchronized void load() {
        // Registered first, so @Resource PackageScanner fields receive this instance and it is
        // never created again.
        beans.put(PackageScanner.class, this);
        // Classes found under two listed packages count once. Scan order becomes creation order,
        // which decides resolve's first match.
        Set<Class<?>> classes = new LinkedHashSet<>();
        for (String p : packages) {
            classes.addAll(findClasses(p));
        }
        List<Object> created = new ArrayList<>();
        for (Class<?> c : classes) {
            if (!isMarked(c) || !isConcrete(c) || beans.containsKey(c)) continue;
            Object o = create(c);
            if (o != null) created.add(o);
        }
        // Every bean is created before any is filled. This lets fields point to beans in any
        // order, including cycles. One failed fill does not stop the rest.
        for (Object o : created) {
            try {
                inject(o);
            } catch (Throwable e) {
                System.err.println("PackageScanner: cannot fill " + o.getClass().getName() + ": " + e);
            }
        }
    }

    private Object create(Class<?> c) {
        try {
            // Needs a no-argument constructor of any visibility. Other classes go to failed and
            // are never beans.
            Constructor<?> con = c.getDeclaredConstructor();
            con.setAccessible(true);
            Object o = con.newInstance();
            // Stored before it is filled, so a cycle ends at the exact lookup in resolve.
            beans.put(c, o);
            return o;
        } catch (Throwable e) {
            failed.add(c);
            System.err.println("PackageScanner: cannot create " + c.getName() + ": " + e);
            return null;
        }
    }

    /** Fills the @Resource fields of the object (its class and superclasses) from the beans. */
    private void inject(Object o) {
        Class<?> c = o.getClass();
        while (c != null && c != Object.class) {
            for (Field f : c.getDeclaredFields()) {
                Resource r = f.getAnnotation(Resource.class);
                // Static fields are left alone.
                if (r == null || Modifier.isStatic(f.getModifiers())) continue;
                // Resource.type chooses the lookup type. The field must still accept the bean, or
                // it keeps its value and a message is printed.
                Class<?> type = r.type() != Object.class ? r.type() : f.getType();
                Object value = resolve(type);
                if (value == null || !f.getType().isInstance(value)) {
                    System.err.println("PackageScanner: no bean for " + c.getName() + "." + f.getName() + " (" + type.getName() + ")");
                    continue;
                }
                try {
                    f.setAccessible(true);
                    f.set(o, value);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            c = c.getSuperclass();
        }
    }

    /** The bean of exactly this class, else the one implementation, else the one named TypeImpl, else the first. */
    private synchronized Object resolve(Class<?> type) {
        // A bean keyed by exactly this class wins over subclasses and implementations.
        Object exact = beans.get(type);
        if (exact != null) return exact;
        List<Object> found = new ArrayList<>();
        for (Object o : beans.values()) {
            if (type.isInstance(o)) found.add(o);
        }
        if (found.isEmpty()) {
            // a concrete class of the scanned packages that carries no marker is created on demand
            if (isConcrete(type) && inPackages(type)) {
                Object o = create(type);
                if (o != null) inject(o);
                return o;
            }
            return null;
        }
        // Several matches: for UserService, UserServiceImpl is chosen. Otherwise the earliest
        // created.
        if (found.size() > 1) {
            for (Object o : found) {
                if (o.getClass().getSimpleName().equals(type.getSimpleName() + "Impl")) return o;
            }
        }
        return found.get(0);
    }

    /** The one bean of this class (or its implementation for an interface). */
    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> t) {
        if (t == null) return null;
        return (T) resolve(t);
    }

    /** Every bean that is an instance of t. */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findType(Class<T> t) {
        List<T> list = new ArrayList<>();
        for (Object o : beans.values()) {
            if (t.isInstance(o)) list.add((T) o);
        }
        return list;
    }

    /** Every bean whose class implements or extends t (t itself left out). */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findImpl(Class<T> t) {
        List<T> list = new ArrayList<>();
        for (Object o : beans.values()) {
            // A bean of exactly class t is left out.
            if (t.isInstance(o) && o.getClass() != t) list.add((T) o);
        }
        return list;
    }

    /** A new object (not kept) built with the constructor that takes these params, its @Resource fields filled. */
    @SuppressWarnings("unchecked")
    public <T> T newInstances(Class<T> t, List<?> params) throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, InstantiationException, MalformedURLException {
        // The first declared constructor whose parameters accept the arguments by position is
        // used. null fits any non-primitive parameter, and primitives are checked through their
        // wrapper. getDeclaredConstructors has no fixed order, so when two overloads both fit,
        // either may be used.
        Object[] args = params == null ? new Object[0] : params.toArray();
        Constructor<?> match = null;
        for (Constructor<?> con : t.getDeclaredConstructors()) {
            Class<?>[] types = con.getParameterTypes();
            if (types.length != args.length) continue;
            boolean ok = true;
            for (int i = 0; i < types.length && ok; i++) {
                ok = args[i] == null ? !types[i].isPrimitive() : wrap(types[i]).isInstance(args[i]);
            }
            if (ok) {
                match = con;
                break;
            }
        }
        if (match == null) {
            throw new NoSuchMethodException(t.getName() + " constructor for " + Arrays.toString(args));
        }
        match.setAccessible(true);
        // Not added to beans. Each call gives a new object.
        T o = (T) match.newInstance(args);
        inject(o);
        return o;
    }

    /** The servlets among the beans, for the start to register. */
    public synchronized List<HttpServlet> getServlets() {
        return findType(HttpServlet.class);
    }

    /** Every bean, in the order created. */
    public synchronized List<Object> getBeans() {
        // A copy, so callers cannot change the beans.
        return new ArrayList<>(beans.values());
    }

    @Override
    public synchronized String toString() {
        return "PackageScanner{packages=" + Arrays.toString(packages) + ", beans=" + beans.size()
                + ", servlets=" + getServlets().size() + ", failed=" + failed + "}";
    }

    /**
     * Only the eight primitives reach here as parameter types, so the last case is char.
     */
    private static Class<?> wrap(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == boolean.class) return Boolean.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        return Character.class;
    }

    private boolean inPackages(Class<?> c) {
        for (String p : packages) {
            // The trailing dot keeps "com.mirifen" from matching a package such as "com.mirifenx".
            if (c.getName().startsWith(p + ".")) return true;
        }
        return false;
    }

    private static boolean isMarked(Class<?> c) {
        for (Class<? extends Annotation> a : MARKERS) {
            if (c.isAnnotationPresent(a)) return true;
        }
        return false;
    }

    private static boolean isConcrete(Class<?> c) {
        int m = c.getModifiers();
        // Non-static nested classes are excluded, since they need an outer instance and have no
        // plain no-argument constructor.
        return !c.isInterface() && !c.isAnnotation() && !c.isEnum() && !Modifier.isAbstract(m)
                && (c.getEnclosingClass() == null || Modifier.isStatic(m));
    }

    /** Every loadable class under the package, from class folders and jars of the class path. */
    private static List<Class<?>> findClasses(String pkg) {
        List<String> names = new ArrayList<>();
        String path = pkg.replace('.', '/');
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // The context loader sees the web application's classes. The own loader is the fallback
        // when none is set.
        if (loader == null) loader = PackageScanner.class.getClassLoader();
        try {
            Enumeration<URL> urls = loader.getResources(path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    // Decoded so folders whose names hold spaces or other escaped characters are
                    // found.
                    walk(new File(URLDecoder.decode(url.getFile(), "UTF-8")), pkg, names);
                } else if ("jar".equals(url.getProtocol())) {
                    URLConnection con = url.openConnection();
                    // No caching: the jar opened here is closed by the try block without closing a
                    // jar shared with other readers.
                    con.setUseCaches(false);
                    try (JarFile jar = ((JarURLConnection) con).getJarFile()) {
                        Enumeration<JarEntry> entries = jar.entries();
                        while (entries.hasMoreElements()) {
                            String n = entries.nextElement().getName();
                            // Takes the package and its sub-packages. The 6 removed characters are
                            // ".class".
                            if (n.startsWith(path + "/") && n.endsWith(".class")) {
                                names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<Class<?>> classes = new ArrayList<>();
        // A class present in both a folder and a jar is loaded once.
        for (String n : new LinkedHashSet<>(names)) {
            // Nested classes are never scanned. resolve can still create a static nested one on
            // demand.
            if (n.contains("$")) {
                continue;
            }
            try {
                // false leaves static initializers for later, when a class is first created.
                classes.add(Class.forName(n, false, loader));
            } catch (Throwable e) {
                System.err.println("PackageScanner: cannot load " + n + ": " + e);
            }
        }
        return classes;
    }

    private static void walk(File dir, String pkg, List<String> names) {
        File[] files = dir.listFiles();
        // listFiles gives null for a non-folder or a read error.
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                // The sub-package name follows the folder path.
                walk(f, pkg + "." + f.getName(), names);
            } else if (f.getName().endsWith(".class")) {
                names.add(pkg + "." + f.getName().substring(0, f.getName().length() - 6));
            }
        }
    }
}
