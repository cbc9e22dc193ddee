/*
 * Helpers for HTTP requests, a database-backed response cache and JSON-to-object mapping by
 * reflection. postQuery, postHtml, postQueryWithRetry and postReplyQuery encrypt the query with
 * Encryptor and send it as the multipart part "q". They return the body of the first 200 response
 * or null, and differ in attempt count and timeouts. postImei sends an unencrypted imei once, and
 * httpGet does a plain GET that yields "" on failure. loadWithCache and loadCachedValue build on
 * postQuery and httpGet: they either read the stored MemoryCache value for a key, or fetch fresh
 * data, store it under that key and fall back to the stored value when the fetch comes back empty.
 */
package com.belvenix.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.c.a.b_2;
import com.c.a.c.c.e;
import com.c.a.d.b;
import com.belvenix.crypto.Encryptor;
import com.belvenix.response.ChannelInfoResponse;
import com.belvenix.response.MemoryCache;
import com.belvenix.response.ServiceResponse;
import com.belvenix.response.ShopListData_V1;
import com.belvenix.response.ShopListItemInfo;
import com.belvenix.response.ShopListResponse;
import com.belvenix.response.ShopListResponse_V1;
import com.belvenix.response.TVResponse;
import com.belvenix.response.TVResponse_V1;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WapiUtil {
	
	/**
	 * Static, so every caller in the process shares the same instance of each of these holders.
	 */
	public static ChannelInfoResponse channelInfo;
	public static ServiceResponse serviceResponse = null;
	public static TVResponse tvResponse = null;
	public static TVResponse_V1 tvResponseV1 = null;
	public static List<ShopListData_V1> shopDataList = null;
	public static ShopListResponse_V1 shopListResponseV1 = null;
	public static List<ShopListItemInfo> shopItemList = null;
	public static ShopListResponse shopListResponse = null;

	
	public static int pageNum  = 1 ;

	public static int currentIndex = -1 ;
	
	/**
	 * Fills object's public fields from the JSON object text, matching each field by name, and
	 * returns the same object. getFields includes inherited public fields. A null object or json
	 * is returned untouched, and unparseable json is logged and leaves every field as it was. Each
	 * field has its own try, so a missing key or bad value skips only that field: for example
	 * {"count":"5"} sets an int count to 5, while {"id":12.5} leaves a long id unchanged because
	 * Long.valueOf("12.5") throws.
	 */
	public static Object jsonToObject(Object object,String json){
		
		if(object!=null && json!=null){
			try{
			Field[] fields =  object.getClass().getFields();
			if(fields!=null){
				JSONObject jsonObject = new JSONObject(json);
				for (Field field : fields) {
					try{
						
						// get throws for a missing key, so absent keys skip the field. An explicit
						// JSON null comes back as JSONObject.NULL, which String.valueOf turns into
						// the text "null" for String fields.
						Object result = jsonObject.get(field.getName());
							
						if(field.getType() == String.class){
						    field.set(object,String.valueOf(result));
						}else if(field.getType() == long.class){
						    field.set(object, Long.valueOf(String.valueOf(result)));
						}else if(field.getType() == int.class){
						    field.set(object, Integer.valueOf(String.valueOf(result)));
						}else if(field.getType() == boolean.class){
							 // Boolean.valueOf gives true only for the text "true" in any letter
							 // case, so 1 or "yes" become false.
							 field.set(object, Boolean.valueOf(String.valueOf(result)));
						}else{
							//按照成员变量的类型创建相应的变量
							if(field.getType().isArray()){
								//变量类型是数组类型,如果变量是String就不需要递归调用该函数
								JSONArray array = new JSONArray(String.valueOf(result));
								
								// The element type decides the branch: String elements are copied
								// as they are, and any other type is built per element through
								// recursion.
								Class<?> childType = field.getType().getComponentType();
								Object childObject = Array.newInstance(childType, array.length());
								
								//String不需要额外处理
								if(childType == java.lang.String.class){
									for (int k = 0 ; k < array.length() ; k ++) {
										Object element = array.get(k);
										// Array.set rejects an element that is not a String, such
										// as a number in the JSON array, and that exception skips
										// the whole field.
										Array.set(childObject, k, element);
									}
								}else{
									for (int k = 0 ; k < array.length() ; k ++) {
										// getString yields the element's JSON text, which the
										// recursive call parses again; newInstance needs a public
										// no-arg constructor on childType.
										String elementJson = array.getString(k);
										Object o = childType.newInstance();
										jsonToObject(o, elementJson);
										Array.set(childObject, k, o);
									}
								}
								// Reached only when every element succeeded, so a failure part-way
								// keeps the field's previous array.
								field.set(object, childObject);
							}else{
								//变量是一个完整的对象
								Object o = field.getType().newInstance();
								
								if (o instanceof java.lang.Object) {
									// The nested value's JSON text is parsed into the new
									// instance. Types that cannot be instantiated, such as Integer
									// or an interface like List, throw at newInstance before this
									// and are skipped.
									jsonToObject(o, String.valueOf(result));
									field.set(object, o);
								}
							}						
						}
					}catch(Exception e){
						Log.i("WAPIUtil", "convertSingleObject return Exception1+++");
					}
					
				}
			}
		}catch(Exception e){
			Log.i("WAPIUtil", "convertSingleObject return Exception2+++");
		}
	}
		return object;
	}
	
	/**
	 * 读取InputStream，返回该流包含的text字符串
	 * 
	 * @param is
	 * @return
	 */
	public static String readStream(InputStream is) {
		// The \A delimiter matches only at the start of input, so the single token is the whole
		// stream, decoded with the platform default charset. An empty stream has no token and
		// gives "".
		java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	/**
	 * Returns the body of a 200 response and "" for any other status or any exception, never null.
	 * Only the connect timeout is set, so a slow read is not limited here.
	 */
	public static String httpGet(String urlStr) {
		HttpURLConnection conn = null;
		String message="";
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			conn.setUseCaches(false);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = new BufferedInputStream(conn.getInputStream());
				message=readStream(inputStream);
			} else {
				System.out.println("请求失败！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				// Runs on every path, including after an exception, so the connection is released
				// each time.
				conn.disconnect();
			}
		}
		return message;
	}
	
	/**
	 * The key is both the URL fetched by httpGet and the cache lookup key. With useCache true only
	 * the store is read. Otherwise a non-empty response is stored under key and returned, and an
	 * empty one falls back to the stored value. The result is "" when nothing is stored or the
	 * lookup throws.
	 */
	public static String loadCachedValue(String key,Context context,boolean useCache) {
		b_2 db = DatabaseProvider.getDatabase(context);
		String cachedString = "";
		MemoryCache memoryData = new MemoryCache();
		if(useCache){
			memoryData = null;
			try {
				// Lookup exceptions are swallowed, leaving memoryData null so that "" is returned.
				memoryData = (MemoryCache) db.a(e.a(MemoryCache.class).a("key", "=", key));
			} catch (Exception e) {}
			if(memoryData != null){
				cachedString = memoryData.getValue();
			}
			Log.i("WAPIUtil", "返回缓存内容："+cachedString);
		}else{
			cachedString = WapiUtil.httpGet(key);
			if(cachedString != null && !TextUtils.isEmpty(cachedString)){
				//将服务端返回的结果写入数据库缓存 1.获取老数据 2.存入先数据
				try {
					// When any rows come back for this key they go to db.a before the fresh
					// MemoryCache goes to db.b.
					List<MemoryCache> oldDataList = db.b(e.a(MemoryCache.class).a("key", "=", key));
					if(oldDataList != null && oldDataList.size()>0){
						db.a(oldDataList);
					}
					memoryData = new MemoryCache();
					memoryData.setKey(key);
					memoryData.setValue(cachedString);
					db.b(memoryData);
				} catch (b e) {
					e.printStackTrace();
				}
			}else {
				memoryData = null;
				try {
					memoryData = (MemoryCache) db.a(e.a(MemoryCache.class).a("key", "=", key));
				} catch (Exception e) {}
				if(memoryData != null){
					cachedString = memoryData.getValue();
				}
				Log.i("WAPIUtil", "返回缓存内容："+cachedString);
			}
		}
		return cachedString;
	}
	
	/**
	 * 生成插件的URL路径
	 * 
	 * @param uid
	 * @param username
	 * @return
	 */
	public static String buildPluginUrl(String uid, String username) {
		// uid and username are concatenated as given, without URL encoding.
		return "http://plugins.portal.example/plugin.php?id=cutv_plate" + "&" + "uid=" + uid + "&" + "username=" + username;
	}
	
	/**
	 * Same cache flow as loadCachedValue, but the fetch uses postQuery, which returns null rather
	 * than "" on failure; TextUtils.isEmpty treats both as empty, so either triggers the fallback.
	 * useCache is a Boolean that is unboxed, so passing null throws NullPointerException.
	 */
	public static String loadWithCache(String address,String q,Context context,String key,Boolean useCache){
		
		
		b_2 db = DatabaseProvider.getDatabase(context);
		
		String cachedString = "";
		MemoryCache memoryData = new MemoryCache();
		if(TextUtils.isEmpty(key)){
			// The default key joins the plain address and the unencrypted q, for example address
			// "/api" with q "x=1" gives "/apix=1", so repeating the same request hits the same
			// row.
			key = address+q;
		}
		
		if(useCache){
		
			memoryData = null;
			try {
				
				memoryData = (MemoryCache) db.a(e.a(MemoryCache.class).a("key", "=", key));
				
			} catch (Exception e) {
				
			}
			if(memoryData != null){
				cachedString = memoryData.getValue();
			}
			Log.i("WAPIUtil", "返回缓存内容："+cachedString);
			
		}else{
			//不使用缓存  i)请求网络；ii)---错误，取上次 we)+正确，将服务端返回的结果写入数据库缓存 1.获取老数据 2.存入先数据
			cachedString = WapiUtil.postQuery(address,q);
			if(cachedString != null && !TextUtils.isEmpty(cachedString)){
				//将服务端返回的结果写入数据库缓存 1.获取老数据 2.存入先数据
				try {
					List<MemoryCache> oldDataList = db.b(e.a(MemoryCache.class).a("key", "=", key));
					if(oldDataList != null && oldDataList.size()>0){
						db.a(oldDataList);
					}
					memoryData = new MemoryCache();
					memoryData.setKey(key);
					memoryData.setValue(cachedString);
					db.b(memoryData);
				} catch (b e) {
					e.printStackTrace();
				}
			}else{
				memoryData = null;
				try {
					memoryData = (MemoryCache) db.a(e.a(MemoryCache.class).a("key", "=", key));
				} catch (Exception e) {
					
				}
				if(memoryData != null){
					cachedString = memoryData.getValue();
				}
				Log.i("WAPIUtil", "返回缓存内容："+cachedString);
			}
		}
		
		
		return cachedString;
	}
	
	/**
	 * 将imei 传过去
	 * @param address
	 * @param imei
	 * @return
	 */
	public static String postImei(String address,String imei) {
		// One attempt only, with 20 s connect and socket timeouts, sending the imei as a single
		// UTF-8 multipart part. Returns the body on status 200, and null otherwise, including
		// after any exception.
		try{
			HttpPost httpRequest = new HttpPost(address);
			HttpClient client = new DefaultHttpClient();
			MultipartEntity bodyMultipart = new MultipartEntity();
			//设置超时时间
			HttpParams httpParams = client.getParams();
			httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
			httpParams.setParameter(HttpConnectionParams.SO_TIMEOUT, 20000);
			bodyMultipart.addPart("imei",
					new StringBody(imei,Charset.forName(HTTP.UTF_8)));
			
			httpRequest.setEntity(bodyMultipart);
			HttpResponse response = client.execute(httpRequest);
			//若状态码为200 ok 
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				String strResult = EntityUtils.toString(response.getEntity(), "utf-8");  
				if( strResult == null || strResult == "")
				{
					return null ;
				}
				else
				{
					return strResult;
				}
			}else{
				Log.i("WAPIUtil","\u951f\u65a4\u62f7\u951f\u622a\u8fbe\u62f7\u951f\u65a4\u62f7\u951f\u8beb\uff1a"+response.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			Log.e("WAPIUtil","postParam\u951f\u5c4a\u5e38!");
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 重试次数为2 每次超时时间是10秒，超过该时间后，进行重试
	 * @return
	 */
	public static String postQueryWithRetry(String address,String q) {
		
		// At most 2 attempts. A non-200 status or an exception moves on to the next attempt, while
		// a 200 returns at once even when its body is empty, so only failures are retried. The
		// result is null once both attempts fail.
		for(int retry_count = 0 ;retry_count < 2 ;retry_count ++){
			
			try{
				//加密
				String encryptQParam = new Encryptor("YOUR_ENCRYPTION_KEY").encrypt(q);
				Log.i("WAPIUtil",retry_count+" ---url == "+address);
				Log.i("WAPIUtil","qParam == "+q+" --encryptQParam == "+encryptQParam);
				
				HttpPost httpRequest = new HttpPost(address);
				// A new client for each attempt, so the timeouts set below apply to this attempt
				// alone.
				HttpClient client = new DefaultHttpClient();
				MultipartEntity bodyMultipart = new MultipartEntity();
				//设置超时时间
				 HttpParams httpParams = client.getParams();
				// CONNECTION_TIMEOUT limits connecting and SO_TIMEOUT limits each wait for data,
				// so a single attempt can last longer than 10 s in total.
				httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpParams.setParameter(HttpConnectionParams.SO_TIMEOUT, 10000);
				bodyMultipart.addPart("q",
						new StringBody(encryptQParam,Charset.forName(HTTP.UTF_8)));
				
				httpRequest.setEntity(bodyMultipart);
				HttpResponse response = client.execute(httpRequest);
				//若状态码为200 ok 
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					String strResult = EntityUtils.toString(response.getEntity(), "utf-8");  
					Log.i("WAPIUtil","postParam\u951f\u622a\u9769\u62f7--scontent == "+strResult);
					if( strResult == null || strResult == "")
					{
						return null ;
					}
					else
					{
						return strResult;
					}
				}else{
					Log.i("WAPIUtil","\u951f\u65a4\u62f7\u951f\u622a\u8fbe\u62f7\u951f\u65a4\u62f7\u951f\u8beb\uff1a"+response.getStatusLine().getStatusCode());
					// The error body is read and logged before the loop tries again.
					Log.i("WAPIUtil","\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u6377\uff4f\u62f7"+EntityUtils.toString(response.getEntity(), "utf-8"));
				}
			}catch(Exception e){
				Log.e("WAPIUtil","postParam\u951f\u5c4a\u5e38!");
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/** A value for a posted query, URL-encoded so that & = + and the like reach the server as typed. */
	public static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	/**
	 * Delegates unchanged to postQuery, so it uses the same encryption, 2 attempts and 5 s
	 * timeouts.
	 */
	public static String postHtml(String address,String q) {
		return postQuery(address, q);
	}

	/**
	 * 重试次数为2 每次超时时间是5秒，超过该时间后，进行重试
	 * @param address
	 * @param q
	 * @return
	 */
	public static String postQuery(String address,String q) {
		
		// Same attempt loop as postQueryWithRetry but with 5 s timeouts; loadWithCache treats its
		// null result as a failed fetch.
		for(int retry_count = 0 ;retry_count < 2 ;retry_count ++){
			
			try{
				//加密
				String encryptQParam = new Encryptor("YOUR_ENCRYPTION_KEY").encrypt(q);
				Log.i("WAPIUtil",retry_count+" ---url == "+address);
				Log.i("WAPIUtil","qParam == "+q+" --encryptQParam == "+encryptQParam);
				
				HttpPost httpRequest = new HttpPost(address);
				HttpClient client = new DefaultHttpClient();
				 MultipartEntity bodyMultipart = new MultipartEntity();
				 //设置超时时间
				 HttpParams httpParams = client.getParams();
				httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
				httpParams.setParameter(HttpConnectionParams.SO_TIMEOUT, 5000);
				bodyMultipart.addPart("q",
					new StringBody(encryptQParam,Charset.forName(HTTP.UTF_8)));
				
				httpRequest.setEntity(bodyMultipart);
				HttpResponse response = client.execute(httpRequest);
				//若状态码为200 ok 
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					String strResult = EntityUtils.toString(response.getEntity(), "utf-8");  
					Log.i("WAPIUtil","postParam\u951f\u622a\u9769\u62f7--scontent == "+strResult);
					if( strResult == null || strResult == "")
					{
						return null ;
					}
					else
					{
						return strResult;
					}
				}else{
					Log.i("WAPIUtil","\u951f\u65a4\u62f7\u951f\u622a\u8fbe\u62f7\u951f\u65a4\u62f7\u951f\u8beb\uff1a"+response.getStatusLine().getStatusCode());
					Log.i("WAPIUtil","\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u6377\uff4f\u62f7"+EntityUtils.toString(response.getEntity(), "utf-8"));
				}
			}catch(Exception e){
				Log.e("WAPIUtil","postParam异常!");
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * 重试次数为10 每次超时时间是6秒，超过该时间后，进行重试
	 * @param address
	 * @param q
	 * @return
	 */
	public static String postReplyQuery(String address,String q) {
		
		// Up to 10 attempts with 6 s timeouts. As in the other post methods, a 200 returns at once
		// and anything else retries, giving null after the tenth failure.
		for(int retry_count = 0 ;retry_count < 10;retry_count ++){
			
			// Created before the try so that the catch block can reach it and shut down its
			// connection manager when an attempt throws; a non-200 response skips that shutdown.
			HttpClient client = new DefaultHttpClient();
			try{
				//加密
				String encryptQParam = new Encryptor("YOUR_ENCRYPTION_KEY").encrypt(q);
				Log.i("WAPIUtil",retry_count+"--postreplyParam ---url == "+address);
				Log.i("WAPIUtil","postreplyParam - qParam == "+q+" --encryptQParam == "+encryptQParam);
				
				HttpPost httpRequest =new HttpPost(address);
				 MultipartEntity bodyMultipart = new MultipartEntity();
				 //设置超时时间
				 HttpParams httpParams = client.getParams();
				httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);
				httpParams.setParameter(HttpConnectionParams.SO_TIMEOUT, 6000);
				bodyMultipart.addPart("q",
					new StringBody(encryptQParam,Charset.forName(HTTP.UTF_8)));
				
				httpRequest.setEntity(bodyMultipart);
				HttpResponse response = client.execute(httpRequest);
				//若状态码为200 ok 
				
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					String strResult = EntityUtils.toString(response.getEntity(), "utf-8");  
					Log.i("WAPIUtil","postParam\u951f\u622a\u9769\u62f7--scontent == "+strResult);
					if( strResult == null || strResult == "")
					{
						return null ;
					}
					else
					{
						return strResult;
					}
				}else{
					Log.i("WAPIUtil","\u951f\u65a4\u62f7\u951f\u622a\u8fbe\u62f7\u951f\u65a4\u62f7\u951f\u8beb\uff1a"+response.getStatusLine().getStatusCode());
				}
			}catch(Exception e){
				e.printStackTrace();
				if (client != null) {
					// Releases this attempt's connections before the loop builds a new client.
					client.getConnectionManager().shutdown();
					Log.e("WAPIUtil","postParam\u951f\u5c4a\u5e38! shutdown");
				}
			}
		}
		return null;
	}
	
	
}
