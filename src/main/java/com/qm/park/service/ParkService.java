/*
 * Singleton that makes park-related server requests through the shared client and parses the XML
 * replies with SaxHandler subclasses. Each method sends its request and continues only if
 * checkCanSax accepts the status. It then wraps that status in a ResponseMessage and streams the
 * reply through a handler. The handler fills result, uid and sid from the "res" element, the
 * message text, and a per-call payload. A method returns null if the request cannot be parsed or
 * parsing does not end in SAX_OK; otherwise the caller inspects getResult.
 */
package com.qm.park.service;

import com.qm.common.Manager;
import com.qm.park.common.Constant;
import com.qm.park.helper.RecommendedRes;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.net.SaxHandler;

import java.util.Arrays;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ParkService {

    private static ParkService instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static ParkService getInstance() {
        if (instance == null) {
            instance = new ParkService();
        }
        return instance;
    }

    /**
     * 猜你喜欢（产品首页）_即时记录
     *
     * @return 结果
     */
    public ResponseMessage getUserRecommendList() {
        ResponseMessage rm = null;
        int hrm = Manager.getClient().methodCacheGet(Constant.SERVER_PARK_LISTUSERRECOMMENDS_URL, true);
        if (HttpClient.checkCanSax(hrm)) {
            rm = new ResponseMessage(hrm);
            // A final copy is needed because the anonymous handler can only capture final locals,
            // and rm itself is reassigned below.
            final ResponseMessage rm1 = rm;
            hrm = Manager.getClient().toSAXHandler(new SaxHandler(rm) {
                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes)
                        throws SAXException {
                    // The shared text buffer is cleared at each start tag, so endElement sees only
                    // the text of the element just closed.
                    text.delete(0, text.length());
                    if (localName.equals("res")) {
                        responseMessage.setResult(attributes);
                    }
                    super.startElement(uri, localName, qName, attributes);
                }

                @Override
                public void characters(char[] ch, int start, int length) throws SAXException {
                    super.characters(ch, start, length);
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    if (localName.equals("message")) {
                        rm1.setMessage(text.toString());
                    }  else if (localName.equals("allLikes")) {
                        // The comma-separated text goes to RecommendedRes rather than into rm. For
                        // example, "a,b,c" adds three entries, while empty text adds one empty
                        // string, because "".split(",") yields [""].
                        RecommendedRes.addRecommends(Arrays.asList(text.toString().split(",")));
                    }
                }
            });
            // A failed parse discards any partly filled message, so callers get null.
            if (hrm != HttpClient.SAX_OK) {
                rm = null;
            }
        }
        return rm;
    }


    /**
     * 获取各个维度的评分
     */
    public ResponseMessage getSuberMutilIntelResult() {
        ResponseMessage rm = null;
        // Like getUserRecommendList, this uses the cached GET with the same flag.
        int hrm = Manager.getClient().methodCacheGet(Constant.SERVER_PARK_GETSUBERMUTILINTEL_URL, true);
        if (HttpClient.checkCanSax(hrm)) {
            rm = new ResponseMessage(hrm);
            final ResponseMessage rm1 = rm;
            hrm = Manager.getClient().toSAXHandler(new SaxHandler(rm) {

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes)
                        throws SAXException {
                    text.delete(0, text.length());
                    if (localName.equals("res")) {
                        responseMessage.setResult(attributes);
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
                    if (localName.equals("message")) {
                        rm1.setMessage(text.toString());
                    }else if(localName.equals("score")){
                        // The score text is stored unparsed as a String in obj.
                        rm1.setObj(text.toString());
                    }
                    super.endElement(uri, localName, qName);
                }
            });
            if (hrm != HttpClient.SAX_OK) {
                rm = null;
            }
        }
        return rm;
    }

    /**
     * 搜索热词
     *
     */
    public ResponseMessage listHotKeys() {
        ResponseMessage rm = null;
        // A plain GET, unlike the cached requests in the other two methods.
        int hrm = Manager.getClient().methodGet(Constant.SERVER_PARK_HOTKEYS_URL);
        if (HttpClient.checkCanSax(hrm)) {
            rm = new ResponseMessage(hrm);
            final ResponseMessage rm1 = rm;
            hrm = Manager.getClient().toSAXHandler(new SaxHandler(rm) {
                @Override
                public void startElement(String uri, String localName, String qName,
                                         Attributes attr) throws SAXException {
                    text.delete(0, text.length());
                    if (localName.equals("res")) {
                        responseMessage.setResult(attr);
                    }

                }

                @Override
                public void endElement(String uri, String localName, String qName)
                        throws SAXException {
                    if (localName.equals("message")) {
                        rm1.setMessage(text.toString());
                    }else if (localName.equals("keys")) {
                        // The keys text is stored whole, and any splitting is left to the caller.
                        rm1.setObj(text.toString());
                    }
                }
            });
            if (hrm != HttpClient.SAX_OK) {
                rm = null;
            }
        }
        return rm;
    }
}
