/*
 * Percent-encodes and decodes URL text, resolves a relative path against a base address, and
 * escapes text for XML. Encoding first turns the string into bytes in the chosen charset (UTF-8
 * when null) and then escapes each byte. Decoding collects bytes in one buffer and decodes them in
 * a single step at the end. Resolution parses both addresses with Uri and joins their path
 * segments.
 */
package Prilaren.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class HttpUtility{
 	public static final String DEFAULT_ENCODING = "UTF-8";

 	public static String UrlEncode(String s, String encoding) throws UnsupportedEncodingException,IOException{
 		// Returns the same string when every character is already in the pass-through set, which
 		// skips the byte conversion.
 		if(!needEncode(s)){
 			return s;
 		}
 	    if (encoding == null) encoding = DEFAULT_ENCODING;
 	    return UrlEncode(toByte(s, encoding));
 	}
 	public static String UrlEncode(String s) throws UnsupportedEncodingException,IOException{
 		return UrlEncode(s, null);
 	}

 	/**
 	 * Encodes the whole string in one writer pass; the flush is needed before toByteArray because
 	 * the writer may still hold buffered characters.
 	 */
 	private static byte[] toByte (String s, String encoding) throws IOException, UnsupportedEncodingException {
 	    ByteArrayOutputStream b = new ByteArrayOutputStream();
 	    try {
 	            OutputStreamWriter writer = new OutputStreamWriter(b, encoding);
 	            try	{
 	                    writer.write(s);
 	                    writer.flush();
 	                    return b.toByteArray();
 	            }
 	            finally
 	            {
 		            writer.close();
 	            }
 	    }
 	    finally
 	    {
 	            b.close();
 	    }
 	 }

 	private static String UrlEncode(byte[] b){
 	    StringBuffer s = new StringBuffer();
 	    for (int i = 0; i < b.length; i++){
 	            // Masking with 255 turns a signed byte into 0..255, so each UTF-8 byte of a
 	            // non-ASCII character lies above 'z' and gets escaped; "é" becomes bytes C3 A9 and
 	            // is written as "%c3%a9".
 	            char c = (char) (b[i] & 255);
 	            if (needEncode(c) == false){
 	                s.append(c);
 	            }
 	            else if (c == ' '){
 	                s.append('+');
 	            }
 	            else{
 	                s.append('%');
 	                // Writes the high nibble, then the low nibble, as lowercase hex; c is at most
 	                // 255, so both indexes stay within 0..15.
 	                s.append(_hex.charAt(c >> 4));
 	                s.append(_hex.charAt(c & 15));
 	            }
 	    }
 	    return s.toString();
 	}

 	private static boolean needEncode(String s){
 	    int len = s.length();
 	    for (int i = 0; i < len; i++){
 	            if (needEncode(s.charAt(i)))
 	                    return true;
 	    }
 	    return false;
 	}
 	// letters, digits and ! ' ( ) * - . _ are passed through unencoded
 	private static boolean needEncode(char c){
		if (c < '0') {
			return !( c == '!' || ( c >= '\'' && c <= '*' ) || c == '-' || c == '.');
		} else if ( c < 'A' && c > '9' ){
			return true;
		} else if ( c < 'a' && c > 'Z'){
			return c != '_';
		} else if ( c > 'z'){
			return true;
		} else {
			return false;
		}
	}

 	static final String _hex = "0123456789abcdef";

	public static String ResolveUri(String baseUri , String uri){
		if (uri.indexOf("://")<0){
			Uri u  = new Uri(uri);
			Uri b = new Uri(baseUri);

			int base_index = b.Fragment.length; 
			// A last base segment containing a dot is taken as a file name and dropped, so the
			// relative path lands in that file's directory.
			if(b.Fragment.length>0 && b.Fragment[b.Fragment.length-1].indexOf('.')>=0){
				base_index--;
			}

			int relative_index = 0;
			// A relative path starting with '/' has an empty first segment, so no base segments
			// are kept, only the host part plus the new path.
			if (u.Fragment.length>0 && 
				u.Fragment[0].length()==0){
				base_index = 0;
				relative_index = 1;
			}else{
				// Each leading ".." drops one more base segment and "." is skipped; if base_index
				// falls below zero, the loop below appends no base segments.
				for(;relative_index<u.Fragment.length;relative_index++){
					if (0 == u.Fragment[relative_index].compareTo("..")){
						base_index--;
					}else if (0!=u.Fragment[relative_index].compareTo(".")){
						break;
					}
				}
			}
			StringBuffer buffer = new StringBuffer();
			// Only the base host part and segments are reused; the base query is never carried
			// over, only the relative one.
			buffer.append(b.HostPart);
			for(int i=0;i<base_index;i++){
				buffer.append('/');
				buffer.append(b.Fragment[i]);
			}
			for(int i=relative_index;i<u.Fragment.length;i++){
				buffer.append('/');
				buffer.append(u.Fragment[i]);
			}

			if (u.Query.length()>0){
				buffer.append('?');
				buffer.append(u.Query);
			}

			uri= buffer.toString();
		}
		return uri;
	}
	
 	static public String UrlDecode(String s) throws IOException{
 	    return UrlDecode(s, null);
 	}
	
 	static public String UrlDecode(String s, String encoding) throws IOException {
 	    if (s == null) return null;
 	    // Returns the input unchanged when neither escape marker is present.
 	    if (s.indexOf('%') == -1 && s.indexOf('+') == -1) return s;
		 if (encoding == null) encoding = DEFAULT_ENCODING;
 	    int len = s.length();
 	    ByteArrayOutputStream b = new ByteArrayOutputStream();
 	    try {
 	            OutputStreamWriter writer = new OutputStreamWriter(b, encoding);
 	            // Decoded characters go through the writer, while raw %XX bytes go straight into
 	            // b. Flushing the writer after every write keeps both kinds of output in source
 	            // order in the same buffer.
 	            for (int i = 0; i < len; i++) {
 	                    char c = s.charAt(i);
 	                    // "%%" and a '%' with fewer than two characters after it are not decoded;
 	                    // the '%' falls through to the plain-character branch.
 	                    if (c == '%' && i + 2 < len && s.charAt(i + 1) != '%') {
 	        					// "%uXXXX" takes four hex digits as one UTF-16 unit and writes it
 	        					// through the writer, then skips the five characters after the
 	        					// '%'.
 	        					if(s.charAt(i + 1) == 'u' && i + 5 < len) {
									int xchar;
									try { xchar = Integer.parseInt(s.substring(i + 2, i + 6), 16); } catch (NumberFormatException e) { xchar = -1; }
	        						if(xchar != -1) {
										writer.write(xchar);
										writer.flush();
										i += 5;
									}
									else {
										writer.write('%');
										writer.flush();
									}
								}else{
	 								int xchar;
	 								try { xchar = Integer.parseInt(s.substring(i + 1, i + 3), 16); } catch (NumberFormatException e) { xchar = -1; }
									if(xchar != -1){
										// raw byte goes straight to the stream
										b.write(xchar);
										b.flush();
										i += 2;
									}
	                                else {
										writer.write('%');
										writer.flush();
									}
	        				}
	                }	else if (c == '+') {
		 			           	writer.write(' ');
							   	writer.flush();		  
	                }	else {
		              writer.write(c);
		              writer.flush();
	                }
	            }
 
	            	// The bytes are decoded in one step, so multi-byte sequences such as "%c3%a9"
	            	// rejoin into a single character.
	            	return new String(b.toByteArray(), encoding);
			}
			finally {
				b.close();
			}
 	}
 	static public Uri createUri(String url){
 	    return new Uri(url);
 	}
	/**
	 * Always escapes <, > and &. With isAttr it also escapes double quotes, drops carriage
	 * returns, and writes a line feed as a character reference followed by the line feed itself.
	 */
	public static String XmlEncode(String s, boolean isAttr){
		StringBuffer result = new StringBuffer();
		int end = s.length();
		for (int i=0; i<end; i++) {
			switch ( s.charAt(i) ) {
			case '>':
				result.append("&gt;");
				break;
			case '<':
				result.append("&lt;");
				break;
			case '&':
				result.append("&amp;");
				break;
			default:
				if (isAttr) {
					switch ( s.charAt(i) ) {
						case '\r':
							break;
						case '\n':
							result.append("&#xA;");
							result.append(s.charAt(i));
							break;
						case '"':
							result.append("&quot;");
							break;
						default:
							result.append(s.charAt(i));
						}
				} else 
						result.append(s.charAt(i));
				break;		
		    }
		}
		return result.toString();
	}
	
}
