/*
 * Sends collect and cancel-collect requests for a single audio content id through the client held
 * by Manager and turns the XML reply into a ResponseMessage. Each request method posts the id as
 * the contentId form field and checks the status with HttpClient.checkCanSax. It then streams the
 * body through an inline SaxHandler that fills the message. A method returns null when the status
 * cannot be parsed or when parsing does not end in SAX_OK.
 */
package com.qm.ting.service;

import com.qm.common.Manager;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.net.SaxHandler;
import com.qm.ting.common.Constant;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TingService {

	private static TingService instance;

	/**
	 * Creates the instance on the first call and returns that same one afterwards; there is no
	 * locking around the null check.
	 */
	public static TingService getInstance() {
		if (instance == null)
			instance = new TingService();
		return instance;
	}

	public ResponseMessage collectAudio(String contentId) {
		int result = Manager.getClient().methodPost(Constant.CD_COLLECT_AUDIO,
				new BasicNameValuePair("contentId", contentId));
		// A status that checkCanSax rejects yields null before any body is parsed, so callers must
		// treat null as failure.
		if (!HttpClient.checkCanSax(result))
			return null;
		final ResponseMessage rm = new ResponseMessage(result);
		if (Manager.getClient().toSAXHandler(new SaxHandler(rm) {

			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {
				// Clearing the shared text buffer at every opening tag means that, when message
				// closes, the buffer holds only characters received since the latest opening tag.
				text.delete(0, text.length());
				if (localName.equals("res")) {
					// The attributes of the res element are handed to the ResponseMessage as its
					// result.
					rm.setResult(attributes);
				}
				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);

			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				// endElement does not call the base class, so on close only the message element is
				// recorded.
				if (localName.equals("message"))
					rm.setMessage(text.toString());
			}
		}) == HttpClient.SAX_OK)
			return rm;
		return null;
	}

	/**
	 * Same request, parsing and null rules as collectAudio, sent to the cancel-collect endpoint
	 * constant.
	 */
	public ResponseMessage cancelCollectAudio(String contentId) {
		int result = Manager.getClient().methodPost(
				Constant.CD_CANCELCOLLECT_AUDIO,
				new BasicNameValuePair("contentId", contentId));
		if (!HttpClient.checkCanSax(result))
			return null;
		final ResponseMessage rm = new ResponseMessage(result);
		if (Manager.getClient().toSAXHandler(new SaxHandler(rm) {

			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					rm.setResult(attributes);
				}
				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);

			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				if (localName.equals("message"))
					rm.setMessage(text.toString());
			}
		}) == HttpClient.SAX_OK)
			return rm;
		return null;
	}

}
