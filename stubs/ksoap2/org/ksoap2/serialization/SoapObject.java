/*
 * Replacement of the ksoap2 library (no registry serves it): only the members that
 * com.obdarex.net.Downloader.uploadFile calls. Own code, written from that caller.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** The call to send: a method in a namespace with its named arguments, in order. */
public class SoapObject {
	final String namespace;
	final String name;
	final List<String> names = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}
}
