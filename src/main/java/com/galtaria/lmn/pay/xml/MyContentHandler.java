/*
 * Turns SAX parse events into android Message objects sent to the given Handler, and startDocument
 * must run first because it creates the text buffer. startElement builds a message whose what is
 * the tag code from GetMsgType, whose arg1 is XMLLABELSTART and whose obj maps XMLLABELSTART to
 * the attributes, then parks it in msgsMap. endElement takes that message back, adds the element's
 * trimmed text under XMLLABELEND, sets arg1 to XMLLABELEND and sends it. Every message carries the
 * constructor's flag in arg2, and endDocument sends a final message with what 130910.
 */
package com.galtaria.lmn.pay.xml;

import android.os.Handler;
import android.os.Message;

import com.galtaria.lmn.pay.util.Log;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class MyContentHandler implements ContentHandler {

	/**
	 * Used both as arg1 values and as keys of the Integer-keyed map placed in obj.
	 */
	public final static int XMLLABELSTART = 0x00;// 0开始
	public final static int XMLLABELEND = 0x01;// 1结束
	private Handler handler;
	private StringBuffer buf;
	private int flag;
	/**
	 * Messages built by startElement and not yet sent, keyed by local name followed by nesting
	 * depth.
	 */
	Map<String,Message> msgsMap = new HashMap<String,Message>();
	// The text of each open element before its current child, innermost first; its size is the
	// depth that keys msgsMap, so a nested element with the same name keeps its own entry.
	ArrayDeque<String> texts = new ArrayDeque<String>();
	/**
	 * Both are reassigned per element: the attribute map of the latest element, and the text map
	 * of the latest element that had text.
	 */
	Map<String,Object>mapAttr=null;
	Map<String,Object>mapcont=null;
	public MyContentHandler(Handler handler,int flag) {
		super();
		this.handler = handler;
		this.flag = flag;
	}
	@Override//当SAX解析器发现文档结束时,SAX会调用此方法。
    public void endDocument() throws SAXException {  
		Message msg0 = new Message();
		msg0.what = 130910;
		msg0.arg2 = flag;
		handler.sendMessage(msg0);
        Log.d("lmn", "*******解析文档结束*******");  
    }
	@Override//当SAX到达一个元素的结尾时,它会调用这个方法
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// A parser without namespace support leaves localName empty and gives the name in qName.
		if (localName.length() == 0) localName = qName;
		// startElement must already have queued a message for this name at this depth.
		String content = "";
		// The message queued by startElement under this local name and depth.
		String key = localName + texts.size();
		Message send = msgsMap.get(key);
		Map<Integer,Map<String,Object>> msg = (Map<Integer,Map<String,Object>>) send.obj;
		// Only text that is non-blank after trimming is added, so an element holding just
		// whitespace keeps only its attribute entry.
		if (!buf.toString().trim().equals(content)) {
			mapcont = new HashMap<String,Object>();
			mapcont.put(XMLCodeContent.CONTENT, buf.toString().trim());
			msg.put(XMLLABELEND, mapcont);
			Log.d("lmn", "	内容是: " + buf.toString().trim());
		}
		// The parent's text from before this element is taken back, so the parent gets its own text
		// on both sides of its children.
		buf.setLength(0);
		buf.append(texts.pop());
		Message msg2 = msgsMap.get(key);
		if (msg2 != null) {
			// Removing the entry lets a later sibling with the same name and depth queue a new
			// message under that key.
			msg2.obj = msg;
			msg2.arg1 = XMLLABELEND;
			handler.sendMessage(msg2);
			msgsMap.remove(key);
		}
		Log.d("lmn", "元素: [" + localName + "] 解析结束!");
	}

	@Override//这个方法用解析器解析到的文档内容去初始化定位器对象
	public void setDocumentLocator(Locator locator) {
		Log.d("lmn", "setDocumentLocator");
	}

	@Override//当SAX发现有文本存在时,它会调用这个方法
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		buf.append(ch, start, length);
	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException {
		Log.d("lmn", "processingInstruction");  
	}
	@Override
	public void startElement(String uri, String localName, String qName,Attributes atts) throws SAXException {
		if (localName.length() == 0) localName = qName;
		Log.d("lmn", "\n 元素: [" + localName + "] 开始解析!");
		Message msg = new Message();
		msg.what = GetMsgType(localName);
		msg.arg1 = XMLLABELSTART;
		msg.arg2 = flag;
		Map<Integer,Map<String,Object>> msgMsp = new HashMap<Integer,Map<String,Object>>();
		mapAttr = new HashMap<String,Object>();
		// The attribute map is wrapped into msgMsp only inside the loop, so an element without
		// attributes sends an empty outer map at its end unless it has text.
		for (int i = 0; i < atts.getLength(); i++) {
			mapAttr.put(atts.getLocalName(i), atts.getValue(i));
			msgMsp.put(XMLLABELSTART, mapAttr);
				Log.d("lmn","	属性名称:" + atts.getLocalName(i) + " " + "属性值:"+ atts.getValue(i));
			}
		// 等属性解析完了 开始 send
		if (localName.equals("SELECT")){
			Message msg2 = new Message();
			msg2.what = GetMsgType(localName);
			msg2.arg1 = XMLLABELSTART;
			msg2.arg2 = flag;
			msg2.obj = mapAttr;
			handler.sendMessage(msg2);
		}else if(localName.equals("WRESERVED")){
			Message msg2 = new Message();
			msg2.what = GetMsgType(localName);
			msg2.arg1 = XMLLABELSTART;
			msg2.arg2 = flag;
			msg2.obj = mapAttr;
			handler.sendMessage(msg2);
		}else if(localName.equals(XMLCodeContent.BILLLIST)){
			Message msg2 = new Message();
			msg2.what = GetMsgType(localName);
			msg2.arg1 = XMLLABELSTART;
			msg2.arg2 = flag;
			msg2.obj = mapAttr;
			handler.sendMessage(msg2);
		}
		msg.obj = msgMsp;
		// The parent's text so far is saved and the buffer cleared, so the child's text is
		// collected on its own.
		texts.push(buf.toString());
		buf.setLength(0);
		msgsMap.put(localName + texts.size(), msg);
		Log.d("msgsmap", msgsMap.toString());
	}
	@Override
	public void startPrefixMapping(String prefix, String uri) {
		System.out.println("\n前缀映射: " + prefix + " 开始!  它的URI是:" + uri);
	}

	@Override
	public void endPrefixMapping(String prefix) {
		System.out.println("\n前缀映射: " + prefix + " 结束!");
	}
	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)throws SAXException {
		Log.d("lmn", "ignorableWhitespace");  
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
		Log.d("lmn", "skippedEntity");  
	}

	@Override
	public void startDocument() throws SAXException {//解析器遇到文档开头时,SAX就会调用这个方法
		buf = new StringBuffer();
		Log.d("lmn", "*******开始解析文档*******");


	}

	/**
	 * Maps a tag name to its XMLCode value by exact, case-sensitive match; any other name, such as
	 * CHECKBOX or a lowercase html, gives -1.
	 */
	private int GetMsgType(String type) {
		int msgType = -1;
		if (type.equals("WRESERVED")) {
			msgType = XMLCode.WRESERVED;
		} else if (type.equals("ITEM")) {
			msgType = XMLCode.ITEM;
		} else if (type.equals("FORM")) {
			msgType = XMLCode.FORM;
		} else if (type.equals("INPUT")) {
			msgType = XMLCode.INPUT;
		} else if (type.equals("OPTION")) {
			msgType = XMLCode.OPTION;
		} else if (type.equals("SELECT")) {
			msgType = XMLCode.SELECT;
		} else if (type.equals("TITLE")) {
			msgType = XMLCode.TITLE;
		} else if (type.equals("HTML")) {
			msgType = XMLCode.HTML;
		} else if (type.equals("TEXT")) {
			msgType = XMLCode.TEXT;
		} else if (type.equals("MODE")) {
			msgType = XMLCode.MODE;
		} else if (type.equals("STEP")) {
			msgType = XMLCode.STEP;
		} else if (type.equals("IMG")) {
			msgType = XMLCode.IMG;
		} else if (type.equals("BILLLIST")) {
			msgType = XMLCode.BILLLIST;
		} 
		return msgType;
	}

}
