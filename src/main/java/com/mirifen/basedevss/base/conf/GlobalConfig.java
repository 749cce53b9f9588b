package com.mirifen.basedevss.base.conf;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 全局配置.
 * loadArgs reads the file given by "-c", written as "file://path/mirifen.properties" (relative
 * paths are taken from the working directory) or as a plain path; later files are laid over earlier
 * ones. When nothing was loaded, get() loads mirifen.properties from the classpath.
 * Files are read as UTF-8 properties.
 */
public class GlobalConfig {

	private static final String DEFAULT_RESOURCE = "mirifen.properties";

	private static volatile Configuration config;

	public static Configuration get() {
		// The volatile field is read once into a local, so once loading is done, callers take no
		// lock.
		Configuration c = config;
		if (c == null) {
			synchronized (GlobalConfig.class) {
				if (config == null) {
					Configuration loaded = new Configuration();
					// The context class loader is tried first. When there is none, or it cannot
					// find the file, this class's own loader is used.
					InputStream in = Thread.currentThread().getContextClassLoader() == null ? null
							: Thread.currentThread().getContextClassLoader().getResourceAsStream(DEFAULT_RESOURCE);
					if (in == null)
						in = GlobalConfig.class.getClassLoader().getResourceAsStream(DEFAULT_RESOURCE);
					// With no file on the classpath, an empty Configuration is kept and is never
					// loaded again.
					if (in != null) {
						try {
							load(loaded, in);
						} catch (IOException e) {
							throw new IllegalStateException("cannot read classpath " + DEFAULT_RESOURCE, e);
						}
					}
					config = loaded;
				}
				c = config;
			}
		}
		return c;
	}

	public static synchronized void loadArgs(String[] args) {
		if (args == null)
			return;
		// Files are merged into any configuration already held, so a key in a later "-c" file
		// replaces the same key from an earlier one.
		Configuration loaded = config == null ? new Configuration() : config;
		// The bound is length - 1, so a trailing "-c" with no path after it is ignored.
		for (int i = 0; i < args.length - 1; i++) {
			if (!"-c".equals(args[i]))
				continue;
			// Pre-incrementing consumes the path, so it is not checked as an option.
			String path = args[++i];
			if (path.startsWith("file://"))
				path = path.substring("file://".length());
			else if (path.startsWith("file:"))
				path = path.substring("file:".length());
			try (InputStream in = new FileInputStream(path)) {
				load(loaded, in);
			} catch (IOException e) {
				// When a configuration was already held, the files read before the failing one
				// stay merged into it.
				throw new IllegalStateException("cannot read configuration " + path, e);
			}
		}
		config = loaded;
	}

	private static void load(Configuration target, InputStream in) throws IOException {
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			Properties p = new Properties();
			p.load(reader);
			for (String name : p.stringPropertyNames())
				target.put(name, p.getProperty(name));
		}
	}
}
