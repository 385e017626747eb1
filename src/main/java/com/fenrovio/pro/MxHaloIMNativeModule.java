/*
 * Bridges the IM SDK's V2 API to React Native JavaScript. Methods exposed with @ReactMethod
 * initialise the SDK, log in and out, send text, sound and image messages, and read user profiles,
 * message history and conversations; most of them answer once through a JS Callback with a map or
 * an array. JS must call mxHalo_initIM before mxHalo_loginIM. A successful login registers
 * timAdvancedMsgListener and a successful logout removes it; while it is registered, it turns
 * incoming messages into device events through sendEvent. Received and listed images and sounds
 * live in the app's external files directory under a name taken from the element UUID, after
 * mxHalo_getDownloadPath checks that the name stays inside that directory. Static helpers outside
 * the IM flow look up resource ids by reflection, read raw and asset files, validate strings with
 * regular expressions and shuffle arrays.
 */
package com.fenrovio.pro;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.reactlibrary.utils.FileUtils;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageListGetOption;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMSoundElem;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances keep two contexts: the React one for emitting JS events and the application one for
 * file directories. SDK calls go to V2TIMManager, its message and conversation managers, or the
 * received elements, so the only IM state the module holds is the listener field.
 */
public class MxHaloIMNativeModule extends ReactContextBaseJavaModule {
    private static final String TAG = "MyIMNativeModule";
    /**
     * Needed by sendEvent to reach the RCTDeviceEventEmitter JS module, and by mxHalo_initIM to
     * obtain the Application passed to initSDK.
     */
    private ReactApplicationContext reactContext;

    /**
     * Application context captured once in the constructor; its getExternalFilesDir(null) is the
     * directory where outgoing files are copied and incoming media are downloaded.
     */
    private Context context;

    /**
     * Event name used by log(), so JS can show native log lines by listening for it.
     */
    private static final String LogEvent = "sdkLog";

    // 图片上传进度通知
    private static final String ImUpImgProgressEvent = "onImUploadImgProgress";

    private static final String OnRecvNewMessage = "onRecvNewMessage";


    /**
     * Event names for text, image, custom and sound messages emitted by timAdvancedMsgListener; JS
     * must subscribe with exactly these strings.
     */
    private static final String OnRecvTextMessage = "onRecvTextMessage";


    private static final String OnRecvImageMessage = "onRecvImageMessage";
    private static final String OnRecvCustomMessage = "onRecvCustomMessage";
    private static final String OnRecvSoundMessage = "onRecvSoundMessage";

    // 对方 已读 消息 回执
    private static final String OnRecvC2CReadReceipt = "onRecvC2CReadReceipt";

    // 单聊文本消息，配套 mxHalo_addSimpleMsgListener()
    private static final String OnRecvC2CTextMessageEvent = "onRecvC2CTextMessage";


    /**
     * Emitted by the simple listener for single-chat custom messages, alongside
     * OnRecvC2CTextMessageEvent.
     */
    private static final String OnRecvC2CCustomMessage = "onRecvC2CCustomMessage";


    public static final String onNotificationClicked = "onNotificationClicked";



    /**
     * Stores the React context for events and derives from it the application context used for
     * file directories.
     */
    public MxHaloIMNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        this.context = reactContext.getApplicationContext();
    }

    @Override
    public String getName() {
        // JS reaches these methods as NativeModules.MxHaloIMNativeModule, so changing this string
        // breaks every JS caller.
        return "MxHaloIMNativeModule";
    }

    /**
     * Returns the raw resource's text with its line terminators removed, because readLine strips
     * them and nothing adds them back; lines "ab" and "cd" come back as "abcd". Returns null for a
     * null context or when reading throws IOException.
     */
    public static String halohwhw_geFileFromRaw(Context context, int resId) {
        if (context == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        try {
            InputStreamReader inputReader = new InputStreamReader(
                    context.getResources().openRawResource(resId));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                sb.append(line);
            }
            bufReader.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 从资源文件获取dimen
     *
     * @param context
     * @param name
     * @return
     */
    public static int halohwhw_getDimen(Context context, String name) {
        // Loads the class named by the package name followed by the suffix exactly as written,
        // reads the static int field called name and returns it. Any failure, such as a missing
        // class or field, yields -1. Class names are case sensitive, so the suffix must match as
        // it stands.
        try {
            Class clazz = Class.forName(context.getPackageName() + "pointrJOINdimen");
            Field field = clazz.getDeclaredField(name);
            // The field is static, so get takes a null receiver. A field that is not an int makes
            // the cast throw, and the catch turns that into -1 as well.
            int id = (int) field.get(null);
            return id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 获取<attr>资源
     *
     * @param context
     * @param styleableName
     * @param attrName
     * @return
     */
    public static int halohwhw_getStyleableAttribute(Context context, String styleableName, String attrName) {
        // The field name joins the two arguments with an underscore: styleableName "Foo" and
        // attrName "bar" look up "Foo_bar". The method returns that int field, or -1 on any
        // failure.
        try {
            Class clazz = Class.forName(context.getPackageName() + "pointrjoinstyleable");
            Field field = clazz.getDeclaredField(styleableName + "_" + attrName);
            int id = (int) field.get(null);
            return id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 获取raw资源
     *
     * @param context
     * @param name
     * @return
     */
    public static int halohwhw_getRaw(Context context, String name) {
        // Same reflective lookup against the class with the raw suffix; -1 means the class or
        // field was not found.
        try {
            Class clazz = Class.forName(context.getPackageName() + "pointrjoinraw");
            Field field = clazz.getDeclaredField(name);
            int id = (int) field.get(null);
            return id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 从资源文件获取string
     *
     * @param context
     * @param name
     * @return
     */
    public static int halohwhw_getString(Context context, String name) {
        // Reflective lookup for string ids; callers must treat -1 as not found before passing it
        // to resource APIs.
        try {
            Class clazz = Class.forName(context.getPackageName() + "pointrjoinstring");
            Field field = clazz.getDeclaredField(name);
            int id = (int) field.get(null);
            return id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }



    /**
     * 获取style资源
     *
     * @param context
     * @param name
     * @return
     */
    public static int halohwhw_getStyle(Context context, String name) {
        // Reflective lookup for style ids, returning -1 on any exception.
        try {
            Class clazz = Class.forName(context.getPackageName() + "pointrjoinstyle");
            Field field = clazz.getDeclaredField(name);
            int id = (int) field.get(null);
            return id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * 从资源文件获取id
     *
     * @param context
     * @param name
     * @return
     */
    public static int halohwhw_getId(Context context, String name) {
        // Reflective lookup for view ids, returning -1 when the class or field is missing.
        try {
            Class clazz = Class.forName(context.getPackageName() + "pointrjoinid");
            Field field = clazz.getDeclaredField(name);
            int id = (int) field.get(null);
            return id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * 从资源文件获取drawable
     *
     * @param context
     * @param name
     * @return
     */
    public static int halohwhw_getDrawable(Context context, String name) {
        // Reflective lookup for drawable ids, returning -1 on failure.
        try {
            Class clazz = Class.forName(context.getPackageName() + "pointrjoindrawable");
            Field field = clazz.getDeclaredField(name);
            int id = (int) field.get(null);
            return id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * 从资源文件获取布局
     *
     * @param context
     * @param name
     * @return
     */
    public static int halohwhw_getLayout(Context context, String name) {
        // Reflective lookup for layout ids, returning -1 on failure.
        try {
            Class clazz = Class.forName(context.getPackageName() + "pointrjoinlayout");
            Field field = clazz.getDeclaredField(name);
            int id = (int) field.get(null);
            return id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * 获取menu文件本地资源
     *
     * @param context
     * @param name
     * @return
     */
    public static int halohwhw_getMenu(Context context, String name) {
        // Reflective lookup for menu ids, returning -1 on failure.
        try {
            Class clazz = Class.forName(context.getPackageName() + "pointrjoinmenu");
            Field field = clazz.getDeclaredField(name);
            int id = (int) field.get(null);
            return id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * 获取styleable资源
     *
     * @param context
     * @param styleableName
     * @return
     */
    public static int[] halohwhw_getStyleable(Context context, String styleableName) {
        // Unlike the int lookups, this reads an int array field. It returns null, not -1, when the
        // class or field is missing or the field is not an int array.
        try {
            Class clazz = Class.forName(context.getPackageName() + "pointrjoinstyleable");
            Field field = clazz.getDeclaredField(styleableName);
            return (int[]) field.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * 读取assets中的文件返回一个list
     *
     * @param context
     * @param fileName 路径名
     * @return
     */
    public static List<String> halohwhw_geFileToListFromAssets(Context context, String fileName) {
        // Returns one list element per line, with terminators removed. It returns null for a null
        // context, a null or empty fileName, or an IOException such as a missing asset. An empty
        // asset gives an empty list, not null.
        if (context == null || TextUtils.isEmpty(fileName)) {
            return null;
        }
        List<String> items = new ArrayList<>();
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets()
                    .open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                items.add(line);
            }
            bufReader.close();
            return items;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 读取raw中的文件，返回一个list表示文件的行
     *
     * @param context
     * @param resId   资源id
     * @return
     */
    public static List<String> halohwhw_geFileToListFromRaw(Context context, int resId) {
        // Same line-by-line reading as the asset version, but from a raw resource id. An invalid
        // id makes openRawResource throw Resources.NotFoundException, which is not an IOException
        // and so is not caught here.
        if (context == null) {
            return null;
        }
        List<String> items = new ArrayList<>();
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().openRawResource(resId));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                items.add(line);
            }
            bufReader.close();
            return items;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Email验证
     *
     * @param str
     * @return
     */
    public static boolean halohwhw_isEmail(String str) {
        // The pattern is compiled on every call. The local part allows letters, digits,
        // underscore, hyphen and dot. The domain is either dotted labels or a bracketed
        // three-octet numeric prefix, followed by a 2-4 letter or 1-3 digit ending and an optional
        // closing bracket. A null str throws NullPointerException.
        Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        return pattern.matcher(str).matches();
    }

    /**
     * 验证手机号码
     *
     * @param str
     * @return
     */
    public static boolean halohwhw_isMobileNumber(String str) {
        // Accepts exactly 11 digits: 13 with any third digit, 15 with any third digit but 4, or 18
        // followed by 0 or 5-9, then eight more digits. The comma inside [^4,\D] only excludes a
        // comma, which \D already excludes.
        String regex = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
        if (str.matches(regex)) {
            return true;
        }
        return false;
    }

    /**
     * 验证字符串长度
     *
     * @param str
     * @param size
     * @return
     */
    public static boolean halohwhw_isLength(String str, int size) {
        // The only validator here that accepts null, returning false. length counts UTF-16 chars,
        // so a character outside the Basic Multilingual Plane counts as two.
        if (str != null && str.length() == size) {
            return true;
        }
        return false;
    }

    /**
     * 只能是数字
     *
     * @param str
     * @return
     */
    public static boolean halohwhw_isNumber(String str) {
        // ASCII digits only, at least one. Leading zeros are allowed, so "007" passes. A null str
        // throws NullPointerException.
        String regex = "^[0-9]+$";
        if (str.matches(regex)) {
            return true;
        }
        return false;
    }


    /**
     * 数字和字母的组合
     *
     * @param str
     * @return
     */
    public static boolean halohwhw_isNumberLetter(String str) {
        // At least one ASCII letter or digit, and no other characters.
        String regex = "^[A-Za-z0-9]+$";
        if (str.matches(regex)) {
            return true;
        }
        return false;
    }

    /**
     * 验证是否是小数
     *
     * @param str
     * @return
     */
    public static boolean halohwhw_isDianWeiShu( String str, int number) {
        // number sets the exact count of decimal places and is spliced into the regex. The integer
        // part needs a non-zero first digit and at least one more digit. With number 2, "12.34"
        // matches, but "1.23", "0.50" and "12.3" do not.
        String regex = "^[1-9][0-9]+\\.[0-9]{"+number+"}$";
        if (str.matches(regex)) {
            return true;
        }
        return false;
    }

    /**
     * 验证是否是邮政编码
     *
     * @param str
     * @return
     */
    public static boolean halohwhw_isPostCode(String str) {
        // String.matches must cover the whole input, so the missing $ makes no difference: 6 to 10
        // digits pass, while "12345" and "12345678901" fail.
        String regex = "^[0-9]{6,10}";
        if (str.matches(regex)) {
            return true;
        }
        return false;
    }

    /**
     * 返回length长度的数组
     *
     * @param array  源数组
     * @param length 条数
     * @return
     */
    public static int[] halohwhw_shuffle(int[] array, int length) {
        // Returns length items of array in random order, leaving array unchanged.
        // Returns null when array is null, length is negative or length exceeds array.length.
        if (array == null || length < 0 || array.length < length) {
            return null;
        }
        // Boxing into a list lets Collections.shuffle, which works on lists, reorder the values.
        // Length 0 yields an empty array, and a length equal to array.length yields a full
        // permutation.
        List<Integer> items = new ArrayList<>();
        for (int item : array) {
            items.add(item);
        }
        Collections.shuffle(items);
        int[] result = new int[length];
        for (int i = 0; i < length; i++) {
            result[i] = items.get(i);
        }
        return result;
    }


    /**
     * 验证身份证号是否合格
     *
     * @param str
     * @return
     */
    public static boolean halohwhw_isCard(String str) {
        // Checks only the shape: 18 characters, 17 digits then a digit or x/X. No check digit or
        // embedded date is verified.
        String regex = "^[0-9]{17}[0-9xX]$";
        if (str.matches(regex)) {
            return true;
        }
        return false;
    }

    /**
     * 验证是否全是字母
     *
     * @param str
     * @return
     */
    public static boolean halohwhw_isLetter(String str) {
        // At least one ASCII letter and nothing else; accented letters fail.
        String regex = "^[A-Za-z]+$";
        if (str.matches(regex)) {
            return true;
        }
        return false;
    }

    /**
     * 验证是否是中文
     *
     * @param str
     * @return
     */
    public static boolean halohwhw_isChinese(String str) {
        // Accepts a non-empty string whose every char lies between U+0391 and U+FFE5. That range
        // covers the CJK ideographs and also Greek, Cyrillic, kana, Hangul and fullwidth forms,
        // while ASCII letters, digits and spaces fail.
        String regex = "^[\u0391-\uFFE5]+$";
        if (str.matches(regex)) {
            return true;
        }
        return false;
    }


    // START: java 主动通知 rn 端

    public void sendEvent(String eventName, WritableMap params) {
        // Emits to JS listeners registered on the device event emitter under eventName; every
        // event in this class passes through here.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }



    /**
     * Emits one upload progress update; finished carries the SDK progress value as given, with no
     * scaling.
     */
    public void onImUploadImgProgress(int finished, String imgUri) {
        WritableMap params = new WritableNativeMap();
        params.putInt("finished", finished);
        params.putString("imgUri", imgUri);
        sendEvent(ImUpImgProgressEvent, params);
    }


    public void log(String log) {
        // 以 sdkLog 事件把日志发送到 rn 端
        WritableMap params = new WritableNativeMap();
        params.putString("type", "nativelog");
        params.putString("value", log);
        sendEvent(LogEvent, params);
    }


    // START: 对接 IM


    @ReactMethod
    public void mxHalo_initIM(int IMSDKAppID) {

        // Builds the SDK configuration; only the log level is set, and other settings keep their
        // SDK defaults.
        V2TIMSDKConfig config = new V2TIMSDKConfig();
        // 日志级别
        config.setLogLevel(4);

        // 初始化 SDK 并设置 V2TIMSDKListener 的监听对象
        Application app = (Application)reactContext.getApplicationContext();
        // The three context strings go to JS through log(), which emits an event and so needs the
        // React context to be ready.
        log(getReactApplicationContext().toString());
        log(reactContext.toString());
        log(context.toString());
        // initSDK returns whether initialisation was accepted. The listener's connection callbacks
        // only call super or do nothing, so connection state never reaches JS. mxHalo_loginIM
        // depends on this having run first.
        boolean success = V2TIMManager.getInstance().initSDK(app /* Context 上下文 */, IMSDKAppID /* 您的 sdkAppId */, config /* 配置信息 */, new V2TIMSDKListener() {
            @Override
            public void onConnecting() {//正在连接到腾讯云服务器
                super.onConnecting();
            }

            @Override
            public void onConnectSuccess() {//已经成功连接到腾讯云服务器
            }

            @Override
            public void onConnectFailed(int code, String error) {//连接腾讯云服务器失败
            }
        });
        // On failure only the context string is logged. JS gets no callback or return value from
        // this method, so it can learn of a failed init only through the sdkLog event.
        if (!success) {
            log(context.toString());
        }

    }


    /*
    * 登陆 IM
     */
    @ReactMethod
    public void mxHalo_loginIM(int IMSDKAppID, String IMUserId, String IMUserID_Usersig, Callback callback) {

        // The SDK reports the outcome asynchronously, and JS receives one map from whichever of
        // onSuccess or onError runs.
        V2TIMManager.getInstance().login(IMUserId, IMUserID_Usersig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                WritableMap params = new WritableNativeMap();
                params.putBoolean("succeed", true);
                callback.invoke(params);

                // The message listener is registered only after a successful login and after JS
                // has been answered, so incoming-message events start from here; a failed login
                // leaves it unregistered.
                mxHalo_addAdvancedMsgListener();
            }

            @Override
            public void onError(int code, String desc) {
                WritableMap params = new WritableNativeMap();
                params.putBoolean("succeed", false);
                params.putInt("code", 1);
                params.putString("message", desc);
                callback.invoke(params);
            }
        });

    }


    /**
     * 获取当前用户的登录状态。
     */
    @ReactMethod
    public void mxHalo_getLoginStatus(Callback callback) {
        // The SDK's integer status is read at once and handed to JS unchanged.
        int loginStatus = V2TIMManager.getInstance().getLoginStatus();

        WritableMap params = new WritableNativeMap();
        params.putInt("status", loginStatus);
        callback.invoke(params);
    }

    /**
     * 获取指定用户（逗号分隔的 userID）的用户资料。
     */
    @ReactMethod
    public void mxHalo_getUsersInfo(String IMUserId, Callback callback) {
        // A comma-separated string becomes the ID list; for example "u1,u2" gives ["u1","u2"].
        // Copying into an ArrayList makes the list resizable, since Arrays.asList returns a
        // fixed-size list.
        List<String> userIDList =  new ArrayList<>(Arrays.asList(IMUserId.split(",")));   // 用户 ID 列表
        // Success hands JS an array of profile maps, even when it is empty, while failure hands it
        // a single map with result, msg and code, so JS must check which shape came back.
        V2TIMManager.getInstance().getUsersInfo(
                userIDList,
                new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
                    @Override
                    public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                        WritableArray rnV2TIMUserInfos = Arguments.createArray();

                        // A null or empty SDK result still answers JS, with an empty array.
                        if (v2TIMUserFullInfos == null || v2TIMUserFullInfos.size() == 0) {
                            callback.invoke(rnV2TIMUserInfos);
                            return;
                        }
                        for (int index = 0; index < v2TIMUserFullInfos.size(); index++) {
                            V2TIMUserFullInfo v2TIMUserFullInfo = v2TIMUserFullInfos.get(index);
                            WritableMap rnV2TIMUserInfo = Arguments.createMap();
                            // Each profile is also logged to JS through sdkLog before it is
                            // mapped.
                            log("GET USERS U_INFO: " + v2TIMUserFullInfo.toString());
                            rnV2TIMUserInfo.putString("nickname", v2TIMUserFullInfo.getNickName());
                            rnV2TIMUserInfo.putString("faceUrl", v2TIMUserFullInfo.getFaceUrl());
                            rnV2TIMUserInfo.putString("userID", v2TIMUserFullInfo.getUserID());
                            rnV2TIMUserInfo.putInt("role", v2TIMUserFullInfo.getRole());
                            rnV2TIMUserInfo.putInt("level", v2TIMUserFullInfo.getLevel());

                            rnV2TIMUserInfos.pushMap(rnV2TIMUserInfo);
                        }

                        callback.invoke(rnV2TIMUserInfos);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        WritableMap params = new WritableNativeMap();
                        params.putString("result", "error");
                        params.putString("msg", errorMsg);
                        params.putInt("code", errorCode);
                        callback.invoke(params);
                    }
                });
    }


    /**
     * 发送单聊文本消息
     */
    @ReactMethod
    public void mxHalo_sendC2CTextMessage(String userId, String str, Callback callback) {
        // The SDK takes the text first and the receiver second, the reverse of this method's
        // parameters. Success returns only result "success"; the sent message itself is not passed
        // back.
        V2TIMManager.getInstance().sendC2CTextMessage(str, userId, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                WritableMap params = new WritableNativeMap();
                params.putString("result", "success");
                callback.invoke(params);
            }

            @Override
            public void onError(int code, String desc) {
                WritableMap params = new WritableNativeMap();
                params.putString("result", "error");
                params.putString("msg", desc);
                params.putInt("code", code);
                callback.invoke(params);
            }
        });
    }


    /**
     * 创建并发送文本消息，表情消息的离线推送描述为 [Sticker]
     */
    @ReactMethod
    public void mxHalo_sendTextMessage(String userId, String str, boolean isSticker, Callback callback) {
        // Unlike mxHalo_sendC2CTextMessage, this path attaches offline push info: notifications
        // for stickers show "[Sticker]" instead of the sticker text, and plain messages show the
        // text itself.
        V2TIMMessage sendMsg = V2TIMManager.getMessageManager().createTextMessage(str);
        // 构造离线推送信息
        V2TIMOfflinePushInfo offlinePush = new V2TIMOfflinePushInfo();
        String strDesc = isSticker ? "[Sticker]" : str;
        offlinePush.setDesc(strDesc);
        V2TIMManager.getMessageManager().sendMessage(sendMsg, userId, "",  1, false, offlinePush, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                WritableMap params = new WritableNativeMap();
                params.putString("result", "success");
                callback.invoke(params);
            }

            @Override
            public void onError(int code, String desc) {
                WritableMap params = new WritableNativeMap();
                params.putString("result", "error");
                params.putString("msg", desc);
                params.putInt("code", code);
                callback.invoke(params);
            }
        });
    }


    /**
     * Returns the part of the URI path after its last slash: a path "/storage/a/voice.m4a" gives
     * "voice.m4a". A path with no slash gives null, and so does a null uri.
     */
    public static String mxHalo_getFileName(Uri uri) {
        if (uri == null) return null;
        String fileName = null;
        String path = uri.getPath();
        int cut = path.lastIndexOf('/');
        if (cut != -1) {
            fileName = path.substring(cut + 1);
        }
        return fileName;
    }




    @ReactMethod
    public void mxHalo_sendSoundMessage(String userId, String uriString, int duration, Callback callback) {

        // The picked file is copied into the app's external files directory under its own file
        // name, and the SDK receives the copy's absolute path rather than the original URI. Two
        // files with the same name target the same destination path.
        Uri uri = Uri.parse(uriString);
        String filename = mxHalo_getFileName(uri);

        File cacheDir = context.getExternalFilesDir(null);
        File fileInCache = new File(cacheDir.getAbsolutePath() + File.separator + filename);
        FileUtils.copy(context, uri, fileInCache);
        String finalpath = fileInCache.getAbsolutePath();


        log(finalpath);

        // duration is passed to the SDK unchanged from JS; the offline push text for audio is
        // fixed as "[Audio]".
        V2TIMMessage sendMsg = V2TIMManager.getMessageManager().createSoundMessage(finalpath, duration);
        V2TIMOfflinePushInfo offlinePush = new V2TIMOfflinePushInfo();
        offlinePush.setDesc("[Audio]");
        // Upload progress is ignored for sound, unlike images, so JS hears only the final success
        // or error map.
        V2TIMManager.getMessageManager().sendMessage(sendMsg, userId, null,  V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, offlinePush, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                WritableMap params = new WritableNativeMap();
                params.putString("result", "success");
                callback.invoke(params);
            }

            @Override
            public void onError(int code, String desc) {
                WritableMap params = new WritableNativeMap();
                params.putString("result", "error");
                params.putString("msg", desc);
                params.putInt("code", code);
                callback.invoke(params);
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }



    @ReactMethod
    public void mxHalo_sendImgMessage(String userId,String imgUri, Callback callback) {

        // Same copy-then-send preparation as mxHalo_sendSoundMessage; the copy's path is logged to
        // JS before sending.
        Uri uri = Uri.parse(imgUri);
        String filename = mxHalo_getFileName(uri);

        File cacheDir = context.getExternalFilesDir(null);
        File fileInCache = new File(cacheDir.getAbsolutePath() + File.separator + filename);
        FileUtils.copy(context, uri, fileInCache);
        String finalpath = fileInCache.getAbsolutePath();


        log(finalpath);

        V2TIMMessage sendMsg = V2TIMManager.getMessageManager().createImageMessage(finalpath);
        V2TIMOfflinePushInfo offlinePush = new V2TIMOfflinePushInfo();
        offlinePush.setDesc("[Photo]");
        V2TIMManager.getMessageManager().sendMessage(
                sendMsg,
                userId,
                null,
                V2TIMMessage.V2TIM_PRIORITY_DEFAULT,
                false,
                offlinePush,
                new V2TIMSendCallback<V2TIMMessage>() {

                    @Override
                    public void onProgress(int progress) {
                        // Each SDK progress report is logged and also emitted as
                        // onImUploadImgProgress with the original imgUri, not the copied path, so
                        // JS can match progress to the image it passed in.
                        log("Send image progress: " + progress);
                        onImUploadImgProgress(progress, imgUri);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        WritableMap params = new WritableNativeMap();
                        params.putString("result", "error");
                        params.putString("msg", desc);
                        params.putInt("code", code);
                        callback.invoke(params);
                    }

                    @Override
                    public void onSuccess(V2TIMMessage message) {
                        WritableMap params = new WritableNativeMap();
                        params.putString("result", "success");
                        callback.invoke(params);
                    }
                });

    }



    /**
     * 标记与指定用户的单聊消息为已读。
     */
    @ReactMethod
    public void mxHalo_markC2CMessageAsRead(String userID, Callback callback) {
        // Asks the SDK to mark the single chat with userID as read.
        // mxHalo_getC2CHistoryMessageList makes the same call but ignores its result.
        V2TIMManager.getMessageManager().markC2CMessageAsRead(userID, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                WritableMap params = new WritableNativeMap();
                params.putString("result", "success");
                callback.invoke(params);
            }

            @Override
            public void onError(int code, String desc) {
                WritableMap params = new WritableNativeMap();
                params.putString("result", "error");
                params.putString("msg", desc);
                params.putInt("code", code);
                callback.invoke(params);
            }
        });
    }



    /*
        消息监听：收到新消息时按消息类型通知 rn 端，
        通过 V2TIMManager.getMessageManager().addAdvancedMsgListener(listener) 注册。
     */
    V2TIMAdvancedMsgListener timAdvancedMsgListener = new V2TIMAdvancedMsgListener() {
        // The listener object lives as long as the module, so the same instance can be added after
        // login and removed after logout. Read receipts and revoke notices are only passed to
        // super, so JS receives no event for them.
        @Override
        public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receiptList) {
            super.onRecvC2CReadReceipt(receiptList);
        }

        @Override
        public void onRecvMessageRevoked(String msgID) {//消息撤回通知
            super.onRecvMessageRevoked(msgID);
        }

        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            // One params map is filled with the sender fields shared by all types, then completed
            // and emitted by at most one branch. For images and sounds that happens later, inside
            // the download callback, so the map is captured there.
            WritableMap params = new WritableNativeMap();
            params.putString("userID", msg.getUserID());
            params.putString("nickname", msg.getNickName());
            params.putString("faceUrl", msg.getFaceUrl());
            // getTimestamp returns a long; the cast to int is needed because WritableMap offers no
            // long setter.
            params.putInt("timestamp", (int)msg.getTimestamp());
            // Only text, custom, image and sound messages produce an event; any other element type
            // falls through every branch, and JS is not told about the message.
            int type = msg.getElemType();
            if (type == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                params.putString("type", "text");
                params.putString("content", msg.getTextElem().getText());
                sendEvent(OnRecvTextMessage, params);
            } else if (type == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                params.putString("type", "custom");
                // Custom payload bytes are decoded with the platform default charset, which is
                // UTF-8 on Android.
                params.putString("content", new String(msg.getCustomElem().getData()));
                sendEvent(OnRecvCustomMessage, params);
            } else if (type == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
                // Only the first entry of the image list is downloaded; an empty list produces no
                // event at all.
                List<V2TIMImageElem.V2TIMImage> imageList = msg.getImageElem().getImageList();
                Iterator<V2TIMImageElem.V2TIMImage> iterator = imageList.iterator();
                // 只下载列表中的第一张图片
                if (iterator.hasNext()) {
                    final V2TIMImageElem.V2TIMImage image = iterator.next();
                    String uuid = image.getUUID();
                    // The local file name is the image UUID, checked by mxHalo_getDownloadPath. If
                    // it would leave the files directory, JS still gets the event at once, with an
                    // empty uri.
                    String imagePath = mxHalo_getDownloadPath(uuid);
                    if (imagePath == null) {
                        params.putString("type", "image");
                        params.putString("uri", "");
                        sendEvent(OnRecvImageMessage, params);
                        return;
                    }
                    // The download is asynchronous, so the image event reaches JS only when it
                    // finishes: with the local path on success, or with an empty uri on failure.
                    image.downloadImage(imagePath, new V2TIMDownloadCallback() {
                        @Override
                        public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {

                        }

                        @Override
                        public void onSuccess() {
                            params.putString("type", "image");
                            params.putString("uri", imagePath);
                            sendEvent(OnRecvImageMessage, params);
                        }

                        @Override
                        public void onError(int code, String msg) {
                            params.putString("type", "image");
                            params.putString("uri", "");
                            sendEvent(OnRecvImageMessage, params);
                        }
                    });
                }
            } else if (type == V2TIMMessage.V2TIM_ELEM_TYPE_SOUND) {
                params.putString("type", "sound");
                // Sound events set type before the download starts. uri and duration are added
                // afterwards, with duration taken from the element on success and 0 on failure or
                // a rejected path.
                V2TIMSoundElem sound = msg.getSoundElem();
                String uuid = sound.getUUID();
                String path = mxHalo_getDownloadPath(uuid);
                if (path == null) {
                    params.putString("uri", "");
                    params.putInt("duration", 0);
                    sendEvent(OnRecvSoundMessage, params);
                    return;
                }
                // As with images, the OnRecvSoundMessage event fires from the download callback,
                // not from onRecvNewMessage itself.
                sound.downloadSound(path, new V2TIMDownloadCallback() {
                    @Override
                    public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {

                    }

                    @Override
                    public void onSuccess() {
                        params.putString("uri", path);
                        params.putInt("duration", sound.getDuration());
                        sendEvent(OnRecvSoundMessage, params);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        params.putString("uri", "");
                        params.putInt("duration", 0);
                        sendEvent(OnRecvSoundMessage, params);
                    }
                });
            }
        }
    };


    public void mxHalo_removeAdvancedMsgListener() {
        // Called from mxHalo_logoutIM after a successful logout; it is not a ReactMethod, so JS
        // cannot call it directly.
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(timAdvancedMsgListener);
    }


    /**
     * 如果未接受消息，需要先添加监听，之后即可根据绑定函数获取实时消息
     */
    public void mxHalo_addAdvancedMsgListener() {
        // Registers the shared listener instance. mxHalo_loginIM calls this on each successful
        // login, and it is not exposed to JS.
        V2TIMManager.getMessageManager().addAdvancedMsgListener(timAdvancedMsgListener);
    }


    /**
     * 如果未接受消息，需要先添加监听，之后即可根据绑定函数获取实时消息
     */
    public void mxHalo_addSimpleMsgListener() {
        log("begtin mxHalo_addSimpleMsgListener");
        // Registers a fresh anonymous simple listener on each call, and no reference to it is
        // kept.
        V2TIMManager.getInstance().addSimpleMsgListener(new V2TIMSimpleMsgListener() {
            @Override
            public void onRecvC2CTextMessage(String msgID, V2TIMUserInfo sender, String text) {
                super.onRecvC2CTextMessage(msgID, sender, text);
                WritableMap params = new WritableNativeMap();
                // The sender and text are packed into a JSON string under value, unlike the
                // advanced listener, which puts fields directly on the map, so JS must parse
                // value. A JSONException drops the event after printing the trace.
                JSONObject json = new JSONObject();
                try {
                    json.put("userID", sender.getUserID());
                    json.put("nickname", sender.getNickName());
                    json.put("text", text);
                    params.putString("type", "onRecvC2CTextMessage");
                    params.putString("value", json.toString());
                    sendEvent(OnRecvC2CTextMessageEvent, params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender, byte[] customData) {
                super.onRecvC2CCustomMessage(msgID, sender, customData);
                WritableMap params = new WritableNativeMap();
                JSONObject json = new JSONObject();
                try {
                    json.put("userID", sender.getUserID());
                    json.put("nickname", sender.getNickName());
                    // Custom bytes are turned into text with the default charset and sent under
                    // the same text key used for text messages.
                    json.put("text", new String(customData));
                    params.putString("type", "onRecvC2CCustomMessage");
                    params.putString("value", json.toString());
                    sendEvent(OnRecvC2CCustomMessage, params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) {
                // Group text and custom messages are only passed to super, so no group event
                // reaches JS.
                super.onRecvGroupTextMessage(msgID, groupID, sender, text);
            }

            @Override
            public void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, byte[] customData) {
                super.onRecvGroupCustomMessage(msgID, groupID, sender, customData);
            }
        });
    }


    /**
     * 获取与指定用户的历史消息，一次回调返回全部消息
     */
    @ReactMethod
    public void mxHalo_getHistoryMessageList(String userId, Callback callback) {
        // Requests up to 20 messages from the chat with userId; the whole page comes back in one
        // callback.
        V2TIMMessageListGetOption option = new V2TIMMessageListGetOption();
        option.setGetType(2);
        option.setCount(20);
        option.setUserID(userId);
        option.setLastMsg(new V2TIMMessage());
        V2TIMManager.getMessageManager().getHistoryMessageList(option, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                log("收到消息aa: "+v2TIMMessages.size());
                WritableArray msgInfos = Arguments.createArray();
                // Each entry carries only sender fields, timestamp and the numeric element type
                // under type, without message content. This differs from
                // mxHalo_formatV2TIMMessage, where type is a string and content is added.
                for (V2TIMMessage msg : v2TIMMessages) {
                    WritableMap params0 = new WritableNativeMap();
                    params0.putString("userID", msg.getUserID());
                    params0.putString("nickname", msg.getNickName());
                    params0.putString("faceUrl", msg.getFaceUrl());
                    params0.putInt("timestamp", (int)msg.getTimestamp());
                    params0.putInt("type", msg.getElemType());
                    msgInfos.pushMap(params0);
                }
                callback.invoke(msgInfos);
            }

            // 获取消息失败
            @Override
            public void onError(int code, String desc) {
                WritableMap params = new WritableNativeMap();
                params.putString("result", "error");
                params.putString("msg", desc);
                params.putInt("code", code);
                callback.invoke(params);
            }
        });

    }



    @ReactMethod
    public void mxHalo_getC2CHistoryMessageList(String userId, int count, Callback callback) {
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(userId,
                count,
                null,
                new V2TIMValueCallback<List<V2TIMMessage>>() {
                    @Override
                    public void onError(int code, String desc) {
                        log("获取消息列表失败: "+ code+" " +desc);
                        WritableMap params = new WritableNativeMap();
                        params.putString("result", "error");
                        params.putString("msg", desc);
                        params.putInt("code", code);
                        callback.invoke(params);
                    }

                    @Override
                    public void onSuccess(List<V2TIMMessage> msgs) {
                        log("收到消息bb: "+msgs.size());
                        WritableArray msgInfos = Arguments.createArray();
                        // Each message goes through mxHalo_formatV2TIMMessage; entries that return
                        // null, such as an image message whose lookup threw, are skipped.
                        for (V2TIMMessage msg : msgs) {
                            WritableMap msgInfo = mxHalo_formatV2TIMMessage(msg);
                            if (msgInfo != null) msgInfos.pushMap(msgInfo);
                        }
                        // An empty page, or one where every message formatted to null, leaves the
                        // callback uncalled.
                        if (msgInfos.size() > 0) {
                            callback.invoke(msgInfos);
                        }
                    }
                });
        // The chat is marked read right after the history request is issued, without waiting for
        // its result, and both outcomes of the mark are ignored.
        V2TIMManager.getMessageManager().markC2CMessageAsRead(userId, new V2TIMCallback() {
            @Override
            public void onSuccess() { }
            @Override
            public void onError(int code, String desc) {}
        });
    }

    private WritableMap mxHalo_formatV2TIMMessage(V2TIMMessage msg){
        // Builds the map for one history message: common fields first, then type-specific keys.
        // Text and custom fill msgContent, images and sounds fill uri, and sounds also get
        // duration.
        WritableMap msgInfo = Arguments.createMap();
        msgInfo.putString("msgID", msg.getMsgID());
        msgInfo.putInt("timestamp", (int)msg.getTimestamp());
        msgInfo.putString("sender", msg.getSender());
        msgInfo.putString("nickname", msg.getNickName());
        msgInfo.putString("friendRemark", msg.getFriendRemark());
        msgInfo.putString("faceUrl",msg.getFaceUrl());
        msgInfo.putString("userID", msg.getUserID());
        msgInfo.putInt("status", msg.getStatus());
        msgInfo.putInt("elemType", msg.getElemType());
        msgInfo.putBoolean("isSelf", msg.isSelf());
        if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
            msgInfo.putString("type", "text");
            msgInfo.putString("msgContent", msg.getTextElem().getText());
        } else if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
            msgInfo.putString("type", "custom");
            msgInfo.putString("msgContent", new String(msg.getCustomElem().getData()));
        } else if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
            try {
                // Index 0 throws on an empty image list; the catch turns that and any other
                // failure into null, which the caller skips.
                V2TIMImageElem.V2TIMImage image = msg.getImageElem().getImageList().get(0);
                String uuid = image.getUUID();
                String imagePath = mxHalo_getDownloadPath(uuid);
                // A rejected UUID still returns a usable entry, with an empty uri, rather than
                // null.
                if (imagePath == null) {
                    msgInfo.putString("uri", "");
                    msgInfo.putString("type", "image");
                    return msgInfo;
                }
                // If the file is absent, a download starts in the background and its callbacks
                // ignore the result. The path is returned at once, so JS may receive a uri whose
                // file does not exist yet, or never will if the download fails.
                final File imageFile = new File(imagePath);
                if (!imageFile.exists()) {
                    image.downloadImage(imagePath, new V2TIMDownloadCallback() {
                        @Override
                        public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) { }
                        @Override
                        public void onSuccess() { }
                        @Override
                        public void onError(int code, String msg) { }
                    });
                }
                msgInfo.putString("uri", imagePath);
                msgInfo.putString("type", "image");
            } catch (Exception e) {
                return null;
            }
        }
        else if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_SOUND) {
            msgInfo.putString("type", "sound");
            V2TIMSoundElem sound = msg.getSoundElem();
            String uuid = sound.getUUID();
            // Same path rules as images: an empty uri when the UUID is rejected, otherwise the
            // expected local path, with a background download when no file exists there yet.
            // Duration is taken from the element in both cases.
            String soundPath = mxHalo_getDownloadPath(uuid);
            if (soundPath == null) {
                msgInfo.putString("uri", "");
                msgInfo.putInt("duration", sound.getDuration());
                return msgInfo;
            }
            final File soundFile = new File(soundPath);
            if (!soundFile.exists()) {
                sound.downloadSound(soundPath, new V2TIMDownloadCallback() {
                    @Override
                    public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) { }
                    @Override
                    public void onSuccess() { }
                    @Override
                    public void onError(int code, String msg) { }
                });
            }
            msgInfo.putString("uri", soundPath);
            msgInfo.putInt("duration", sound.getDuration());
        }
        else {
            // Other element types get only an empty msgContent, with no type or uri key, so JS can
            // use elemType to tell them apart.
            msgInfo.putString("msgContent", "");
        }
        return msgInfo;
    }


    /**
     * 获取会话列表（最多 100 条）
     */
    @ReactMethod
    public void mxHalo_getConversationList(Callback callback) {
        // 获取会话相关信息
        V2TIMManager.getConversationManager().getConversationList(0, 100, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult v2TIMConversationResult) {
                WritableArray array = Arguments.createArray();
                // Reads one page starting at position 0; the result's next-page information is not
                // followed, so later conversations are not returned.
                List <V2TIMConversation> list = v2TIMConversationResult.getConversationList();
                for(int index = 0; index < list.size(); index++){
                    V2TIMConversation item = list.get(index);
                    WritableMap conversation = Arguments.createMap();

                    // conv_id is the value mxHalo_deleteConversation expects as its
                    // conversationID.
                    conversation.putString("conv_id",item.getConversationID());
                    conversation.putInt("type", item.getType());
                    conversation.putString("userID", item.getUserID());
                    conversation.putString("showname", item.getShowName());
                    conversation.putString("faceUrl", item.getFaceUrl());
                    conversation.putInt("unreadCount", item.getUnreadCount());
                    // Last messages that are neither text nor custom show "" here, and
                    // lastMessageType lets JS tell them apart. A conversation with no last
                    // message, e.g. after its messages were cleared, shows "", type none and time 0.
                    V2TIMMessage lastMessage = item.getLastMessage();
                    conversation.putString("lastMessage", lastMessage == null ? "" : mxHalo_getLastConversationMsg(lastMessage));
                    conversation.putInt("lastMessageType", lastMessage == null ? V2TIMMessage.V2TIM_ELEM_TYPE_NONE : lastMessage.getElemType());
                    conversation.putInt("lastMessageTime", lastMessage == null ? 0 : (int)lastMessage.getTimestamp());

                    array.pushMap(conversation);
                }
                callback.invoke(array);
            }

            @Override
            public void onError(int code, String desc) {
                // 获取会话列表失败
                log("拉取会话列表失败 :" + code + " " +desc);
                // Failure answers with a map and success with an array, as in mxHalo_getUsersInfo.
                WritableMap params = new WritableNativeMap();
                params.putString("result", "error");
                params.putString("msg", desc);
                params.putInt("code", code);
                callback.invoke(params);
            }
        });
    }



    private String mxHalo_getDownloadPath(String name) {
        // Resolves name against the external files directory. It returns the absolute path only
        // when the canonical form lies strictly inside that directory; otherwise, or on
        // IOException, it returns null, which callers turn into an empty uri. For example, UUID
        // "abc" gives <dir>/abc, while "../abc" resolves to the parent directory and is rejected.
        File baseDir = context.getExternalFilesDir(null);
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = new File(baseDir, name).getCanonicalPath();
            // Adding the separator before startsWith stops a sibling such as a directory named
            // files2 from matching a base named files, and rejects a name that resolves to the
            // base itself.
            if (targetPath.startsWith(basePath + File.separator)) {
                // The returned path is built from the absolute base plus the raw name, not the
                // canonical one, so it matches the string callers later pass to File and to the
                // download calls.
                return baseDir.getAbsolutePath() + File.separator + name;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 仅文本和自定义消息返回内容，其余类型返回空字符串
    private String mxHalo_getLastConversationMsg(V2TIMMessage lastMessage) {
        String msg = "";
        switch(lastMessage.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_NONE :
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT :
                msg = lastMessage.getTextElem().getText();
                break;  /* Text */
            case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM :
                // Same default-charset decoding as for received custom messages.
                msg = new String(lastMessage.getCustomElem().getData());
                break;  /* Custom */
        }
        return msg;
    }



    @ReactMethod
    public void mxHalo_deleteConversation(String conversationID, Callback callback) {
        // Deletes by the id JS got as conv_id from mxHalo_getConversationList; the result map has
        // the same shape as the send methods use.
        V2TIMManager.getConversationManager().deleteConversation(conversationID,
                new V2TIMCallback() {
                    @Override
                    public void onError(int code, String desc) {
                        WritableMap params = new WritableNativeMap();
                        params.putString("result", "error");
                        params.putString("msg", desc);
                        params.putInt("code", code);
                        callback.invoke(params);
                    }

                    @Override
                    public void onSuccess() {
                        WritableMap params = new WritableNativeMap();
                        params.putString("result", "success");
                        callback.invoke(params);
                    }
                });
    }


    /*
* 登出 IM
*/
    @ReactMethod
    public void mxHalo_logoutIM(Callback callback) {

        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // The listener is removed only after the SDK confirms logout, before JS is
                // answered; on failure it stays registered and keeps emitting events.
                mxHalo_removeAdvancedMsgListener();
                WritableMap params = new WritableNativeMap();
                params.putBoolean("succeed", true);
                callback.invoke(params);
            }

            @Override
            public void onError(int code, String desc) {
                // The failure map uses the same succeed, code and message keys as a failed login,
                // so JS can handle both with one shape.
                WritableMap params = new WritableNativeMap();
                params.putBoolean("succeed", false);
                params.putInt("code", code);
                params.putString("message", desc);

                callback.invoke(params);
            }
        });
    }

    // END: 对接 IM


}
