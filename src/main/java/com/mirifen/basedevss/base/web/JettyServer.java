package com.mirifen.basedevss.base.web;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sfs.local.LocalSFS;
import com.mirifen.basedevss.base.util.ClassUtils2;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.servlet.ServletMapping;

/**
 * The program's main. Settings:
 * server.port (8080); server.lifeCycle: a LifeCycle class, before() runs before the server starts,
 * after() when it stops; server.servlets: comma separated servlet classes, each WebMethodServlet is
 * mapped at "/&lt;first path segment&gt;/*" of its @WebMethod values and at each exact path ("Class=/path/*"
 * maps a servlet at the given paths, separated by spaces); server.servletFactory: "Class#method" that
 * gives the servlet of a class (static, or on the class's static get()), else each servlet is a new instance; each servlet
 * is initialised when the server starts; server.static: comma separated "/path=setting" entries, each serving the files of
 * the folder the setting names (a folder, or a LocalSFS spec whose directory is meant) at /path/* ("/=setting" serves the
 * paths no servlet takes); server.startAfter: comma separated entries run once the server
 * is up: "Class" (a Runnable) or "Class#method" (a static method, or an instance method on the
 * object given by the class's static get(), else on a new instance).
 */
public class JettyServer {

	/**
	 * Set by server.lifeCycle; before() runs before any servlet is built, after() from stop().
	 */
	public interface LifeCycle {
		void before() throws Exception;

		void after() throws Exception;
	}

	private static final Logger L = Logger.getLogger(JettyServer.class);

	private static Server server;
	private static LifeCycle lifeCycle;

	public static void main(String[] args) throws Exception {
		Server s = start(args);
		// The hook calls stop(), so the server stops and lifeCycle.after() runs when the JVM
		// exits.
		Runtime.getRuntime().addShutdownHook(new Thread(JettyServer::stop));
		s.join();
	}

	/**
	 * Synchronized with stop() so the static server and lifeCycle fields are not set and cleared
	 * at the same time.
	 */
	public static synchronized Server start(String[] args) throws Exception {
		GlobalConfig.get(); // the classpath settings first, the files given by args laid over them
		GlobalConfig.loadArgs(args);
		Configuration conf = GlobalConfig.get();
		String lc = conf.getString("server.lifeCycle", "").trim();
		if (!lc.isEmpty()) {
			// Built with its no-argument constructor; an exception from before() ends start()
			// before the port is bound.
			lifeCycle = (LifeCycle) Class.forName(lc).newInstance();
			lifeCycle.before();
		}
		Server s = new Server((int) conf.getInt("server.port", 8080));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		for (String entry : list(conf.getString("server.servlets", ""))) {
			// Split at the first '=' only; without '=' the servlet's paths come from its
			// @WebMethod values.
			String[] parts = entry.split("=", 2);
			Servlet servlet = (Servlet) instance(conf.getString("server.servletFactory", ""), Class.forName(parts[0].trim()));
			Set<String> paths = new LinkedHashSet<String>();
			if (parts.length > 1) {
				for (String path : parts[1].trim().split("\\s+"))
					paths.add(path);
			} else if (servlet instanceof WebMethodServlet) {
				for (String api : ((WebMethodServlet) servlet).getInvokerApi()) {
					int i = api.indexOf('/');
					if (i > 0)
						paths.add("/" + api.substring(0, i) + "/*");
					paths.add("/" + api);
				}
			}
			// A servlet with no paths is logged and not registered.
			if (paths.isEmpty()) {
				L.info(null, "no path for servlet " + entry);
				continue;
			}
			// The entry text is the servlet name the mapping refers to; list() drops duplicate
			// entries, so names don't repeat.
			ServletHolder holder = new ServletHolder(entry, servlet);
			context.getServletHandler().addServlet(holder);
			ServletMapping mapping = new ServletMapping();
			mapping.setServletName(entry);
			mapping.setPathSpecs(paths.toArray(new String[0]));
			context.getServletHandler().addServletMapping(mapping);
		}
		for (String entry : list(conf.getString("server.static", ""))) {
			String[] parts = entry.split("=", 2);
			// The right side is a setting name, not a folder: its value is the directory, or a
			// LocalSFS spec when it contains '('.
			String dir = conf.getString(parts[1].trim(), "").trim();
			if (dir.contains("("))
				dir = ((LocalSFS) ClassUtils2.newInstance(dir)).directory;
			File folder = new File(dir).getAbsoluteFile();
			// Created when missing so the DefaultServlet has a folder to serve from.
			folder.mkdirs();
			String path = parts[0].trim().replaceFirst("/+$", "");
			ServletHolder holder = new ServletHolder("static" + (path.isEmpty() ? "/" : path), DefaultServlet.class);
			holder.setInitParameter("resourceBase", folder.getPath());
			holder.setInitParameter("dirAllowed", "false");
			// pathInfoOnly drops the mapped prefix, so /img/a.png reads a.png in the folder; the
			// root mapping uses the whole path.
			holder.setInitParameter("pathInfoOnly", String.valueOf(!path.isEmpty()));
			context.addServlet(holder, path.isEmpty() ? "/" : path + "/*");
		}
		s.setHandler(context);
		s.start();
		// Recorded only after start() succeeded.
		server = s;
		L.info(null, "server started on port " + conf.getInt("server.port", 8080));
		// Run in listed order once the server is up; an exception here leaves start() with the
		// server still running.
		for (String entry : list(conf.getString("server.startAfter", "")))
			runAfter(entry);
		return s;
	}

	public static synchronized void stop() {
		try {
			if (server != null)
				server.stop();
		} catch (Exception e) {
			L.error(null, e, "stopping the server");
		}
		// Cleared even when stopping failed, and after() still runs.
		server = null;
		try {
			if (lifeCycle != null)
				lifeCycle.after();
		} catch (Exception e) {
			L.error(null, e, "server life cycle after()");
		}
		lifeCycle = null;
	}

	/** The servlet of the class: from the factory "Class#method" (given the class) when set, else a new instance. */
	private static Object instance(String factory, Class<?> c) throws Exception {
		// Without a factory the servlet class needs a public no-argument constructor.
		if (factory.trim().isEmpty())
			return c.newInstance();
		String[] parts = factory.trim().split("#", 2);
		Class<?> f = Class.forName(parts[0]);
		Method m = f.getMethod(parts[1], Class.class);
		// A non-static factory method is called on the object from f's static get(); its one
		// argument is the servlet class.
		return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : f.getMethod("get").invoke(null), c);
	}

	private static void runAfter(String entry) throws Exception {
		String[] parts = entry.split("#", 2);
		Class<?> c = Class.forName(parts[0].trim());
		// A bare class must be a Runnable with a no-argument constructor.
		if (parts.length == 1) {
			((Runnable) c.newInstance()).run();
			return;
		}
		Method m = c.getMethod(parts[1].trim());
		Object target = null;
		if (!Modifier.isStatic(m.getModifiers())) {
			try {
				target = c.getMethod("get").invoke(null);
			} catch (NoSuchMethodException e) {
				// A class with no public get() gets a new instance instead.
				target = c.newInstance();
			}
		}
		m.invoke(target);
	}

	/**
	 * Comma separated; entries trimmed, blanks and duplicates dropped, order kept.
	 */
	private static Set<String> list(String s) {
		Set<String> set = new LinkedHashSet<String>();
		for (String v : s.split(","))
			if (!v.trim().isEmpty())
				set.add(v.trim());
		return set;
	}
}
