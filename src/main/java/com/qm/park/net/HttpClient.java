/*
 * Wraps an Apache HttpClient for form POSTs and query-string GETs that share default headers and
 * 5-second timeouts. A caller runs init once and then one of the request methods. That method
 * stores the URL and form data, runs the request, and keeps the body of a 200 response in the
 * instance's stream; it returns the HTTP status or one of the error constants. The stream is then
 * consumed once by toSAXHandler or responseString, and both of them close it. The next request
 * closes any leftover stream first, and static helpers classify result codes and open a plain
 * HttpURLConnection.
 */
package com.qm.park.net;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.common.Constant;
import com.qm.common.Manager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HttpClient {
	private DefaultHttpClient httpclient;
	private URL url;
	/**
	 * Holds the body of the last successful response until toSAXHandler, responseString or close
	 * releases it.
	 */
	private InputStream is;
	/**
	 * Null until setDefaultHeaders is called; while useDefaultHeader is true, doMethod adds every
	 * entry to each request.
	 */
	private BasicHeader[] defaultHeaders = null;
	private BasicNameValuePair[] postData = null;
	
	public static final int HTTP_METHOD_GET = 0;
	public static final int HTTP_METHOD_POST = 1;
	
	/**
	 * 缓存请求
	 */
	public static final int HTTP_METHOD_CACHE_GET = 2;
	public static final int HTTP_METHOD_CACHE_POST = 3;
	
	
	/**
	 * 网络正常返回,缓存返回, 有可能返回空内容
	 */
	public static final int NET_SUCCESS = 200;
	
	public static final int NET_NOT_MODIFIED = 304;   // 304 资源未修改，使用本地缓存
	
	/**
	 * 网络请求的错误码 
	 * <p> 具体参见 <ul>
	 *  <li> {@link #NET_ERROR} 网络请求 Error 错误，最好的情况是不返回任何东西，当然有可能会返回缓存内容。</li>
	 *  <li> {@link #NET_IO_ERROR}  网络 IO 错误，返回错误码，如果缓存中存在信息，则返回域 is 中</li>
	 *  <li> {@link #NET_URL_ERROR}  网络请求的 url 格式有错 Malformed, 程序应该检验配置的正确性</li>
	 *  <li> {@link #NET_ENCODING_ERROR} 当不支持网络请求的编码格式</li>
	 *  <li> {@link #NET_CLIENT_PROTOCOL_ERROR}  HTTP 协议错误</li>
	 *  <li> {@link #NET_TIME_OUT} 网络连接超时</li>
	 * </ul>
	 */
	public static final int NET_ERROR = -1;
	
	public static final int NET_IO_ERROR = 1;
	
	public static final int NET_URL_ERROR = 2;
	
	public static final int NET_ENCODING_ERROR = 3;
	
	public static final int NET_CLIENT_PROTOCOL_ERROR = 4;
	
	/**
	 * 请求超时
	 */
	public static final int NET_TIME_OUT = 5;
	
	/**
	 * 缓存错误的基数
	 */
	public static final int NET_CACHE_BASE = 900;
	
	/**
	 * 缓存访问错误众多,但都返回缓存信息，程序应用判断是否是有效信息
	 */
	public static final int NET_CACHE_ERROR = NET_CACHE_BASE - 1;
	
	/**
	 * Each cache code is the base plus the matching plain code, so NET_IO_ERROR 1 maps to 901 and
	 * NET_ERROR -1 to 899. A malformed URL returns before any request is made, so it has no cache
	 * variant.
	 */
	public static final int NET_CACHE_IO_ERROR = NET_CACHE_BASE + 1;
	
	public static final int NET_CACHE_ENCODING_ERROR = NET_CACHE_BASE + 3;
	
	public static final int NET_CACHE_CLIENT_PROTOCOL_ERROR = NET_CACHE_BASE +4;
	
	/**
	 * 请求超时
	 */
	public static final int NET_CACHE_TIME_OUT = NET_CACHE_BASE +5;
	
	/**
	 * SAX results use 100 to 102, apart from the network codes, though toSAXHandler can also
	 * return NET_IO_ERROR.
	 */
	public static final int SAX_OK = 100;
	
	public static final int SAXCONFIG_ERROR = 101;
	
	public static final int SAXPARSER_ERROR = 102;
	
	public void setDefaultHeaders(BasicHeader... dh) {
		defaultHeaders = dh;
	}
	
	/**
	 * 供另一个线程使用：共用默认header（更新同样生效），请求与响应流各自独立
	 */
	public HttpClient forThread() {
		// The array reference itself is shared, so an in-place replacement by updateDefaultHeaders
		// on either client shows up in both. Each client still gets its own connection manager
		// from init.
		HttpClient c = new HttpClient();
		c.defaultHeaders = defaultHeaders;
		c.init();
		return c;
	}
	
	/**
	 * 更新默认的header数据
	 * @param name
	 * @param value
	 */
	public void updateDefaultHeaders(String name, String value) {
		if (name != null) {
			// Replaces only the first header whose name matches, in place; an unknown name adds
			// nothing.
			for (int i = 0, len = defaultHeaders.length; i < len; i ++) {
				if (name.equals(defaultHeaders[i].getName())) {
					defaultHeaders[i] = new BasicHeader(name, value);
					return ;
				}
			}
		}
	}
	
	/**
	 * The flag stays as set for every later request until it is set again.
	 */
	private boolean useDefaultHeader = true;
	
	public void setUseDefaultHeader(boolean userUseDefaultHeader) {
		this.useDefaultHeader = userUseDefaultHeader;
	}
	
	/**
	 * 表单的方式提交数据
	 * @param url  请求地址
	 * @param nvps 需要提交的数据
	 * @return
	 */
	public int methodPost(String url, BasicNameValuePair... nvps) {
		try {
			// The URL and form pairs go into fields that doMethod reads, so one instance serves
			// one request at a time; forThread gives another thread its own instance.
			this.url = new URL(url);
		} catch (MalformedURLException e) {
			return NET_URL_ERROR;
		}
		this.postData = nvps;
		return doMethod(HTTP_METHOD_POST, false);
	}
	
	/**
	 * 表单的方式提交数据
	 * @param url  请求地址
	 * @param nvps 需要提交的数据
	 * @return
	 */
	public int methodCachePost(String url, boolean userRelevance, BasicNameValuePair... nvps) {
		try {
			this.url = new URL(url);
		} catch (MalformedURLException e) {
			return NET_URL_ERROR;
		}
		this.postData = nvps;
		return doMethod(HTTP_METHOD_CACHE_POST, userRelevance);
	}
	
	public int methodGet(String urlMain, BasicNameValuePair... queryData) {
		String url;
		if (queryData != null) {
			StringBuffer temp = new StringBuffer(urlMain);
			if (urlMain.indexOf('?') != -1) {
				temp.append('&');
			} else {
				temp.append('?');
			}
			for (BasicNameValuePair nv : queryData) {
				if (nv != null) {
					temp.append(nv.getName()).append('=').append(nv.getValue()).append('&');;
				}
			}
			url = temp.toString();
		} else {
			url = urlMain;
		}
		
		try {
			this.url = new URL(url);
		} catch (MalformedURLException e) {
			return NET_URL_ERROR;
		}
		return doMethod(HTTP_METHOD_GET, false);
	}
	
	/**
	 * Builds the URL the same way as methodGet, then runs a cache GET with the relevance flag
	 * passed through.
	 */
	public int methodCacheGet(String urlMain, boolean userRelevance, BasicNameValuePair... queryData) {
		String url;
		if (queryData != null) {
			StringBuffer temp = new StringBuffer(urlMain);
			if (urlMain.indexOf('?') != -1) {
				temp.append('&');
			} else {
				temp.append('?');
			}
			for (BasicNameValuePair nv : queryData) {
				if (nv != null) {
					temp.append(nv.getName()).append('=').append(nv.getValue()).append('&');;
				}
			}
			url = temp.toString();
		} else {
			url = urlMain;
		}
		
		try {
			this.url = new URL(url);
		} catch (MalformedURLException e) {
			return NET_URL_ERROR;
		}
		return doMethod(HTTP_METHOD_CACHE_GET, userRelevance);
	}
	
	/**
	 * Must run before any request, since doMethod uses httpclient. The first client only supplies
	 * its scheme registry to a ThreadSafeClientConnManager, and the client built on that manager
	 * is the one kept. Connect and socket timeouts are both 5000 ms.
	 */
	public void init() {
		HttpParams params = new BasicHttpParams();  
	    //设置连接超时和 Socket 超时  
	    HttpConnectionParams.setConnectionTimeout(params, 5000);  
	    HttpConnectionParams.setSoTimeout(params, 5000); 
	    httpclient = new DefaultHttpClient(params);
	    ClientConnectionManager mgr = httpclient.getConnectionManager();
	    httpclient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
	}
	
	private int doMethod(int type, boolean userRealative){
		// Releases the stream left by the previous request before a new response replaces it.
		close();
		boolean useCache = false;
		String cacheMd5 = null, cacheName = null;
		
		String urlString = url.toString();
		if (useCache) {
			if (type == HTTP_METHOD_CACHE_POST) {
				StringBuilder temp = new StringBuilder(urlString);
				if (postData != null && postData.length > 0) {
					if (urlString.indexOf('?') != -1) {
						temp.append('&');
					} else {
						temp.append('?');
					}
					for (BasicNameValuePair nv : postData) {
						if (nv != null) {
							temp.append(nv.getName()).append('=').append(nv.getValue()).append('&');
						}
					}
				}
				cacheMd5 = StringUtil.MD5(temp.toString()+Manager.getIdentify().getVersion().getVersionCode());
			} else {
				cacheMd5 = StringUtil.MD5(urlString+Manager.getIdentify().getVersion().getVersionCode());
			}
			if (userRealative) {
				cacheName = Constant.CACHE_PATH_USER + cacheMd5;
			} else {
				cacheName = Constant.CACHE_PATH + cacheMd5;
			}
		}
			
		try {
			HttpUriRequest request;
			// Both POST types send the pairs as a UTF-8 URL-encoded form body.
			if (type == HTTP_METHOD_POST || type == HTTP_METHOD_CACHE_POST) {
				request = new HttpPost(urlString);
				ArrayList<NameValuePair> formparams = new ArrayList<NameValuePair>(postData.length); 
				for (BasicNameValuePair nvp : postData) {
					formparams.add(nvp);
				}
				UrlEncodedFormEntity entityIn = new UrlEncodedFormEntity(formparams, "utf-8");
				((HttpPost)request).setEntity(entityIn);
			} else {
				request = new HttpGet(urlString);
			}
			
			if (useCache) {
				request.addHeader("If-Modified-Since", getLastModified(cacheMd5, cacheName));
			}
			
			if (useDefaultHeader) {
				for (BasicHeader h : defaultHeaders) {
					request.addHeader(h.getName(), h.getValue());
				}
			}
			
			HttpResponse response = httpclient.execute(request);
			
			// Reapplies the same 5000 ms limits to the client's parameters after the request.
			HttpParams params = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 5000);
		    HttpConnectionParams.setSoTimeout(params, 5000);
		    
			// The HTTP status is returned unchanged, so callers see codes such as 404 alongside
			// the constants.
			int resultCode = response.getStatusLine().getStatusCode(); 
			if (resultCode == NET_SUCCESS) {
				HttpEntity entityOut = response.getEntity();
				if (entityOut != null) {
					long contentLength = entityOut.getContentLength();
					InputStream temp = entityOut.getContent();
					if (useCache) {
						String lastModified = null;
						for (Header header : response.getAllHeaders()) {
							if (header.getName().equals("Date")) {
								lastModified = header.getValue();
							}
						}
						if (lastModified != null) {
							is = new HttpInputStream(temp, cacheName, contentLength);
							saveLastModified(cacheMd5, lastModified);
						} else {
							is = temp;
						}
					} else {
						is = temp;
					}
				}
			} else if (resultCode == NET_NOT_MODIFIED) {
				is = new FileInputStream(cacheName);
			} else {
				System.out.println("entity is null");
				// Any other status has its body consumed so the pooled connection can be released,
				// and is stays null.
				HttpEntity entityErr = response.getEntity();
				if (entityErr != null) {
					entityErr.consumeContent();
				}
			}
			
			return resultCode;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			if (getLastModified(cacheMd5, cacheName) != null && useCache) {
				try {
					is = new FileInputStream(cacheName);
					return NET_CACHE_ENCODING_ERROR;
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
			} else {
				is = null;
			}
			return NET_ENCODING_ERROR;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			if (getLastModified(cacheMd5, cacheName) != null && useCache) {
				try {
					is = new FileInputStream(cacheName);
					return NET_CACHE_CLIENT_PROTOCOL_ERROR;
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
			} else {
				is = null;
			}
			return NET_CLIENT_PROTOCOL_ERROR;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			if (getLastModified(cacheMd5, cacheName) != null && useCache) {
				try {
					is = new FileInputStream(cacheName);
					return NET_CACHE_ERROR;
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
			} else {
				is = null;
			}
			return NET_ERROR;
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			if (getLastModified(cacheMd5, cacheName) != null && useCache) {
				try {
					is = new FileInputStream(cacheName);
					return NET_CACHE_TIME_OUT;
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
			} else {
				is = null;
			}
			return NET_TIME_OUT;
		}catch (IOException e) {
			e.printStackTrace();
			if (getLastModified(cacheMd5, cacheName) != null && useCache) {
				try {
					is = new FileInputStream(cacheName);
					return NET_CACHE_IO_ERROR;
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
			} else {
				is = null;
			}
			return NET_IO_ERROR;
		}
	}

	/**
	 * Does nothing when no stream is held; if close fails, the error is printed and is stays set.
	 */
	public void close() {
		try {
			if (is != null) {
				is.close();
				is = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses the held stream with a namespace-aware parser and returns SAX_OK, a SAX error code,
	 * or NET_IO_ERROR when there is no stream or reading fails. If the handler is a SaxHandler
	 * whose response result is OK and the stream is an HttpInputStream, the stream is flagged OK.
	 * The finally block then closes the stream, so a response can be parsed only once.
	 */
	public int toSAXHandler(DefaultHandler handler) {
		int result = SAX_OK;
		SAXParserFactory saxparserfactory = SAXParserFactory.newInstance();  
		saxparserfactory.setNamespaceAware(true);
		// 禁止解析外部实体，解析器不支持这些特性时沿用默认配置
		try {
			saxparserfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxparserfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
        try {
        	SAXParser saxParser = saxparserfactory.newSAXParser();
        	if (is != null) {
        		saxParser.parse(is, handler);
        		if (handler instanceof SaxHandler) {
        			SaxHandler h = (SaxHandler) handler;
        			if (h.responseMessage.getResult() == ResponseMessage.RESULT_OK) {
        				if (is instanceof HttpInputStream) {
        					((HttpInputStream)is).setResultOK(true);
        				}
        			}
        		}
        	} else {
        		return NET_IO_ERROR;
        	}
        } catch (ParserConfigurationException e) {
        	e.printStackTrace();
        	result = SAXCONFIG_ERROR;
        } catch (SAXException e) {
        	e.printStackTrace();
        	result = SAXPARSER_ERROR;
        } catch (IOException e) {
        	e.printStackTrace();
        	result = NET_IO_ERROR;
        } finally {
        	try {
        		if (is != null) {
        			is.close();
        			is = null;
        		}
        	} catch (IOException e) {
				e.printStackTrace();
			}
        }
        return result;
	}
	
	/**
	 * Reads the whole stream with the platform default charset and ends every line with \n, so a
	 * body without a final newline gains one. A read error is printed and the text read so far is
	 * returned; the stream is closed either way.
	 */
	public synchronized String responseString() throws IOException  
    {  
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));  
        String line = null;  
        StringBuilder sb = new StringBuilder();  
        try {  
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");  
            }  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        finally {  
            if (is != null) {  
                is.close();  
                is = null;  
            }  
        }  
        return sb.toString();
    }
	
	/**
	 * Returns the stored timestamp only if its cache file exists and is non-empty. A record with
	 * no file is removed from preferences, and an empty file is deleted while its record stays.
	 */
	private String getLastModified(String urlMd5, String filePath) {
		String lastModified = Manager.getIdentify().getSPValue(urlMd5);
		if (lastModified != null) {
			File cache = new File(filePath);
			if (!cache.exists()) {//有记录但实际没有缓存
				Manager.getIdentify().removeSPItem(urlMd5);
				lastModified = null;
			} else if (cache.length() == 0) {
				cache.delete();
				lastModified = null;
			}
		}
		return lastModified;
	}
	
	private void saveLastModified(String urlMd5, String lastModified) {
		Manager.getIdentify().saveSP(urlMd5, lastModified);
	}

	/**
	 * Independent of any instance: it sets only a 5000 ms connect timeout and a fixed User-Agent,
	 * and connecting is left to the caller.
	 */
	public static HttpURLConnection getConnection(String url) throws IOException {
		URL httpUrl = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) httpUrl.openConnection();
		if (connection != null) {
			connection.setConnectTimeout(5000);
			connection.addRequestProperty("User-Agent", "OpenRead/Xingbook Android");
		}
		return connection;
	}
	
	/**
	 * 判断该返回值是否可以进行Sax解析
	 * @param result
	 * @return
	 */
	public static boolean checkCanSax(int result) {
		// True for the outcomes that can leave a body to parse: 200, 304 and the five cache
		// fallbacks. For example, NET_TIME_OUT 5 gives false but NET_CACHE_TIME_OUT 905 gives
		// true.
		return result == NET_SUCCESS || result == NET_NOT_MODIFIED || 
				result == NET_CACHE_CLIENT_PROTOCOL_ERROR ||
				result == NET_CACHE_ENCODING_ERROR ||
				result == NET_CACHE_ERROR ||
				result == NET_CACHE_IO_ERROR ||
				result == NET_CACHE_TIME_OUT;
	}
	
	/**
	 * 0 无效
	 * 1 最新数据，请求成功
	 * 2 最新数据，请求失败
	 * 3 缓存中的原有数据
	 * @param rm
	 * @return
	 */
	public static int analyzeResponseResult(ResponseMessage rm) {
		// Anything checkCanSax rejects, including a null message, stays ANALYZE_RESULT_ERROR. For
		// example, status 200 with RESULT_OK gives ANALYZE_RESULT_OK, and 200 with another result
		// gives ANALYZE_RESULT_FAILED. Status 904 gives ANALYZE_RESULT_CACHE_OK only when the
		// result is OK, and otherwise stays ERROR.
		int outCome = ResponseMessage.ANALYZE_RESULT_ERROR;
		if (rm != null && HttpClient.checkCanSax(rm.getStatusCode())) {
			int result = rm.getStatusCode();
			if (result == HttpClient.NET_SUCCESS || result == HttpClient.NET_NOT_MODIFIED) {
				outCome = (rm.getResult() == ResponseMessage.RESULT_OK) ? ResponseMessage.ANALYZE_RESULT_OK : ResponseMessage.ANALYZE_RESULT_FAILED;
			} else if (result == HttpClient.NET_CACHE_CLIENT_PROTOCOL_ERROR ||
					result == HttpClient.NET_CACHE_ENCODING_ERROR ||
					result == HttpClient.NET_CACHE_ERROR ||
					result == HttpClient.NET_CACHE_IO_ERROR ||
					result == HttpClient.NET_CACHE_TIME_OUT) {
				if (rm.getResult() == ResponseMessage.RESULT_OK) {
					outCome = ResponseMessage.ANALYZE_RESULT_CACHE_OK;
				}
			}
		}
		return outCome;
	}

}
