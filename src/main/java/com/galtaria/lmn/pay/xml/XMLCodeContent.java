/*
 * Upper-case string names for tags, attributes and attribute values. MyContentHandler compares
 * element names case-sensitively, so these exact spellings are what match.
 */
package com.galtaria.lmn.pay.xml;

public class XMLCodeContent {

	// 标签
	public static final String HTML = "HTML";
	public static final String MODE = "MODE";
	public static final String STEP = "STEP";
	public static final String TITLE = "TITLE";
	public static final String TEXT = "TEXT";
	public static final String IMG = "IMG";
	public static final String HREF = "HREF";
	public static final String FORM = "FORM";
	public static final String INPUT = "INPUT";
	public static final String CHECKBOX = "CHECKBOX";
	public static final String SELECT = "SELECT";
	public static final String OPTION = "OPTION";
	public static final String WRESERVED = "WRESERVED";
	/**
	 * MyContentHandler compares each element name with this to decide whether to send the
	 * immediate start message.
	 */
	public static final String BILLLIST = "BILLLIST";
	// 属性
	public static final String SRC = "SRC";
	public static final String ALT = "ALT";
	public static final String NAME = "NAME";
	public static final String ACTION = "ACTION";
	public static final String METHOD = "METHOD";
	public static final String TYPE = "TYPE";
	public static final String VALUE = "VALUE";
	public static final String ID = "ID";
	/**
	 * ITEM is also treated as a tag name by GetMsgType, which matches it by its literal.
	 */
	public static final String ITEM = "ITEM";

	// 属性值
	public static final String PASSWORD = "PASSWORD";
	public static final String SUBMIT = "SUBMIT";
	public static final String HIDDEN = "HIDDEN";
	/**
	 * This is not a tag name: it is the key under which MyContentHandler.endElement stores an
	 * element's trimmed text in the XMLLABELEND map.
	 */
	public static final String CONTENT = "CONTENT";
	public static final String RADIO = "RADIO";
	public static final String BILLSTYPE = "BILLSTYPE";

}
