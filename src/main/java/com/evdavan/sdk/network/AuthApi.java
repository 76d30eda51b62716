/*
 * Every request is built the same way. A call method fills a parameter map from CommonParams,
 * often adding the account's user id and token, and hands it to post together with a path and the
 * expected data type. post forms a URL-encoded body, sends it through open, reads the reply
 * through read and parses it into ApiResponse. A network failure or an unparsed reply becomes a
 * CODE_NETWORK_ERROR response instead of an exception. The server address is loaded once into a
 * static field shared by all instances.
 */
package com.evdavan.sdk.network;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Base64;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ActivityWmPassport;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.AuthConfig;
import com.evdavan.sdk.bean.AuthToken;
import com.evdavan.sdk.bean.CallbackInfo;
import com.evdavan.sdk.bean.ChargeInfo;
import com.evdavan.sdk.bean.DeviceInfo;
import com.evdavan.sdk.bean.FaceAuthInfo;
import com.evdavan.sdk.bean.FloatConfig;
import com.evdavan.sdk.bean.IdentityInfo;
import com.evdavan.sdk.bean.QueryResult;
import com.evdavan.sdk.bean.ScanCodeInfo;
import com.evdavan.sdk.bean.SdkConfig;
import com.evdavan.sdk.bean.UserAuthResult;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.db.LoginRecordDao;
import com.evdavan.sdk.ui.game.CustomerServiceFragment;
import com.evdavan.sdk.util.Logger;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The account server's calls. Each posts its form parameters to one path of the server named by
 * `evdavan_server_url` in the game's assets/evdavan_game_sdk_opt.properties and reads the answer
 * {code, message, data}. Calls block: run them off the main thread.
 */
public class AuthApi {

    private static final String TAG = "AuthApi";
    /**
     * In milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Null until the first getServerUrl call, then kept for the life of the process.
     */
    private static String serverUrl;

    protected final Context context;

    public AuthApi(Context context) {
        // Only the application context is kept, so an AuthApi never holds an Activity; a null
        // context stays null.
        this.context = context == null ? null : context.getApplicationContext();
    }

    /** The configured server address, read once like evdavan_channelId in PackageUtil. */
    public static synchronized String getServerUrl() {
        // The method is synchronized, so concurrent first calls load the file only once.
        if (serverUrl == null) {
            Properties props = new Properties();
            // The file is looked up as a class-path resource. When it is not found, the properties
            // stay empty and the address becomes an empty string.
            InputStream is = AuthApi.class.getResourceAsStream("/assets/evdavan_game_sdk_opt.properties");
            try {
                if (is != null) {
                    props.load(is);
                    is.close();
                }
            } catch (IOException e) {
                // A read error is only logged, and the address is still fixed from whatever
                // loaded.
                Logger.error(TAG, "getServerUrl", e);
            }
            String url = props.getProperty("evdavan_server_url", "").trim();
            // One trailing slash is cut so that paths, which all start with a slash, join with a
            // single one. Example: a value ending in /api/ becomes /api, then /app/init is
            // appended.
            serverUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        }
        return serverUrl;
    }

    /** Posts params to path and reads data as dataType; an unanswered call gives CODE_NETWORK_ERROR. */
    public static <T> ApiResponse<T> post(String path, Map<String, String> params, Type dataType) {
        try {
            // The body is read even for error statuses, so a server error answered in JSON is
            // still parsed into its code and message.
            byte[] body = read(open(getServerUrl() + path, params));
            // Wraps dataType inside ApiResponse so the parser builds data as that type; for
            // syncRecords, dataType is already a List of Record.
            Type type = TypeToken.getParameterized(ApiResponse.class, dataType).getType();
            ApiResponse<T> response = JsonParser.fromJson(new String(body, "UTF-8"), type);
            // A null parse result is reported like a network failure: CODE_NETWORK_ERROR with no
            // data.
            if (response == null) {
                return new ApiResponse<T>(ApiResponse.CODE_NETWORK_ERROR, "unreadable answer", null);
            }
            return response;
        } catch (IOException e) {
            Logger.error(TAG, "post " + path, e);
            // The exception's message is kept in the response message.
            return new ApiResponse<T>(ApiResponse.CODE_NETWORK_ERROR, "network error: " + e.getMessage(), null);
        }
    }

    private static HttpURLConnection open(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values are left out of the body entirely, so optional fields such as a null
                // qr_value or image are not sent.
                if (entry.getValue() == null) {
                    continue;
                }
                // Example: appId=5, appKey "a b" and channelId null give appId=5&appKey=a+b, since
                // URLEncoder writes a space as + and the null entry is skipped.
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // Getting the output stream opens the connection; the body is written and closed before
        // the response is read.
        OutputStream os = connection.getOutputStream();
        os.write(form.toString().getBytes("UTF-8"));
        os.close();
        return connection;
    }

    private static byte[] read(HttpURLConnection connection) throws IOException {
        // Statuses of 400 and above are read from the error stream, all others from the input
        // stream.
        InputStream is = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (is == null) {
            // Without an error body there is nothing to parse, so it fails as an IOException,
            // which post turns into CODE_NETWORK_ERROR.
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies in 4096-byte chunks until read returns -1, the end of the stream.
        byte[] buffer = new byte[4096];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        is.close();
        // The connection is released only after the whole body has been read.
        connection.disconnect();
        return out.toByteArray();
    }

    /** Fetches the bytes at url (an avatar), GET. */
    public ApiResponse<byte[]> download(String url) {
        try {
            // A plain GET with the same timeouts; url is used as given, not joined to the server
            // address.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Only 200 counts. Any other status, such as 404, comes back as the response code with
            // the message HTTP 404 and no data.
            if (connection.getResponseCode() != 200) {
                return new ApiResponse<byte[]>(connection.getResponseCode(), "HTTP " + connection.getResponseCode(), null);
            }
            // Returns CODE_SUCCESS with the raw bytes; a download is not parsed as JSON.
            return new ApiResponse<byte[]>(ApiResponse.CODE_SUCCESS, "", read(connection));
        } catch (IOException e) {
            Logger.error(TAG, "download " + url, e);
            return new ApiResponse<byte[]>(ApiResponse.CODE_NETWORK_ERROR, "network error: " + e.getMessage(), null);
        }
    }

    /** The init answer: the device info and, while the player has not agreed yet, the terms. */
    public static class InitAnswer {
        public DeviceInfo deviceInfo;
        public CallbackInfo callbackInfo;
    }

    /** Asks the server to initialise the app; an unknown app or wrong key is refused. */
    public ApiResponse<InitAnswer> initApp(int appId, String appKey, int channelId) {
        Map<String, String> params = CommonParams.buildParams();
        params.put("appId", String.valueOf(appId));
        params.put("appKey", appKey);
        params.put("channelId", String.valueOf(channelId));
        return post("/app/init", params, InitAnswer.class);
    }

    /** Account and password login; the answer's account says newAccount when this login made it. */
    public ApiResponse<Account> login(String userName, String password) {
        Map<String, String> params = CommonParams.buildParams();
        params.put("userName", userName);
        params.put("password", password);
        return post("/login/account", params, Account.class);
    }

    /** The token check: code 0 valid, 10004 invalid. */
    public ApiResponse<Object> checkToken(long userId, String token) {
        // The data is read as Object, so the outcome lies in the response code.
        return post("/login/token", tokenParams(userId, token), Object.class);
    }

    public ApiResponse<Object> checkAccount(Account account) {
        // Reads the account's user id and token, so account must not be null.
        return checkToken(account.getUserId(), account.getToken());
    }

    public ApiResponse<Account> getUserInfo(long userId, String token) {
        // Sends the same token fields as checkToken, but reads the data as Account.
        return post("/login/userInfo", tokenParams(userId, token), Account.class);
    }

    /** Turns a WeChat sign-in's auth code into the WeChat account (platform 13). */
    public ApiResponse<Account> weChatLogin(String code) {
        Map<String, String> params = CommonParams.buildParams();
        params.put("code", code);
        return post("/login/wechat", params, Account.class);
    }

    public ApiResponse<SdkConfig> getSdkConfig() {
        return post("/config/sdk", CommonParams.buildParams(), SdkConfig.class);
    }

    /**
     * The user id goes as decimal text next to the token, on top of the common parameters.
     */
    private static Map<String, String> tokenParams(long userId, String token) {
        Map<String, String> params = CommonParams.buildParams();
        params.put("userId", String.valueOf(userId));
        params.put("token", token);
        return params;
    }

    /** The app and the account's uid and token (none for a null account). */
    private static Map<String, String> accountParams(Account account) {
        // A null account still gets the common parameters, only without userId and token.
        return account == null ? CommonParams.buildParams() : tokenParams(account.getUserId(), account.getToken());
    }

    /**
     * The customer-service page for the player and the role: the page's URL is built from the
     * arguments and handed to the fragment, whose class the caller opens. No request is made here.
     */
    public Class<? extends Fragment> getKefuFragmentClass(String uid, String token, String roleId,
                                                                               String roleName, int serverId, String serverName) {
        // LinkedHashMap keeps this insertion order in the URL.
        Map<String, String> query = new LinkedHashMap<String, String>();
        query.put("userId", uid);
        query.put("token", token);
        query.put("roleId", roleId);
        query.put("roleName", roleName);
        query.put("serverId", String.valueOf(serverId));
        query.put("serverName", serverName);
        StringBuilder url = new StringBuilder(getServerUrl()).append("/account/kefu/page");
        // The first pair takes ? and every later one takes &. Example: serverId 12 and roleName "A
        // B" give ...&roleName=A+B&serverId=12&serverName=...
        char separator = '?';
        try {
            for (Map.Entry<String, String> entry : query.entrySet()) {
                // A null value is sent as an empty string rather than dropped, unlike in post.
                url.append(separator).append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        // The URL is handed over through a static setter. This call must therefore come before the
        // returned fragment is opened, and a later call replaces the URL.
        CustomerServiceFragment.setUrl(url.toString());
        return CustomerServiceFragment.class;
    }

    /** The big-R service of the current player's payment (game id and cp order id). */
    public ApiResponse<QueryResult> queryBigRState(int gameId, String cpOrderId) {
        // The account is CorePlatform's current one at call time, looked up with this instance's
        // application context.
        Map<String, String> params = accountParams(CorePlatform.getInstance().getAccount(context));
        params.put("gameId", String.valueOf(gameId));
        params.put("cpOrderId", cpOrderId);
        return post("/account/bigr/query", params, QueryResult.class);
    }

    /** The records newer than the given times (consumption, charge, gift), for LoginRecordDao. */
    public ApiResponse<List<LoginRecordDao.Record>> syncRecords(Account account,
                                                                                          long consumptionTime, long chargeTime, long giftTime) {
        Map<String, String> params = accountParams(account);
        params.put("consumptionTime", String.valueOf(consumptionTime));
        params.put("chargeTime", String.valueOf(chargeTime));
        params.put("giftTime", String.valueOf(giftTime));
        // dataType is a List of Record, so the data arrives as List<LoginRecordDao.Record>.
        return post("/account/records/sync", params,
                TypeToken.getParameterized(List.class, LoginRecordDao.Record.class).getType());
    }

    public ApiResponse<Object> changePassword(Account account, String oldPassword, String newPassword) {
        Map<String, String> params = accountParams(account);
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);
        return post("/account/password/change", params, Object.class);
    }

    /** Has the server send a code to phone; type 3 to bind it, 2 to verify it. */
    public ApiResponse<Object> sendPhoneCode(Account account, String phone, int type) {
        Map<String, String> params = accountParams(account);
        params.put("phone", phone);
        params.put("type", String.valueOf(type));
        return post("/account/phone/sendCode", params, Object.class);
    }

    /** Binds phone; the data carries the account's new phone and its masked form. */
    public ApiResponse<Account> bindPhone(Account account, String phone, String code) {
        Map<String, String> params = accountParams(account);
        params.put("phone", phone);
        params.put("code", code);
        return post("/account/phone/bind", params, Account.class);
    }

    public ApiResponse<Object> verifyPhone(Account account, String phone, String code) {
        Map<String, String> params = accountParams(account);
        params.put("phone", phone);
        params.put("code", code);
        return post("/account/phone/verify", params, Object.class);
    }

    public ApiResponse<Account.Identification> realName(Account account,
                                                                             String realName, String idNo) {
        Map<String, String> params = accountParams(account);
        params.put("realName", realName);
        params.put("idNo", idNo);
        return post("/account/realname", params, Account.Identification.class);
    }

    /** The passport bound to the account; null data when none is. */
    public ApiResponse<ActivityWmPassport> queryWmPassport(Account account) {
        return post("/account/wmpassport/query", accountParams(account), ActivityWmPassport.class);
    }

    public ApiResponse<ActivityWmPassport> bindWmPassport(Account account,
                                                                               String wmAccount, String wmPassword) {
        Map<String, String> params = accountParams(account);
        params.put("wmAccount", wmAccount);
        params.put("wmPassword", wmPassword);
        return post("/account/wmpassport/bind", params, ActivityWmPassport.class);
    }

    /** The forum page's URL for the player; type is forum_show_normal or forum_show_customer. */
    public ApiResponse<String> getForumUrl(Account account, String type) {
        Map<String, String> params = accountParams(account);
        params.put("type", type);
        // The data is the URL string itself.
        return post("/account/forum/url", params, String.class);
    }

    /** The app's float-window config (the server's switch, kept after logout). */
    public ApiResponse<FloatConfig> getFloatConfig() {
        return post("/float/config", CommonParams.buildParams(), FloatConfig.class);
    }

    /** type 17 sends the code by a voice call, any other by SMS. */
    public ApiResponse<Object> sendAuthCode(Account account, String phone, int type) {
        Map<String, String> params = accountParams(account);
        params.put("phone", phone);
        params.put("type", String.valueOf(type));
        return post("/auth/code/send", params, Object.class);
    }

    /** auth "1" records the auth at once; otherwise the data is a one-use ticket for verifyAuthToken. */
    public ApiResponse<String> verifyAuthCode(Account account, String phone, String code, int type, String auth, String qrValue) {
        Map<String, String> params = accountParams(account);
        params.put("phone", phone);
        params.put("code", code);
        params.put("type", String.valueOf(type));
        params.put("auth", auth);
        params.put("qr_value", qrValue);
        return post("/auth/code/verify", params, String.class);
    }

    public ApiResponse<AuthConfig> getAuthConfig() {
        return post("/auth/config", CommonParams.buildParams(), AuthConfig.class);
    }

    public ApiResponse<Object> verifyAuthToken(Account account, AuthToken authToken, String qrValue) {
        Map<String, String> params = accountParams(account);
        // authToken must not be null, since its token and type are read here.
        params.put("authToken", authToken.token);
        params.put("type", String.valueOf(authToken.type));
        params.put("qr_value", qrValue);
        return post("/auth/token/verify", params, Object.class);
    }

    public ApiResponse<IdentityInfo> getIdentityInfo(Account account) {
        return post("/auth/identity/info", accountParams(account), IdentityInfo.class);
    }

    public ApiResponse<Object> submitFaceAuth(Account account, String qrValue, String idNo, String code, byte[] image) {
        Map<String, String> params = accountParams(account);
        params.put("qr_value", qrValue);
        params.put("idNo", idNo);
        params.put("code", code);
        // The image goes as one Base64 line (NO_WRAP adds no line breaks); a null image leaves the
        // field out.
        params.put("image", image == null ? null : Base64.encodeToString(image, Base64.NO_WRAP));
        return post("/auth/face/submit", params, Object.class);
    }

    public ApiResponse<FaceAuthInfo> getFaceAuthInfo(Account account) {
        return post("/auth/face/info", accountParams(account), FaceAuthInfo.class);
    }

    public ApiResponse<Object> submitFaceResult(Account account, FaceAuthInfo faceAuthInfo, String qrValue) {
        Map<String, String> params = accountParams(account);
        // faceAuthInfo must not be null; its order number and face id go along with the qr value.
        params.put("orderNo", faceAuthInfo.orderNo);
        params.put("faceId", faceAuthInfo.faceId);
        params.put("qr_value", qrValue);
        return post("/auth/face/result", params, Object.class);
    }

    public ApiResponse<UserAuthResult> queryAuthResult(String qrValue) {
        // No account fields are sent: this query goes by qr_value alone.
        Map<String, String> params = CommonParams.buildParams();
        params.put("qr_value", qrValue);
        return post("/auth/result/query", params, UserAuthResult.class);
    }

    public ApiResponse<ScanCodeInfo> checkScan(Account account, String qrValue) {
        Map<String, String> params = accountParams(account);
        params.put("qr_value", qrValue);
        return post("/scan/check", params, ScanCodeInfo.class);
    }

    public ApiResponse<Object> pcLogin(Account account, String qrValue) {
        Map<String, String> params = accountParams(account);
        params.put("qr_value", qrValue);
        return post("/scan/pc_login", params, Object.class);
    }

    public ApiResponse<ChargeInfo> queryCharge(long orderId) {
        // Only the order id, as decimal text, joins the common parameters.
        Map<String, String> params = CommonParams.buildParams();
        params.put("orderId", String.valueOf(orderId));
        return post("/scan/charge", params, ChargeInfo.class);
    }
}
