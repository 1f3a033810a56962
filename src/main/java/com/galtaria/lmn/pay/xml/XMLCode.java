/*
 * Integer tag codes that MyContentHandler.GetMsgType puts in Message.what for the element names it
 * recognises.
 */
package com.galtaria.lmn.pay.xml;

public class XMLCode {
	// 标签
	public static final int HTML = 0x03e8;
	public static final int MODE = 0x03e9;
	public static final int STEP = 0x03ea;
	public static final int TITLE = 0x03eb;
	public static final int TEXT = 0x03ec;
	public static final int IMG = 0x03ed;
	/**
	 * HREF, CHECKBOX and the constants from SRC onward, except ITEM, have no branch in GetMsgType,
	 * so those names yield -1 there.
	 */
	public static final int HREF = 0x03ee;
	public static final int FORM = 0x07d1;
	public static final int INPUT = 0x07d2;
	public static final int CHECKBOX = 0x07d3;
	public static final int SELECT = 0x07d4;
	public static final int OPTION = 0x07d5;
	public static final int WRESERVED = 0x07d6;
	public static final int BILLLIST = 0x0fa1;
	public static final int SRC = 0x0bb9;
	public static final int ALT = 0x0bba;
	public static final int NAME = 0x0bbb;
	public static final int ACTION = 0x0bbd;
	public static final int METHOD = 0x0bbc;
	public static final int TYPE = 0x0bbe;
	public static final int VALUE = 0x0bbf;
	public static final int ID = 0x0bc0;
	/**
	 * Although it sits among the attribute codes, GetMsgType uses ITEM as the code of the ITEM
	 * element.
	 */
	public static final int ITEM = 0x0bc1;
	public static final int ADDR = 0x0bc2;

}
