/*
 * Static helpers that turn strings into numbers, positions and query parameters with fallbacks,
 * produce hex MD5 digests of text and files, and build short display texts such as dates, view
 * counts and relative times. The two date methods share one static Date that each call resets
 * before formatting. toDateString also reuses one static formatter, while toDatetimeString builds
 * a new one per call. getTopicTime falls back to toDateString, and fileMD5 builds its text with
 * byteArrayToHex.
 */
package cn.tallenix.xbook.util;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StringUtil {
	private static final String TAG = StringUtil.class.getSimpleName();
	
	private static final SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
	private static final Date date = new Date();
	public static final char POSITION_SPILIT = ',';

	public static String toDateString(long datetime){
		date.setTime(datetime);
		
		
		return dateFormat.format(date);
	}
	
	public static String toDatetimeString(long datetime){
		date.setTime(datetime);
		
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault()).format(date);
	}
	
	/**
	 * 字符串转换成整型
	 * @param string
	 * @return
	 */
	public static int toInt(String string,int defaultV) {
		// Null or empty input returns defaultV. Any parse failure, such as " 5" with a space or
		// "5.0", also returns defaultV.
		if(string != null && !string.equals(""))
			try {
				return Integer.parseInt(string);
			} catch (NumberFormatException e) {
			}
		return defaultV;
	}
	
	/**
	 * 字符串转换为Float型
	 * @param string
	 * @param defaultV 默认值
	 * @return
	 */
	public static float toFloat(String string,float defaultV) {
		if(string != null && !string.equals(""))
			try {
				return Float.parseFloat(string);
			} catch (NumberFormatException e) {
			}
		return defaultV;
	}

	
	/**
	 * 字符串转换Long
	 * @param string
	 * @return
	 */
	public static long toLong(String string,long defaultV) {
		if(string != null && !string.equals(""))
			try {
				return Long.parseLong(string);
			} catch (NumberFormatException e) {
			}
		return defaultV;
	}
	
	/**
	 * 字符串转换为boolean
	 * @param string
	 * @param defaultV 默认值
	 * @return
	 */
	public static boolean toBoolean(String string,boolean defaultV) {
		if(string != null && !string.equals(""))
			try {
				// parseBoolean never fails and gives true only for "true" in any letter case. So
				// "yes" or "1" yield false, and defaultV applies only to null or empty text.
				return Boolean.parseBoolean(string);
			} catch (NumberFormatException e) {
			}
		return defaultV;
	}
	
	/**
	 * String[] 变成 string
	 * @param array
	 * @return
	 */
	public static String arrayToString(String[] array) {
		String result = "";
		if (array == null || array.length == 0) 
			return result;
		
		StringBuffer sb = new StringBuffer();
		
		final int len = array.length;
        // Puts a comma between elements and none at the ends: {"a","b","c"} gives "a,b,c", and a
        // null element is written as "null".
        for (int i = 0; i < len; i++) {
        	sb.append(array[i]);
        	
        	if (i >= 0 && i < len - 1) {
				sb.append(POSITION_SPILIT);
			}
        }
       
        result = sb.toString();
		return result;
	}
	
	/**
	 *  position字符串转换成Position（－1,-1）格式
	 * @param position
	 * @return
	 */
	public static Position toPosition(String position) {
		// Returns null for null or empty input. "3,4" gives (3,4) and "3,x" gives (3,0). Text
		// that contains no comma also gives null.
		Position p = null;
		if(position != null && !position.equals("")){
			// Only the first comma splits the text, so "1,2,3" gives x 1 and y 0, because "2,3"
			// fails to parse.
			int index = position.indexOf(POSITION_SPILIT);
			if(index > -1)
				p = new Position(toInt(position.substring(0,index),0),toInt(position.substring(index+1),0));
		}
		return p;
	}
	
	/**
	 * 获取MD5（msgDigest）信息摘要生成
	 * @param text 文本
	 * @return
	 */
	public static String MD5(String text) {
		char[] hexDigits = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
        String result = null;
        byte[] textBytes;
		try {
			// getBytes uses the platform default charset. Any exception, including one from a null
			// text, makes the method return null.
			textBytes = text.getBytes();
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(textBytes);
			byte[] digest = mdTemp.digest();
			int digestLength = digest.length;
			char[] hexChars = new char[digestLength*2];
			int index = 0;
			for(byte b : digest){
				// The byte is widened to a sign-extended int, so the mask is needed to keep only
				// the high nibble. 0xAB gives 'a' then 'b'; hex here is lowercase, unlike
				// byteArrayToHex.
				hexChars[index++] = hexDigits[b>>>4 & 0xf];
				hexChars[index++] = hexDigits[b & 0xf];
			}
			result = new String(hexChars);
		} catch (Exception e) {
		}
        return result;
    }
	
	/**
     * 获取Get提交的url中的参数信息
     * @param queryString
     * @return
     */
    public static List<NameValuePair> getQueryParamsList(String queryString) {
    	if(queryString != null && queryString.startsWith("?"))
    		queryString = queryString.substring(1);
    	List<NameValuePair> result = new ArrayList<NameValuePair>();
        if(queryString != null && !queryString.equals("")){
        	String[] params = queryString.split("&");
    		for (String param : params) {
    			// Pairs without '=' are skipped, and split drops a trailing empty part, so "a=" is
    			// skipped too. In "a=b=c" only "b" is kept as the value, and values are not
    			// URL-decoded.
    			if (param != null && !param.equals("") && param.indexOf('=') > -1) {
    				String[] temp = param.split("=");
    				if (temp.length > 1) {
    					result.add(new BasicNameValuePair(temp[0], temp[1]));
    				}
    			}
    		}
        }
		return result;
    }
    
    /**
	 * 是否有值
	 * @param str
	 * @return
	 */
	public static boolean hasValue(String str){
		return str != null && !"".equals(str);
	}
	
	/**
	 * 计算文件的 md5
	 * @param inputFile
	 * @return
	 */
	public static String fileMD5(String inputFile) {
        //缓冲区大小
        int bufferSize = 1024;
        FileInputStream fileInputStream = null;
        DigestInputStream digestInputStream = null;
        try {
            //拿到一个MD5转换器
            MessageDigest messageDigest =  MessageDigest.getInstance("MD5");
            //使用DigestInputStream
            fileInputStream = new FileInputStream(inputFile);
            // Each read through this stream also feeds its bytes to the digest, so the empty loop
            // below hashes the whole file.
            digestInputStream = new DigestInputStream(fileInputStream,messageDigest);
            //read的过程中进行MD5处理，直到读完文件
            byte[] buffer = new byte[bufferSize];
            while (digestInputStream.read(buffer) > 0);
            //获取最终的MessageDigest
            MessageDigest resultMessageDigest = digestInputStream.getMessageDigest();
            //拿到结果，也是字节数组，包含16个元素
            byte[] resultByteArray = resultMessageDigest.digest();
            //同样，把字节数组转换成字符串
            return byteArrayToHex(resultByteArray);
        } catch (NoSuchAlgorithmException e) {
            // If the algorithm is missing or opening or reading fails, the result is null, and the
            // finally block still runs.
            return null;
        } catch (IOException e){
        	return null;
		}finally {
            try {
            	// If opening failed, a stream is still null here, and the resulting exception is
            	// caught and logged like any other close failure.
            	digestInputStream.close();
            } catch (Exception e) {
            	Log.w(TAG, "Method fileMD5 throws Exception!");
            }
            try{
            	fileInputStream.close();
            }catch(Exception e){
            	Log.w(TAG, "Method fileMD5 throws Exception!");
            }
            
        }
    }
	
	/**
	 * 字节数组转换成字符串
	 * @param byteArray
	 * @return
	 */
	public static String byteArrayToHex(byte[] byteArray) {
        //首先初始化一个字符数组，用来存放每个16进制字符
        char[] hexDigits = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
        char[] resultCharArray =new char[byteArray.length * 2];
        
		int index = 0;
		for (byte b : byteArray) {
			// This is the same nibble split as in MD5 but in uppercase, so {0x0F, 0xA0} gives
			// "0FA0".
			resultCharArray[index++] = hexDigits[b>>>4 & 0xf];
			resultCharArray[index++] = hexDigits[b & 0xf];
		}
        //字符数组组合成字符串返回
        return new String(resultCharArray);
   
    }
	
	/**
	 * 获取浏览数的文字
	 * @param viewNum
	 * @return
	 */
	public static String getViewNumString(int viewNum){
		StringBuilder result = new StringBuilder();
		// Above 10000 views the count is shown in units of 10000, with one truncated decimal added
		// only when the remainder exceeds 1000. So 123456 gives "12.3万", 10500 gives "1万", and
		// exactly 10000 stays "10000".
		if(viewNum > 10000){
			int temp = viewNum/10000;
			result.append(temp);
			temp = viewNum%10000;
			if(temp > 1000){
				result.append(".").append(temp/1000);
			}
			result.append("万");
		}else{
			result.append(viewNum);
		}
		return result.toString();
	}
	
	/**
	 * 获取主题时间
	 * @param time
	 * @return
	 */
	public static String getTopicTime(long time){
		StringBuilder result = new StringBuilder("");
		long temp = System.currentTimeMillis() - time;
		// Anything within one minute either way gives "刚刚". Up to an hour in the past gives whole
		// minutes, and up to a day gives whole hours, so 5400000 ms ago gives "1小时前". Older times,
		// or more than a minute in the future, fall back to the date.
		if(Math.abs(temp) < 60000){
			result.append("刚刚");
		}else if(temp < 3600000 && temp > 0){
			long m = temp/60000;
			result.append(m).append("分钟前");
		}else if(temp < 86400000 && temp > 0){
			long h = temp / 3600000;
			result.append(h).append("小时前");
		}else{
			result.append(StringUtil.toDateString(time));
		}
		return result.toString();
	}
	
	/** 
     * 判断当前字符是否为Emoji表情 
     * @param codePoint
     * @return 
     */  
    public static boolean isEmojiCharacter(char codePoint) {  
         // Returns true for chars outside the listed ranges: control chars other than tab, LF and
         // CR, the surrogate halves 0xD800 to 0xDFFF that encode most emoji, and 0xFFFE and
         // 0xFFFF.
         return !((codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||  
            (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||  
            ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)  
                && (codePoint <= 0x10FFFF)));  
    }
}
