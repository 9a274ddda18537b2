/*
 * Static helpers for an Android app: device identifiers, Wi-Fi scanning, AES string encryption,
 * form-encoded HTTP POST calls to a JSON API, JSON-to-map conversion, value casts, URL encoding, a
 * repeating connectivity check and full-screen window setup. An API call runs in three steps:
 * apiRequest or apiRequest_Mnt resolves the URL, endpoint and params from an ArrayMap, then a
 * background AsyncTask flattens the params, posts them, parses the reply through
 * jsonToMap/toMap/toList and wraps it with returnApiResponseParams, and finally onPostExecute
 * hands the inner response map to the caller's callback. Shared static state includes the
 * application context, the last user agent string, the connectivity manager and the decor view.
 */
package jp.co.sydenix.gl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.ArrayMap;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    final private static String TAG = "Utils";
    public static String token;
    public static final String PLAT_FORM = "android";
    /**
     * Reassigned on every tick of the connectivity check in getWifiStatus.
     */
    private static ConnectivityManager cm;
    /**
     * Written on the calling thread by each API call just before its task starts and read later on
     * the background thread, so concurrent calls share whichever value was written last.
     */
    private static String userAgent = "";
    /**
     * Holds the decor view of the last Activity passed to setFullScrean on API 19 and above.
     */
    private static View decor;

    /**
     * Resolved once when the class loads, from ApplicationController.getInstance(); methods
     * without a Context parameter, such as the API calls and DPtoPX, depend on it.
     */
    private static Context context =
            ApplicationController.getInstance().getApplicationContext();

    /**
     * Returns null when Wi-Fi is not enabled; otherwise it returns the manager's current result
     * list, since startScan only requests a scan and does not wait for it to finish.
     */
    public static List<ScanResult> scanWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);

        List<ScanResult> accessPoints = null;
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            wifiManager.startScan();
            accessPoints = wifiManager.getScanResults();

        }

        return accessPoints;
    }

    /**
     * Never returns null: an ArrayMap input comes back as the same instance, and any other value,
     * including null, yields a new empty map.
     */
    public static ArrayMap<String, Object> obj2ArrayMap(Object obj) {
        ArrayMap<String, Object> castedObj = new ArrayMap<String, Object>();
        if (obj instanceof ArrayMap<?, ?>) {
            castedObj = (ArrayMap) obj;
        }
        return castedObj;
    }

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return androidId;
    }

    /**
     * Reads the address of the wlan0 interface once and caches it in the default SharedPreferences
     * under "wifiMacAddress"; returns an empty string when Wi-Fi is off, wlan0 is absent, it has
     * no hardware address, or a SocketException occurs.
     */
    public static String getMacAddress(Context context) {
        String macAddress = "";
        String bin = "";
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // A cached value short-circuits everything below, so the interface is only queried while
        // nothing is stored.
        macAddress = preferences.getString("wifiMacAddress", "");
        if (macAddress == "") {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            boolean isWifiEnabled = wifiManager.isWifiEnabled();
            if (isWifiEnabled) {
                try {
                    NetworkInterface nic = NetworkInterface.getByName("wlan0");
                    if (nic != null) {
                        byte[] bs = nic.getHardwareAddress();
                        if (bs != null) {
                            // Each byte becomes two uppercase hex digits, joined by colons; the
                            // formatter treats a negative byte as unsigned, so bytes 0x0A and 0xAB
                            // give "0A:AB".
                            for (byte b : bs) {
                                macAddress += (macAddress == "" ? "" : ":")
                                        + String.format("%02X", b);
                                bin = bin + Integer.toBinaryString(b);
                            }
                            nic.getDisplayName();
                        }
                    }
                    // Only a non-empty result is persisted, so a failed read is retried on the
                    // next call.
                    if (macAddress != "") {
                        preferences.edit()
                                .putString("wifiMacAddress", macAddress)
                                .commit();
                    }
                } catch (SocketException e) {
                }
            }
        }
        return macAddress;
    }

    /**
     * Returns the Base64 text of the AES ciphertext, or an empty string if any of the caught
     * crypto or encoding exceptions occurs; decryptString must be given the same key to reverse
     * it.
     */
    public static String encryptString(String string, String key) {
        String encryptString = "";
        try {
            // The key's UTF-8 bytes are copied into a zero-filled 16-byte buffer, making a 128-bit
            // AES key: a 3-byte key keeps its 3 bytes plus 13 zeros, and bytes after the 16th are
            // dropped, so keys sharing their first 16 bytes are equivalent.
            int keySize = 16;
            byte[] aesKey = new byte[keySize];
            java.util.Arrays.fill(aesKey, (byte) 0x00);
            byte[] passwordBytes = key.getBytes("UTF-8");
            for (int i = 0; i < passwordBytes.length && i < keySize; i++) {
                aesKey[i] = passwordBytes[i];
            }
            SecretKeySpec keySpec = new SecretKeySpec(aesKey, "AES");

            byte[] stringBytes = string.getBytes("UTF-8");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            // PKCS5 padding rounds the data up to a whole 16-byte block (5 input bytes give 16
            // bytes of ciphertext, 24 Base64 characters), and Base64.DEFAULT wraps its output with
            // line breaks.
            encryptString = Base64.encodeToString(cipher.doFinal(stringBytes),
                    Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return encryptString;
    }

    /**
     * Mirrors encryptString: it builds the same 16-byte key, Base64-decodes the input, decrypts,
     * and reads the bytes as UTF-8; a wrong key or corrupted text usually ends in a caught
     * exception and an empty string.
     */
    public static String decryptString(String string, String key) {
        String decodingString = "";
        try {
            int keySize = 16;
            byte[] aesKey = new byte[keySize];
            java.util.Arrays.fill(aesKey, (byte) 0x00);
            byte[] passwordBytes = key.getBytes("UTF-8");
            for (int i = 0; i < passwordBytes.length && i < keySize; i++) {
                aesKey[i] = passwordBytes[i];
            }
            SecretKeySpec keySpec = new SecretKeySpec(aesKey, "AES");

            byte[] stringBytes = Base64.decode(string.getBytes("UTF-8"),
                    Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            // Padding is checked and removed here, which is where a key mismatch normally shows up
            // as BadPaddingException.
            byte[] buffer = cipher.doFinal(stringBytes);
            decodingString = new String(buffer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return decodingString;
    }


    /**
     * Expects args to be an ArrayMap with "url", "endpoint", "params" and "callback" entries; the
     * request runs asynchronously, and the callback later receives a map holding "result" (1 on
     * success, 0 on failure) plus either "json" and "parseJson" or "error".
     */
    public static void apiRequest(Object args){
        ArrayMap<String, Object> argMap = (ArrayMap) args;

        Object url;
        // An empty "url" selects one of two fixed base URLs depending on whether Const.d_r_change
        // is 1; a non-string url or endpoint becomes "", and a non-ArrayMap params value becomes
        // an empty map.
        if( argMap.get("url").equals("")){
            if( Const.d_r_change == 1 ) {
                url = "https://app.example/api/";
            }else{
                url = "http://d-www.app.example/api/";
            }
        }else{
            url = argMap.get("url");
            if (!(url instanceof String)) {
                url = "";
            }
        }

        Object endpoint = argMap.get("endpoint");
        if (!(endpoint instanceof String)) {
            endpoint = "";
        }

        Object params = argMap.get("params");
        if (!(params instanceof ArrayMap)) {
            params = new ArrayMap<String, Object>();
        }

        // 作成したURLでリクエストを投げる
        final String url_response = (String) url + (String) endpoint;
        final TransactionAction callback = (TransactionAction) argMap.get("callback");

        // The user agent is taken from a new WebView built on the application context, so the POST
        // carries the same user agent string as the device's WebView.
        WebView webView = new WebView(context);
        WebSettings webSettings = webView.getSettings();
        userAgent = webSettings.getUserAgentString();
        // doInBackground does the network work off the calling thread, and onPostExecute runs the
        // callback once the result is ready.
        AsyncTask<Object, Integer, ArrayMap<String, Object>> task = new AsyncTask<Object, Integer, ArrayMap<String, Object>>() {
            @Override
            protected ArrayMap<String, Object> doInBackground(Object... args) {
                // The three task arguments arrive in the order passed to executeOnExecutor: full
                // URL, endpoint name, params map.
                String url = args[0].toString();
                String endpoint = args[1].toString();
                ArrayMap<String, Object> params = Utils.obj2ArrayMap(args[2]);

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost(url);

                HttpParams http_params = httpClient.getParams();

                //ユーザーエージェント情報を作り直す

                http_params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
                // Both the connect and the socket read time out after 10000 ms, and a timeout
                // lands in the IOException branches below.
                HttpConnectionParams.setConnectionTimeout(http_params, 10000);
                HttpConnectionParams.setSoTimeout(http_params, 10000);

                ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>();
                String json;
                ArrayMap<String, Object> res;
                HttpResponse httpres;

                //GA計測処理（リクエスト送信）
                long req_t = System.currentTimeMillis();

                //GA計測処理実行
                ApplicationController.sendGAEvent(context,"User API","Request",endpoint,(long)0);

                // Nested maps are flattened into bracketed form fields before the body is encoded
                // as UTF-8.
                paramToRequestParams(params, requestParams);
                try {
                    post.setEntity(new UrlEncodedFormEntity(requestParams, "utf-8"));
                    // A connection failure or timeout becomes a result-0 response carrying the
                    // exception message, with an "Error" event timed from the request start.
                    httpres = httpClient.execute(post);
                } catch (IOException e) {
                    e.printStackTrace();
                    res = new ArrayMap<String, Object>();
                    res.put("result", 0);
                    res.put("error", e.getMessage());
                    //GA計測処理（リクエスト送信からエラーまでの時間計測
                    long end_t = System.currentTimeMillis() - req_t;
                    android.util.Log.d("エラー:API"+endpoint, "リクエスト開始からエラーまでのミリ秒"+end_t);
                    //GA計測処理実行
                    ApplicationController.sendGAEvent(context,"User API","Error",endpoint,end_t);

                    return returnApiResponseParams(endpoint, res);
                }

                // The "Response" event is timed when execute returns, before the body is read, so
                // it does not include the body download.
                try {
                    //GA計測処理（リクエスト送信から応答までの時間計測
                    long end_t = System.currentTimeMillis() - req_t;
                    android.util.Log.d("応答:API"+endpoint, "リクエスト開始から応答までのミリ秒"+end_t);
                    //GA計測処理実行
                    ApplicationController.sendGAEvent(context,"User API","Response",endpoint,end_t);

                    json = EntityUtils.toString(httpres.getEntity());
                } catch (IOException e) {

                    e.printStackTrace();
                    res = new ArrayMap<String, Object>();
                    res.put("result", 0);
                    res.put("error", e.getMessage());

                    //GA計測処理実行
                    long end_t = System.currentTimeMillis() - req_t;
                    android.util.Log.d("エラー:API"+endpoint, "リクエスト開始からエラーまでのミリ秒"+end_t);
                    ApplicationController.sendGAEvent(context,"User API","Error",endpoint,end_t);

                    return returnApiResponseParams(endpoint, res);
                }

                Object obj = null;
                try {
                    // Only a top-level JSON object parses here; an array body or plain text fails
                    // and is kept as the raw string, so "parseJson" can be either a Map or a
                    // String.
                    obj = new JSONObject(json);

                } catch (JSONException e) {

                    e.printStackTrace();

                    //GA計測処理実行
                    long end_t = System.currentTimeMillis() - req_t;
                    android.util.Log.d("エラー:API"+endpoint, "リクエスト開始からエラーまでのミリ秒"+end_t);
                    ApplicationController.sendGAEvent(context,"User API","Error",endpoint,end_t);

                    // Even after this parse failure the call still reports result 1 below, so an
                    // "Error" event and a "Completed " event are both sent for the same request.
                    obj = json;
                }
                if (obj instanceof JSONObject) {
                    try {
                        obj = jsonToMap((JSONObject) obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        res = new ArrayMap<String, Object>();
                        res.put("result", 0);
                        res.put("error", e.getMessage());

                        //GA計測処理実行
                        long end_t = System.currentTimeMillis() - req_t;
                        android.util.Log.d("エラー:API"+endpoint, "リクエスト開始からエラーまでのミリ秒"+end_t);
                        ApplicationController.sendGAEvent(context,"User API","Error",endpoint,end_t);

                        return returnApiResponseParams(endpoint, res);
                    }
                }
                // Success carries both the raw body under "json" and the converted value under
                // "parseJson".
                res = new ArrayMap<String, Object>();
                res.put("result", 1);
                res.put("json", json);
                res.put("parseJson", obj);

                //GA計測処理実行
                long end_t = System.currentTimeMillis() - req_t;
                android.util.Log.d("正常完了:API"+endpoint, "リクエスト開始から完了までのミリ秒"+end_t);
                ApplicationController.sendGAEvent(context,"User API","Completed ",endpoint,end_t);


                return returnApiResponseParams(endpoint, res);
            }
            // Every return path of doInBackground goes through returnApiResponseParams, so
            // "response" is present; the callback is skipped when the "callback" entry is null or
            // of another type.
            @Override
            protected void onPostExecute(ArrayMap<String, Object> args){

                if(callback instanceof TransactionAction){
                    Object response = args.get("response");
                    callback.perform(response);
                }

            }
        };
        // The thread pool executor lets several calls run in parallel, so callbacks arrive in
        // completion order, not call order.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url_response, endpoint, params);
    }
    /**
     * Starts the recursive flattening with no key prefix.
     */
    private static void paramToRequestParams(ArrayMap<String, Object> params, ArrayList requestParams) {
        Utils.paramToRequestParams(params, requestParams, "");
    }

    /**
     * Appends one name/value pair per non-null leaf, nesting keys in brackets: {user: {name: "a",
     * tags: {x: 1}}} yields "user[name]"="a" and "user[tags][x]"="1"; null values are left out,
     * and non-map values are sent via toString.
     */
    private static void paramToRequestParams(ArrayMap<String, Object> params, ArrayList requestParams, String rootKey) {
        if (requestParams instanceof ArrayList) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                if (!rootKey.isEmpty()) {
                    key = rootKey + "[" + key + "]";
                }
                Object value = entry.getValue();
                if (value instanceof ArrayMap) {
                    Utils.paramToRequestParams((ArrayMap<String, Object>)value, requestParams, key);
                } else {
                    if (value != null) {
                        requestParams.add(new BasicNameValuePair(key, value.toString()));
                    }
                }
            }
        }
    }

    /**
     * Wraps a response map together with its endpoint; onPostExecute reads only the "response"
     * entry.
     */
    private static ArrayMap<String, Object> returnApiResponseParams(
            String endpoint,
            ArrayMap<String, Object> response) {

        ArrayMap<String, Object> args = new ArrayMap<String, Object>();
        args.put("endpoint", endpoint);
        args.put("response", response);
        return args;
    }


    //JSONデータ処理
    public static Map jsonToMap (JSONObject json) throws JSONException {
        // A JSONObject.NULL argument gives an empty map; anything else is converted by toMap,
        // whose maps are ArrayMaps, so the cast holds.
        ArrayMap<String,Object> retMap = new ArrayMap<String,Object>();

        if(json !=  JSONObject.NULL){
            retMap = (ArrayMap<String,Object>)toMap(json);
        }
        return retMap;
    }


    /**
     * Walks every key and converts values recursively: JSONObject.NULL becomes null, nested
     * objects become maps and arrays become Object arrays, so {"a":[1,{"b":null}]} becomes {a=[1,
     * {b=null}]}.
     */
    public static Map toMap(JSONObject object) throws JSONException {
        Map<String,Object> map = new ArrayMap<String,Object>();
        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if (value == null || value == JSONObject.NULL) {
                value = null;
            }

            if(value instanceof JSONArray){
                value = toList((JSONArray)value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Returns a fixed-length Object array, not a List, with elements converted by the same rules
     * as toMap.
     */
    public static Object[] toList(JSONArray array) throws JSONException {
        Object[] list = new Object[array.length()];

        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value == null || value == JSONObject.NULL) {
                value = null;
            }

            if(value instanceof JSONArray) {
                value = toList((JSONArray)value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject)value);
            }
            list[i] = value;
        }
        return list;
    }


    /**
     * Runs the same pipeline as apiRequest (URL choice, flattening, POST, parsing and events);
     * only the callback, cast to TransactionAction_Mnt, differs.
     */
    public static void apiRequest_Mnt(Object args){
        ArrayMap<String, Object> argMap = (ArrayMap) args;

        Object url;
        if( argMap.get("url").equals("")){
            if( Const.d_r_change == 1 ) {
                url = "https://app.example/api/";
            }else{
                url = "http://d-www.app.example/api/";
            }
        }else{
            url = argMap.get("url");
            if (!(url instanceof String)) {
                url = "";
            }
        }

        Object endpoint = argMap.get("endpoint");
        if (!(endpoint instanceof String)) {
            endpoint = "";
        }

        Object params = argMap.get("params");
        if (!(params instanceof ArrayMap)) {
            params = new ArrayMap<String, Object>();
        }

        // 作成したURLでリクエストを投げる
        final String url_response = (String) url + (String) endpoint;

        WebView webView = new WebView(context);
        WebSettings webSettings = webView.getSettings();
        userAgent = webSettings.getUserAgentString();
        // The callback is cast before the task starts, so a "callback" entry of the wrong non-null
        // type fails here on the calling thread rather than in onPostExecute.
        final TransactionAction_Mnt callback_mnt = (TransactionAction_Mnt) argMap.get("callback");
        AsyncTask<Object, Integer, ArrayMap<String, Object>> task = new AsyncTask<Object, Integer, ArrayMap<String, Object>>() {
            @Override
            protected ArrayMap<String, Object> doInBackground(Object... args) {
                String url = args[0].toString();
                String endpoint = args[1].toString();
                ArrayMap<String, Object> params = Utils.obj2ArrayMap(args[2]);

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost(url);

                HttpParams http_params = httpClient.getParams();

                //ユーザーエージェント情報を作り直す

                http_params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
                HttpConnectionParams.setConnectionTimeout(http_params, 10000);
                HttpConnectionParams.setSoTimeout(http_params, 10000);

                ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>();
                String json;
                ArrayMap<String, Object> res;
                HttpResponse httpres;

                //GA計測処理（リクエスト送信）
                long req_t = System.currentTimeMillis();

                //GA計測処理実行
                ApplicationController.sendGAEvent(context,"User API","Request",endpoint,(long)0);

                paramToRequestParams(params, requestParams);
                try {
                    post.setEntity(new UrlEncodedFormEntity(requestParams, "utf-8"));
                    httpres = httpClient.execute(post);
                } catch (IOException e) {
                    e.printStackTrace();
                    res = new ArrayMap<String, Object>();
                    res.put("result", 0);
                    res.put("error", e.getMessage());
                    //GA計測処理（リクエスト送信からエラーまでの時間計測
                    long end_t = System.currentTimeMillis() - req_t;
                    android.util.Log.d("エラー:API"+endpoint, "リクエスト開始からエラーまでのミリ秒"+end_t);
                    //GA計測処理実行
                    ApplicationController.sendGAEvent(context,"User API","Error",endpoint,end_t);

                    return returnApiResponseParams(endpoint, res);
                }

                try {

                    //GA計測処理（リクエスト送信から応答までの時間計測
                    long end_t = System.currentTimeMillis() - req_t;
                    android.util.Log.d("応答:API"+endpoint, "リクエスト開始から応答までのミリ秒"+end_t);
                    //GA計測処理実行
                    ApplicationController.sendGAEvent(context,"User API","Response",endpoint,end_t);

                    json = EntityUtils.toString(httpres.getEntity());
                } catch (IOException e) {

                    e.printStackTrace();
                    res = new ArrayMap<String, Object>();
                    res.put("result", 0);
                    res.put("error", e.getMessage());

                    //GA計測処理実行
                    long end_t = System.currentTimeMillis() - req_t;
                    android.util.Log.d("エラー:API"+endpoint, "リクエスト開始からエラーまでのミリ秒"+end_t);
                    ApplicationController.sendGAEvent(context,"User API","Error",endpoint,end_t);

                    return returnApiResponseParams(endpoint, res);
                }

                Object obj = null;
                try {
                    obj = new JSONObject(json);

                } catch (JSONException e) {

                    e.printStackTrace();

                    //GA計測処理実行
                    long end_t = System.currentTimeMillis() - req_t;
                    android.util.Log.d("エラー:API"+endpoint, "リクエスト開始からエラーまでのミリ秒"+end_t);
                    ApplicationController.sendGAEvent(context,"User API","Error",endpoint,end_t);

                    obj = json;
                }
                if (obj instanceof JSONObject) {
                    try {
                        obj = jsonToMap((JSONObject) obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        res = new ArrayMap<String, Object>();
                        res.put("result", 0);
                        res.put("error", e.getMessage());

                        //GA計測処理実行
                        long end_t = System.currentTimeMillis() - req_t;
                        android.util.Log.d("エラー:API"+endpoint, "リクエスト開始からエラーまでのミリ秒"+end_t);
                        ApplicationController.sendGAEvent(context,"User API","Error",endpoint,end_t);

                        return returnApiResponseParams(endpoint, res);
                    }
                }
                res = new ArrayMap<String, Object>();
                res.put("result", 1);
                res.put("json", json);
                res.put("parseJson", obj);

                //GA計測処理実行
                long end_t = System.currentTimeMillis() - req_t;
                android.util.Log.d("正常完了:API"+endpoint, "リクエスト開始から完了までのミリ秒"+end_t);
                ApplicationController.sendGAEvent(context,"User API","Completed ",endpoint,end_t);


                return returnApiResponseParams(endpoint, res);
            }

            @Override
            protected void onPostExecute(ArrayMap<String, Object> args){

                if(callback_mnt instanceof TransactionAction_Mnt){
                    Object response = args.get("response");
                    callback_mnt.perform(response);
                }

            }
        };
        // Runs on the shared thread pool, in parallel with apiRequest tasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url_response, endpoint, params);
    }

    /**
     * Object型からint型にキャストするメソッド（文字列に変換後int型に変換する）
     * @param obj
     * @return solution
     */
    public static int ObjectToCastInt(Object obj){
        // Parses the toString form, so Integer 7 and "7" both give 7, while "3.0" throws
        // NumberFormatException.
        String str_value = obj.toString();
        int result = Integer.parseInt(str_value);
        return result;
    }

    /**
     * Object型からString型にキャストするメソッド（文字列に変換後返す）
     * @param obj
     * @return solution
     */
    public static String ObjectToCastString(Object obj){
        // Returns toString, so a null argument throws NullPointerException instead of returning
        // null.
        String str_value = obj.toString();
        return str_value;
    }

    /**
     * Object型からboolean型にキャストするメソッド（文字列に変換後boolean型に変換する）
     * @param obj
     * @return solution
     */
    public static boolean ObjectToCastBool(Object obj){
        String str_value = obj.toString();
        // Boolean.valueOf is true only for "true" in any letter case; "1" or "yes" give false.
        boolean bool = Boolean.valueOf(str_value);
        return bool;
    }

    /**
     * URLencoder
     * @param str
     * @param enc
     * @return
     */
    public static String urlEncode(String str, String enc) {

        try {
            // URLEncoder leaves "*" and "-" as they are and turns spaces into "+", so the two
            // extra replacements percent-encode them: "a-b*c d" becomes "a%2db%2ac+d".
            return URLEncoder.encode(str, enc).replace("*", "%2a").replace("-", "%2d");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * URLdecoder
     * @param str
     * @param enc
     * @return
     */
    public static String urlDecode(String str, String enc) {

        try {
            // Turns "+" back into a space and decodes percent escapes in the given charset; an
            // unknown charset name becomes a RuntimeException.
            return URLDecoder.decode(str, enc);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * バージョンネーム取得
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        // Returns an empty string if the package lookup fails.
        PackageManager pm = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Starts a check that runs 2000 ms after the call and then every 5000 ms, showing a long toast
     * whenever there is no active network.
     */
    public static void getWifiStatus(final Context context){
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one; the handler and runnable are stored in Const fields, and repeat calls replace both.
        Const.handler_wifi = new Handler();
        Const.handler_wifi.postDelayed(Const.runnable= new Runnable() {
            @Override
            public void run() {
                android.util.Log.d("通信状態チェック処理実行","通信状態チェック処理実行");
                // The next run is queued before the check, so the loop keeps going whether or not
                // a network is found.
                Const.handler_wifi.postDelayed(this, 5000);

                // A null active network means no connection at all; a network that is present but
                // not yet connected does not raise the toast.
                cm = (ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni == null) {
                    // ネットワークに接続されていない場合
                    Toast.makeText(context,"通信状態を確認してください",Toast.LENGTH_LONG).show();
                }
            }
        }, 2000);
    }

    /**
     * Builds an alert whose message is Const.api_login_point followed by a fixed suffix; its OK
     * button calls doRoginBonusClick.
     */
    public static class MyDialogFragmentGetRogin extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("ログインボーナス");
            StringBuffer buf = new StringBuffer();
            buf.append(Const.api_login_point + "GPを獲得しました！");
            String str = buf.toString();
            builder.setMessage(str);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    doRoginBonusClick();
                }
            });
            return builder.create();
        }


    }

    public static void doRoginBonusClick(){

    }

    //dpをpxに変換
    public static int DPtoPX(float dp){
        // The result is truncated, not rounded: 10 dp at density 2.75 gives 27.5 and returns 27.
        float density = context.getResources().getDisplayMetrics().density;
        int PX = (int) (dp*density);

        return PX;
    }

    //フルスクリーンモードの処理
    public static void setFullScrean(Activity activity){
        //Activityを引数として渡す
        //SDKバージョン19以上の場合、Immersive Mode、SDKバージョン19より以下の場合、その他のフルスクリーン処理が行われるようになっている。

        if( Build.VERSION.SDK_INT >= 19) {
            // Sticky immersive mode hides the status and navigation bars, and the layout flags let
            // content extend under them without resizing when the bars reappear.
            decor =  activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        } else if (Build.VERSION.SDK_INT < 19){
            // Below API 19 only the status bar is hidden through the window flag; the navigation
            // bar stays visible.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
