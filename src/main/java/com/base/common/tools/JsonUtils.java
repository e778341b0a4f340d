/*
 * Converts between JSON text and objects using Gson and org.json, and turns a flat JSON object
 * into a URL-encoded query string. The lenient parse, toJson and list methods return null on
 * failure. parseStrict and parseListStrict let exceptions reach the caller instead. The list
 * methods split a JSON array with org.json and pass each element's text to parse or parseStrict,
 * recursing into nested arrays.
 */
package com.base.common.tools;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lidroid.xutils.http.client.util.URLEncodedUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***JSON辅助方法**/
public class JsonUtils {
	/**
	 * Builds a default Gson for each call. Any parse error is printed and null is returned, so
	 * null can mean bad input or a JSON null.
	 */
	public static <T> T parse(String json, Class<T> classT) {
		GsonBuilder gb = new GsonBuilder();
		Gson gson = gb.create();
		T t = null;
		try {
			t = gson.fromJson(json, classT);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	/**
	 * Takes a Type for generic targets such as parameterised lists, and follows the same
	 * null-on-error rule.
	 */
	public static <T> T parse(String jsonStr,Type type){
		GsonBuilder gb = new GsonBuilder();
		Gson gson = gb.create();
		T t = null;
		try {
			t = gson.fromJson(jsonStr, type);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	/**
	 * com.google.gson.JsonObject转成url参数
	 * 
	 * @param data
	 * @return data为null时返回空字符串
	 */
	public static String toUrlParams(JsonObject data) {
		String param = "";
		if (data == null) {
			return param;
		} else {
			List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
			for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
				String key = entry.getKey() instanceof String ? entry.getKey() : null;
				// Primitives are written without quotes through getAsString, while objects, arrays
				// and JSON null fall back to their JSON text. For example, {"a":1,"b":[2]} gives
				// a=1&b=%5B2%5D.
				String value = entry.getValue() instanceof JsonPrimitive ? ((JsonPrimitive)entry.getValue()).getAsString() : null;
				key = key == null ? entry.getKey().toString() : key;
				value = value == null ? entry.getValue().toString() : value;
				list.add(new BasicNameValuePair(key,value));
			}
			// Joins the pairs with & and form-encodes each key and value in UTF-8, so an empty
			// object yields "".
			param = URLEncodedUtils.format(list,"UTF-8");
			return param;
		}
	}
	
	public static String jsonToUrlParams(String data){
		if(TextUtils.isEmpty(data)){
			return "";
		}
		try {
			String param = "";
			// Malformed JSON throws here and is handled below with a toast and an empty string.
			JSONObject json = new JSONObject(data);
			List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
			Iterator<String> it = json.keys();
			while(it.hasNext()){
				String key = it.next();
				Object value = json.get(key);
				if(value == null){
					continue;
				}
				// Strings are used as they are, while numbers, booleans and nested objects or
				// arrays become their toString text.
				String v = value instanceof String ? (String)value : null;
				v = v == null ? value.toString() : v;
				list.add(new BasicNameValuePair(key,v));
			}
			param = URLEncodedUtils.format(list, "UTF-8");
			return param;
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showToast("参数异常,请重试");
			return "";
		}
	}

	/**
	 * Serialises with the given Type. Any error is swallowed and null is returned.
	 */
	public static String toJson(Object data,Type type){
		String ret = null;
		try{
			GsonBuilder gb = new GsonBuilder();
			Gson gson = gb.create();
			ret = gson.toJson(data,type);

		}catch (Exception e){

		}
		return  ret;
	}

	public static String toJson(Object data){
		String ret = null;
		try{
			GsonBuilder gb = new GsonBuilder();
			Gson gson = gb.create();
			ret = gson.toJson(data);

		}catch (Exception e){

		}
		return  ret;
	}


    /**
     * Unlike parse, Gson's exceptions for malformed or mismatched JSON propagate to the caller.
     */
    public static <T> T parseStrict(String json, Class<T> classT) {
        GsonBuilder gb = new GsonBuilder();
        Gson gson = gb.create();
        T t = null;
            t = gson.fromJson(json, classT);
        return t;
    }


    public static <T> List<T> parseList(String json,Class<T> classT){
        List<T> list = null;
        try{
            // Input that is not an array makes the whole result null. An element Gson cannot map
            // becomes a null entry, because parse swallows its error.
            JSONArray jsonArr = new JSONArray(json);
            list = new ArrayList<T>();
            for(int i = 0; i < jsonArr.length(); i++){
                list.add(parse(jsonArr.get(i).toString(),classT));
            }

        }catch (Exception e){
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Returns a raw list whose items are parsed objects or, for inner arrays, lists built
     * recursively. For example, [[{}],{}] gives [[T],T].
     */
    public static List  parseNestedList(String json,Class<?> classT){
        List<Object> list = null;
        try{
            JSONArray jsonArr = new JSONArray(json);
            list = new ArrayList<Object>();
            for(int i = 0; i < jsonArr.length(); i++){
                if(jsonArr.get(i) instanceof JSONArray){
                    list.add(parseNestedList(jsonArr.get(i).toString(),classT));
                }else{
                    list.add(parse(jsonArr.get(i).toString(),classT));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            list = null;
        }
        return list;
    }


    /**
     * Builds the array text by hand so nested lists become nested JSON arrays. Each element is
     * followed by a comma, and the last comma is overwritten with ']', so two objects give "[a,b]"
     * and a null or empty list gives "[]".
     */
    public static String toJsonList(List<?> lis,Type type){
        try{
            StringBuilder sbList = new StringBuilder();
            sbList.append("[");
            if(lis != null && lis.size() > 0){
                for(Object o : lis){
                    if(o instanceof List){
                        sbList.append(toJsonList((List<?>) o,type));
                    }else{
                        // toJson returns null on error, and StringBuilder appends that as the text
                        // "null".
                        sbList.append(toJson(o,type));
                    }
                    sbList.append(",");
                }
                sbList.setCharAt(sbList.length() - 1,']');
            }else{
                sbList.append("]");
            }
            return sbList.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Strict form of parseList: input that is not an array, or any element that fails to map,
     * throws instead of producing null.
     */
    public static <T> List<T> parseListStrict(String json, Class<T> classT) throws JSONException {
        JSONArray jsonArr = new JSONArray(json);
        List<T> list = new ArrayList<T>();
        for(int i = 0; i < jsonArr.length(); i++){
            list.add(parseStrict(jsonArr.get(i).toString(), classT));
        }
        return list;
    }
}
