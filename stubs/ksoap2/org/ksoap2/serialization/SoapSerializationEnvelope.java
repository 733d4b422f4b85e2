/*
 * Replacement of the ksoap2 library (no registry serves it): only the members that
 * com.obdarex.net.Downloader.uploadFile calls. Own code, written from that caller.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/** Writes the request in SOAP 1.0 encoding and holds the answer's single return value. */
public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The text of the answer's return element; a SOAP fault is thrown. */
	public Object getResponse() throws Exception {
		if (bodyIn instanceof Exception)
			throw (Exception) bodyIn;
		return bodyIn;
	}

	public String toXml() {
		SoapObject call = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder();
		sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
				.append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">")
				.append("<v:Header /><v:Body>")
				.append("<n0:").append(call.name).append(" id=\"o0\" c:root=\"1\" xmlns:n0=\"")
				.append(call.namespace).append("\">");
		for (int i = 0; i < call.names.size(); i++) {
			String name = call.names.get(i);
			Object value = call.values.get(i);
			if (value == null) {
				sb.append('<').append(name).append(" i:null=\"true\" />");
			} else {
				sb.append('<').append(name).append(" i:type=\"d:string\">")
						.append(escape(value.toString())).append("</").append(name).append('>');
			}
		}
		sb.append("</n0:").append(call.name).append("></v:Body></v:Envelope>");
		return sb.toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
