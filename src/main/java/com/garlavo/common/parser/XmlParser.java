/*
 * Parses XML strings into dom4j Documents through one XmlDocumentParser, created on first use and
 * shared by every call. Null or empty input and any DocumentException are logged as warnings and
 * rethrown as CommonException.
 */
package com.garlavo.common.parser;

import com.garlavo.common.error.CommonException;
import com.garlavo.common.xml.XmlDocumentParser;

import org.dom4j.Document;
import org.dom4j.DocumentException;

public class XmlParser {

	////////////////////////////////////////////////////////////////////
	///                                                              ///
	///                     Basic XML Parse Method                   ///
	///                                                              ///
	////////////////////////////////////////////////////////////////////
	
	private static XmlDocumentParser domParser;
	
	/**
	 * Creates the parser on the first call and then returns that same object.
	 */
	public static XmlDocumentParser getDomParser() {
		if(domParser == null) {
			domParser = new XmlDocumentParser();
		}
		return domParser;
	}
	
	/**
	 * Parse a XML string to {@link Document}
	 * @param xml	XML string
	 * @return	Parsed document
	 */
	public static Document parseXml(String xml) {
		CommonParser.getLogger().info("DomParser parseFromXml -> xmlLength:{}", xml == null ? null : xml.length());
		// The empty check runs on the raw string, so whitespace-only XML still reaches the parser.
		if(xml == null || xml.length() == 0) {
			CommonException e = new CommonException("XML data cannot be null or empty.");
			CommonParser.getLogger().warn("DomParser parseFromXml -> xml is EMPTY!!!", e);
			throw e;
		} else {
			try {
				return getDomParser().parse(xml);
			} catch (DocumentException e) {
				CommonException exception = new CommonException(e);
				CommonParser.getLogger().warn("DomParser parseFromXml -> throw exception.", exception);
				throw exception;
			}
		}
	}
}
