/*
 * Replacement of the ksoap2 library (no registry serves it): only the members that
 * com.obdarex.net.Downloader.uploadFile calls. Own code, written from that caller.
 */
package org.ksoap2;

/** A SOAP envelope: its version and the body object to send. */
public class SoapEnvelope {
	public static final int VER10 = 100;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String XSI = "http://www.w3.org/1999/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/1999/XMLSchema";

	public final int version;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
