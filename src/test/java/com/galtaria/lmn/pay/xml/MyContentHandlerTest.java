/*
 * Feeds a SAX parse through MyContentHandler and collects the text it posts to a main-looper
 * Handler each time an element closes. Nested TEXT elements must each keep their own content. The
 * inner one reports first, and the outer one joins the text before and after its child.
 */
package com.galtaria.lmn.pay.xml;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class MyContentHandlerTest {
	@Test
	public void nestedElementsOfOneNameAndTextAroundAChildKeepTheirOwnContent() throws Exception {
		List<String> texts = new ArrayList<String>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// Only end-of-element text messages count. Their obj maps XMLLABELEND to the
				// element's fields, with the text held under CONTENT.
				if (msg.what == XMLCode.TEXT && msg.arg1 == MyContentHandler.XMLLABELEND) {
					texts.add(((Map<Integer, Map<String, Object>>) msg.obj).get(MyContentHandler.XMLLABELEND)
							.get(XMLCodeContent.CONTENT).toString());
				}
			}
		};
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(new MyContentHandler(handler, 0));
		reader.parse(new InputSource(new StringReader("<HTML><TEXT>户名：<TEXT>张三</TEXT>（居民）</TEXT></HTML>")));
		// Runs the messages posted to the main looper so they reach the list before the check.
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("张三", "户名：（居民）"), texts);
	}
}
