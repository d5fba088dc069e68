/*
 * Builds the flat <i n="tag">value</i> lines that every message body is made of, plus an escaper
 * for text values. The formatElement overloads insert the value exactly as given, so callers pass
 * text through shiftString first. A null or empty tag yields "", which drops the element.
 */
package com.fenrivio.inode.ead.xml;

public class XmlFormatter {

	public static String formatElement(String elementTag, String elementVal, boolean allowNullVal) {
		if(elementTag == null || elementTag.length() == 0) { 
			return ""; 
		}
		// With allowNullVal true, a null value is concatenated as the text null; with false, a
		// null or empty value drops the element. Example: ("a", "x") gives <i n="a">x</i> followed
		// by a newline.
		return ((!allowNullVal) && (elementVal == null || elementVal.length() == 0))
		    ? ""
		    : ( "<i n=\"" + elementTag + "\">" + elementVal + "</i>\n" );
	}
	
	public static String formatElement(String elementTag, String elementVal) {
		return formatElement(elementTag, elementVal, true);
	}

	public static String formatElement(String elementTag, boolean elementVal) {
		if(elementTag == null || elementTag.length() == 0) {
			return "";
		}
		return "<i n=\"" + elementTag + "\">" + elementVal + "</i>\n";
	}
	
	public static String formatElement(String elementTag, int elementVal) {
		if(elementTag == null || elementTag.length() == 0) {
			return "";
		}
		return "<i n=\"" + elementTag + "\">" + elementVal + "</i>\n";
	}

	/**
	 * & must be replaced first, or the & inside &lt; would be escaped again; "a<b" becomes
	 * "a&lt;b". Null becomes "".
	 */
	public static String shiftString(String strMesg){
	    strMesg = strMesg == null ? "" : strMesg;
	    strMesg = strMesg.replaceAll("&", "&amp;");
        strMesg = strMesg.replaceAll("<", "&lt;");
        strMesg = strMesg.replaceAll(">", "&gt;");
        strMesg = strMesg.replaceAll("\"", "&#034;");
        strMesg = strMesg.replaceAll("'", "&#039;");
        return strMesg;
	}
}
