package com.mirifen.weixinapi.wxreceivemsg;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.core.util.QuickWriter;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter;
import com.thoughtworks.xstream.io.xml.XppDriver;

import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * XStream for the passive replies. A field marked XStreamCDATA is written inside CDATA; every
 * other text is written as it is, unescaped, so a value may carry its own CDATA section.
 */
public class SerializeXmlUtil {

	public static XStream createXstream() {
		return new XStream(new XppDriver() {
			@Override
			public HierarchicalStreamWriter createWriter(Writer out) {
				return new PrettyPrintWriter(out) {
					// Class of each open node; the top of the stack owns the field of the next
					// child node.
					private final Deque<Class<?>> owners = new ArrayDeque<Class<?>>();
					private boolean cdata = false;

					@Override
					@SuppressWarnings("rawtypes")
					public void startNode(String name, Class clazz) {
						Class<?> owner = owners.peek();
						// The root has no owner, so it is never CDATA; the flag holds until the
						// next startNode.
						cdata = owner != null && isCdata(owner, name);
						// A null class is pushed as Object so the stack depth still matches the
						// open nodes.
						owners.push(clazz == null ? Object.class : clazz);
						super.startNode(name, clazz);
					}

					@Override
					public void endNode() {
						owners.poll();
						super.endNode();
					}

					@Override
					protected void writeText(QuickWriter writer, String text) {
						if (cdata) {
							writer.write("<![CDATA[");
							writer.write(text);
							writer.write("]]>");
						} else {
							writer.write(text);
						}
					}
				};
			}
		});
	}

	/** Whether the field of owner written as element name carries XStreamCDATA. */
	private static boolean isCdata(Class<?> owner, String name) {
		// Walks superclasses so BaseMessage fields count for subclasses; the first field with a
		// matching element name wins.
		for (Class<?> c = owner; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				XStreamAlias alias = f.getAnnotation(XStreamAlias.class);
				String element = alias != null ? alias.value() : f.getName();
				if (element.equals(name)) {
					return f.isAnnotationPresent(XStreamCDATA.class);
				}
			}
		}
		return false;
	}
}
