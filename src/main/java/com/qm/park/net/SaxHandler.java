/*
 * Base SAX handler that appends every characters() chunk to text, so an element split across
 * callbacks is read whole; parse results go into responseMessage.
 */
package com.qm.park.net;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 服务器XML应答解析的基类：text 收集元素文本（子类在开始标签处清空），
 * 解析结果写入 responseMessage。
 */
public class SaxHandler extends DefaultHandler {

	public final ResponseMessage responseMessage;
	protected final StringBuilder text = new StringBuilder();

	public SaxHandler(ResponseMessage rm) {
		this.responseMessage = rm;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}
}
