/*
 * Stand-in for the XML message layer of the app's servers (part of the stand-in servers, see
 * StubServer): reads the request documents the app posts (declared GBK, though the app writes
 * them with String.getBytes(), i.e. the platform charset) and writes GBK reply documents with no
 * whitespace between elements, since some of the app's parsers count every child node.
 */
package stubserver;

import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;

final class XmlMessage {

	static final Charset GBK = Charset.forName("GBK");

	private XmlMessage() {
	}

	/**
	 * Text of the body: UTF-8 when it is valid UTF-8, else GBK as the declaration says. Bytes
	 * that are GBK Chinese are almost never valid UTF-8, so the two are told apart reliably.
	 */
	static String decode(byte[] body) {
		try {
			return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(body)).toString();
		} catch (CharacterCodingException e) {
			return new String(body, GBK);
		}
	}

	/** Root element of the posted document, or null when the body is not well-formed XML. */
	static Element parse(byte[] body) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return f.newDocumentBuilder().parse(new InputSource(new StringReader(decode(body)))).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}

	/** Trimmed text of the first element named tag anywhere below root, or "" when absent. */
	static String text(Element root, String tag) {
		if (root == null) {
			return "";
		}
		NodeList list = root.getElementsByTagName(tag);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
	}

	/** Text of the direct child named tag of e, or "". */
	static String child(Element e, String tag) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(tag)) {
				return n.getTextContent().trim();
			}
		}
		return "";
	}

	/** Elements named tag below root. */
	static NodeList all(Element root, String tag) {
		return root.getElementsByTagName(tag);
	}

	/** Builder of one reply document. */
	static final class Out {
		private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"GBK\"?>");

		Out open(String tag) {
			sb.append('<').append(tag).append('>');
			return this;
		}

		Out open(String tag, String attr, String value) {
			sb.append('<').append(tag).append(' ').append(attr).append("=\"").append(escape(value)).append("\">");
			return this;
		}

		Out close(String tag) {
			sb.append("</").append(tag).append('>');
			return this;
		}

		Out el(String tag, Object text) {
			String s = text == null ? "" : text.toString();
			if (s.length() == 0) {
				sb.append('<').append(tag).append("/>");
			} else {
				sb.append('<').append(tag).append('>').append(escape(s)).append("</").append(tag).append('>');
			}
			return this;
		}

		byte[] bytes() {
			return sb.toString().getBytes(GBK);
		}

		@Override
		public String toString() {
			return sb.toString();
		}
	}

	static String escape(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}

	static void send(HttpExchange exchange, Out out) throws IOException {
		StubServer.reply(exchange, 200, "text/xml; charset=GBK", out.bytes());
	}
}
