/*
 * Builds JSON POST requests for a parking-handset backend and returns the raw reply text to
 * callers. Each public wrapper joins the base address from getServerAddress, a fixed path and the
 * token query from getToken, then passes the caller's map with a cmd and id to getOkhttpResponse.
 * getOkhttpResponse wraps them through getMap in an envelope carrying the device id, a random uuid
 * and the app version code, and posts it synchronously with 10-second timeouts. Failures come back
 * as fixed message strings rather than exceptions, with toasts posted to the main thread through
 * showOnMain. FindArrearsByPlateNo and getInvoiceEnabled parse the reply further, and IsExpire
 * lets callers detect an expired login in any reply.
 */
package utiles;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dratabex.application.RFCAApplication;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.PreferencesUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Response;

/**
 * Holds only static members, so every endpoint path and helper is shared process-wide and no
 * instance is ever needed.
 */
public class OkHttpURLResponse {
    /**
     * Every path below is concatenated with this prefix during static initialisation, so assigning
     * BaseURLJD later leaves the already built paths unchanged.
     */
    public static String BaseURLJD="/stp_handset_v1/";
    //登陆
    public static String Login=BaseURLJD+"account/login.do";
    public static String LoginOut=BaseURLJD+"operator/logout.do";
    public static String allPrivileged=BaseURLJD+"parkinglot/allPrivileged.do";
    public static String SwitchPark=BaseURLJD+"parkinglot/switch.do";
    public static String FindRelParkings= BaseURLJD+"parkinglot/findRelParkings.do";
    public static String CarIn =BaseURLJD+"car/enter.do";
    public static String CarOut =BaseURLJD+"car/exit.do";
    public static String IsParking =BaseURLJD+"car/isparking.do";
    public static String SavePhoto =BaseURLJD+"car/savePhoto.do";
    public static String SetOpMode =BaseURLJD+"parking/setOpMode.do";
    public static String FindByParingNo=BaseURLJD+"parkrec/byParkingno.do";
    public static String FindByPlateNo=BaseURLJD+"parkrec/byPlateno.do";
    public static String FindByTime=BaseURLJD+"parkrec/byTime.do";
    public static String Rectify=BaseURLJD+"parkrec/rectify.do";
    public static String DeleteRecord=BaseURLJD+"parkrec/delLongTime.do";
    public static String Arrears=BaseURLJD+"parkrec/findArrearsByPlateno.do";
    public static String FindDetials=BaseURLJD+"parkrec/findDetails.do";
    public static String FindListCurrent=BaseURLJD+"parkrec/listCurrent.do";
    public static String SamePark=BaseURLJD+"parkrec/regen2same.do";
    public static String DiffPark=BaseURLJD+"parkrec/regen2diff.do";
    public static String Billing =BaseURLJD+"billing.do";//计费
    public static String Query =BaseURLJD+"order/query.do";
    public static String Precreate =BaseURLJD+"order/precreate.do";
    public static String Complete =BaseURLJD+"order/complete.do";
    public static String ThiredPay =BaseURLJD+"pay/thirdPay.do";
    public static String PayQB =BaseURLJD+"pay/walletPay.do";
    public static String LatestVersion =BaseURLJD+"oth/latestVersion.do";
    public static String CunSumeKey =BaseURLJD+"oth/cunsumeKey.do";
    public static String CashPay =BaseURLJD+"pay/cashPay.do";
    public static String ArrearsByPlatNo =BaseURLJD+"parkrec/countArrears.do";
    public static String BindCard =BaseURLJD+"operator/bindCard.do";
    public static String TieCardLogin =BaseURLJD+"account/fastLogin.do";
    public static String ChangePsw =BaseURLJD+"operator/modifyPassword.do";
    public static String QRCODE =BaseURLJD+"qrCode/apply.do";
    public static String QRCODEUSE =BaseURLJD+"qrCode/use.do";
    public static String SERVERTIME =BaseURLJD+"oth/getRegenTimeRange.do";
    public static String ALLARREARS =BaseURLJD+"parkrec/arrears.do";
    public static String QUERYCARDSTATE =BaseURLJD+"card/queryState.do";
    public static String UPLOADCARDRECORD =BaseURLJD+"card/uploadChargeRecords.do";
    public static String FINDCARDRECORD =BaseURLJD+"card/listChargeRecord.do";
    public static String GETPAYWAYS =BaseURLJD+"oth/getSupportedPaytype.do";
    /**
     * The private paths are reached only through the wrapper methods further down, such as
     * uploadZJNX, getQueryByNum and getInvoiceEnabled.
     */
    private static  String UPLOADZJNX=BaseURLJD+"pay/uploadRuralCreditPayRecord.do";//上传农信支付记录
    private static String QueryByNum=BaseURLJD+"handset_h5/query.html";
    private static String QueryChargeCount=BaseURLJD+"handset_h5/statistics.html";
    private static String GetInvoiceQRCodeURL=BaseURLJD+"oth/getInvoiceQRCode.do";
    private static String GetInvoiceEnabledURL=BaseURLJD+"oth/getInvoiceEnabled.do";
    /**
     * 获取Url后追加的Token
     *
     * @return
     */
    public static String getToken(Context mContext) {
        // An empty string is returned when no token is stored, so the caller's URL then goes out
        // with no token parameter at all.
        String token = "";
        try {
            // The token is read from the application context, not from mContext; mContext is used
            // only to show the toast.
            if(!TextUtils.isEmpty(PreferencesUtils.getString(RFCAApplication.getContext(), "token"))){
                token = "?token=" + PreferencesUtils.getString(RFCAApplication.getContext(), "token");
            }else {
                // Only a toast is raised here; the caller still goes on and sends its request
                // without a token.
                showOnMain("登录过期,请重新登录.",mContext);
            }
        } catch (Exception e) {
            // Any exception is logged and the token built so far, usually empty, is returned.
            Log.e("JD", "getToken  :" + e);
        }
        return token;
    }

    /**
     * 在主线程提示，调用线程不等待
     */
    static void showOnMain(final String msg, final Context context) {
        // Binding the Handler to the main looper lets worker threads running the blocking requests
        // still show a toast; post returns at once.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // getApplicationContext is called when the runnable runs on the main thread, not
                // when showOnMain is called.
                HelperUtil.TotastShow(msg, context.getApplicationContext());
            }
        });
    }

    /**
     * 获取云端URL地址
     * @return
     */
    public static String getServerAddress(){
        String address="";
        // A null serverIP triggers a load attempt through ConfigUtil.getServerConfig before the
        // address is built.
        if(ConfigUtil.serverIP == null){
            if(!ConfigUtil.getServerConfig()){//获取服务器地址失败，使用默认IP和端口号
                // If loading the config fails, a fixed default host on port 9090 is used instead.
                address = String.format("http://%s:%d","203.0.113.10", 9090);
            }else{
                address = String.format("http://%s:%d",ConfigUtil.serverIP, Integer.valueOf(ConfigUtil.serverPort));
            }
        }else{
            address = String.format("http://%s:%d",ConfigUtil.serverIP, Integer.valueOf(ConfigUtil.serverPort));
        }
        return  address;
    }
    /**
     * Wraps the caller's parameters in the request envelope that getOkhttpResponse posts; the
     * caller's map is nested unchanged under "data".
     */
    static  String getMap(Map<String,Object> map,String cmd,Context context,String id){
        UUID uuid = UUID.randomUUID();
        String str = uuid.toString();
        // Removing the dashes leaves a 32-character hex string, a new one for every request.
        String uuidstr = str.replace("-", "");
        // getDeviceId needs the phone-state permission on Android; if it or the context is
        // missing, the exception escapes here and getOkhttpResponse turns it into its
        // network-error string.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String szImei = telephonyManager.getDeviceId();
        Map<String,Object> mapRes = new HashMap<>();
        // For example, a map holding plateno "A12345" with cmd "" and id "1" yields
        // {"data":{"plateno":"A12345"},"dev":...,"uuid":...,"cmd":"","id":"1","ver":...}; HashMap
        // gives no fixed key order.
        mapRes.put("data",map);
        mapRes.put("dev", szImei);
        mapRes.put("uuid", uuidstr);
        mapRes.put("cmd", cmd);
        mapRes.put("id", id);
        mapRes.put("ver", HelperUtil.getVersionCode(context));
        String encoded = JSONObject.toJSONString(mapRes);//转化为json来进行传输
        return encoded;
    }
    /**
     * Overload that leaves bQuiet false, so every failure also shows a network toast.
     */
    static  String getOkhttpResponse(String Url, Map<String,Object> map,String cmd,String id,String mes, Context context){
        return getOkhttpResponse(Url, map, cmd, id, mes, context, false);
    }

    //一致的Map参数在此统一定义
    public static Map<String ,Object> mapRes;
    /**
     * app登陆
     * @return
     */
    public static String Login(Map<String ,Object> map, Context context){
        // No token is appended here, since the token is only stored after a successful login.
        return getOkhttpResponse(getServerAddress()+Login, map, "", "1","登陆",context);
    }


    /**
     * Returned for every failure path and also when the total is zero, so only a positive amount
     * yields a formatted number.
     */
    private static String GetArrearsFailed="欠费不详，请联系收费员确认";
    /**
     * 获取车辆欠费信息
     * @param plateNo
     * @param context
     * @return
     */
    public static String FindArrearsByPlateNo(final String plateNo,final Context context){
        // Blocks the caller until the query finishes and returns either the amount as text with
        // two decimals or the GetArrearsFailed message.
        String response=GetArrearsFailed;
        // A null plate, the no-plate marker or any plate shorter than 6 characters returns the
        // failure text without a network call.
        if(plateNo==null||plateNo.equals("无车牌")||plateNo.length() <6){
            return response;
        }
        final Map<String ,Object> map=new HashMap<>();
        map.put("plateno",plateNo);
        SharedPreferences sharedPreferences=null;
        if(context!=null){
            // The flag stored under the plate key in rfca_config is reset to "false" before
            // querying, so an earlier "true" is cleared even when the query then fails.
            sharedPreferences = context.getSharedPreferences("rfca_config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor2=sharedPreferences.edit();
            editor2.putString(plateNo,"false");
            editor2.commit();
        }
        // A list serves as a result holder because the anonymous Runnable can only capture final
        // locals.
        final List<String> resp=new ArrayList<>();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The request goes through getOkhttpResponse with bQuiet false, so network
                // failures still toast.
                resp.add(getOkhttpResponse(getServerAddress() + ArrearsByPlatNo+getToken(context), map, "", "1","查询车牌所有欠费",context));
            }
        });
        thread.start();
            try {
                // join makes the method synchronous, and because join creates a happens-before
                // edge, the worker's add to resp is visible after it returns.
                thread.join();
            }catch (Exception e){
                e.printStackTrace();
                return GetArrearsFailed;
            }
            // The list stays empty only if the worker's run ended with an exception before add.
            if(resp.size()==0){
                return GetArrearsFailed;
            }
        String res=resp.get(0);
        // This is the exact string getOkhttpResponse returns when the request throws; its non-2xx
        // message instead fails JSON parsing below and is caught.
        if(res.equals("网络异常")){
            return GetArrearsFailed;
        }
        if (!TextUtils.isEmpty(res)) {
            try {
                JSONObject ob1 = JSON.parseObject(res);
                JSONObject ob2 = ob1.getJSONObject("data");
                String errno=ob1.getString("errno");
                // errno is compared as the string "200"; any other value yields the failure text.
                if(errno.equals("200")){
                    int num=0;
                    double darrearsfees=0.00;
                    if(ob2.containsKey("num")){
                        num = Integer.valueOf(ob2.getString("num"));
                    }
                    // totalArrearAmount is read only when num is above zero, so a missing or zero
                    // num leaves the amount at 0.00.
                    if(num>0){
                        if(ob2.containsKey("totalArrearAmount")) {
                            // The server amount is divided by 100: for example "1250" becomes 12.5
                            // and is formatted as "12.50".
                            darrearsfees = Double.valueOf(ob2.getString("totalArrearAmount")) / 100;
                        }
                    }
                    if(darrearsfees<=0){
                        // A zero or negative total is cached as "0.00" under the plate plus
                        // "arrears" key before the failure text is returned.
                        PreferencesUtils.putString(context,plateNo+"arrears","0.00");
                        return GetArrearsFailed;
                    }
                    response= String.format("%.2f",darrearsfees);
                    String key = plateNo + "arrears";
                    // The formatted amount is cached under the same plate plus "arrears" key, and
                    // the plate flag is then set to "true".
                    PreferencesUtils.putString(context, key, response);
                    if(context!=null){
                        SharedPreferences.Editor editor2=sharedPreferences.edit();
                        editor2.putString(plateNo,"true");
                        editor2.commit();
                    }
                }else {
                    response=GetArrearsFailed;
                }
            }catch (Exception e){
                // Parse errors, such as a non-JSON body or a missing data object, end up here and
                // return the failure text.
                e.printStackTrace();
                response=GetArrearsFailed;
            }
        }else{
            response= GetArrearsFailed;
        }
        return response;
    }

    /**
     * 退出登陆
     * @return
     */
    public static String Exit(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress()+LoginOut+getToken(context), map, "", "1","退出登陆",context);
    }
    /**
     * 查询有权限操作的所有车场信息
     * @return
     */
    public static String allPrivileged(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() + allPrivileged+getToken(context), map, "", "1","查询有权限操作的所有车场信息",context);
    }
    /**
     * 切换关联停车场
     * @return
     */
    public static String switchPark(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress()+SwitchPark+getToken(context), map, "", "1","切换关联停车场",context);
    }
    /**
     * 查询车场全部相关车位信息
     *
     * @return
     */
    public static String FindRelParkings(Map<String ,Object> map,Context context){
        // The raw reply is also logged at error level under the JD tag before it is returned.
        String  string=getOkhttpResponse(getServerAddress() + FindRelParkings+getToken(context), map, "", "1","查询当前车场的全部车位信息",context);
        Log.e("JD", ": res  "+string );
        return string;
    }
    /**
     * 车辆入场
     *
     * @return
     */
    public static String CarIn(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() + CarIn+getToken(context), map, "", "1","进场",context);
    }

    //Push回调后台接口
    public static String callBackstageServer(Map<String ,Object> map,Context context){
        // The path comes from HttpURLUtil.PushMessage, not from this class's constants, and the
        // log label is empty.
        return getOkhttpResponse(getServerAddress() + HttpURLUtil.PushMessage+getToken(context), map, "", "1","",context);
    }
    /**
     * 车辆出场
     *
     * @return
     */
    public static String CarOut(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() + CarOut+getToken(context), map, "", "1","出/离场",context);
    }
    /**
     * 查询指定车辆是否正在停车
     *
     * @return
     */
    public static String IsParking(Map<String ,Object> map,Context context){
        // The id field is sent exactly as given, here "!", unlike the "1" used by the neighbouring
        // wrappers.
        return getOkhttpResponse(getServerAddress() + IsParking+getToken(context), map, "", "!","查询指定车辆是否正在停车",context);
    }
    /**
     * 保存图片地址
     *
     * @return
     */
    public static String SavePhoto(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() +SavePhoto+getToken(context),  map, "", "1", "保存图片地址",context);
    }
    /**
     * 设置车位操作模式-地磁模式
     *
     * @return
     */
    public static String SetOpMode(Map<String ,Object> map,Context context){
        // Shares its path with SetOpModeManual; the two requests differ only in cmd, "geo" here
        // and "manual" there.
        return getOkhttpResponse(getServerAddress() + SetOpMode+getToken(context), map, "geo", "1","设置车位操作模式-地磁模式",context);
    }
    /**
     * 设置车位操作模式-手动模式
     *
     * @return
     */
    public static String SetOpModeManual(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() +SetOpMode+getToken(context),  map, "manual", "1", "设置车位操作模式",context);
    }
    /**
     * 根据车位查询
     *
     * @return
     */
    public static String ByParkingno(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() + FindByParingNo+getToken(context),  map, "", "", "根据车位查询",context);
    }
    /**
     * 根据车牌号查询
     *
     * @return
     */
    public static String ByPlateNo(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() + FindByPlateNo+getToken(context),  map, "car", "", "根据车牌号查询",context);
    }
    /**
     * 根据时间查询
     *
     * @return
     */
    public static String ByTime(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() + FindByTime+getToken(context),  map, "park", "", "根据时间查询",context);
    }
    /**
     * 矫正停车记录
     *
     * @return
     */
    public static String RectifyCar(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() + Rectify+getToken(context),  map, "", "", "矫正停车记录",context);
    }
    /**
     * 删除停车超过一周的停车记录
     *
     * @return
     */
    public static String DeleteRecord(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() + DeleteRecord+getToken(context),  map, "", "", "删除停车超过一周的停车记录",context);
    }
    /**
     * 根据车牌号查询欠费记录
     *
     * @return
     */
    public static String Arrears(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() + Arrears+getToken(context),  map, "", "", "根据车牌号查询欠费记录",context);
    }
    /**
     *获取当前停车记录详情
     *
     * @return
     */
    public static String FindDetials(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() + FindDetials+getToken(context),  map, "", "", "获取当前停车记录详情",context);

    }
    /**
     *获取当前车场有车车位的当前停车记录
     *
     * @return
     */
    public static String FindListCurrent(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() +FindListCurrent+getToken(context),  map, "", "", "获取当前车场有车车位的当前停车记录",context);
    }
    /**
     *同一辆车
     *
     * @return
     */
    public static  String SamePark(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() + SamePark+getToken(context),  map, "", "", "同一辆车",context);

    }
    /**
     *不一辆车
     *
     * @return
     */
    public static  String DiffPark(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() + DiffPark+getToken(context),  map, "", "", "不一辆车",context);
    }

    /**
     *计费
     * @return
     */
    public static  String Billing(Map<String ,Object> map,Context context){
        // Billing and Billing2 post to the same path and differ only in the id field and the log
        // label.
        return getOkhttpResponse(getServerAddress() + Billing+getToken(context),  map, "", "0x8881", "计费",context);
    }

    /**
     *计费
     * @return
     */
    public static  String Billing2(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() + Billing+getToken(context),  map, "", "0x0011", "计费1",context);
    }
    /**
     * 查询订单支付状态（微信/支付宝等）
     *
     * @return
     */
    public static  String Query(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() +Query+getToken(context),  map, "", "", "查询订单支付状态（微信/支付宝等）",context);
    }
    /**
     * 预下单（微信/支付宝）
     *
     * @return
     */
    public static  String Precreate(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() + Precreate+getToken(context),  map, "", "", "预下单（微信/支付宝）",context);
    }
    /**
     * 订单支付完成
     *
     * @return
     */
    public static  String PayComplete(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() + Complete+getToken(context),  map, "", "", "订单支付完成",context);
    }
    /**
     * 第三方支付
     *
     * @return
     */
    public static  String ThiredPay(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() +ThiredPay+getToken(context),  map, "", "", "第三方支付",context);
    }
    /**
     * 钱包支付
     *
     * @return
     */
    public static  String PayQB(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() +PayQB+getToken(context),  map, "", "", "钱包码付",context);
    }
    /**
     * 获得APP最新版本信息
     *
     * @return
     */
    public static  String GetLatestVersion(Context context){
        // The request is sent with an empty data map, so the server receives only the envelope
        // fields.
        Map<String ,Object> map=new HashMap<>();
        return getOkhttpResponse(getServerAddress() +LatestVersion+getToken(context),  map, "", "", "获取APP最新版本",context);
    }

    /**
     * 获得消费卡秘钥
     *
     * @return
     */
    public static  String GetCunSumeKey(Context context){
        Map<String ,Object> map=new HashMap<>();
        return getOkhttpResponse(getServerAddress() +CunSumeKey+getToken(context),  map, "", "", "获取消费卡秘钥",context);
    }

    /**
     * 现金支付
     *
     * @return
     */
    public static  String CashPay(Map<String ,Object> map,Context context) {
        // CashPay and BindCard send the same id, "0777"; the endpoint is told apart only by the
        // URL path.
        return getOkhttpResponse(getServerAddress() + CashPay + getToken(context), map, "", "0777", "现金支付", context);
    }

    /**
     * 绑卡
     *
     * @return
     */
    public static  String BindCard(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() + BindCard + getToken(context), map, "", "0777", "绑卡", context);
    }

    /**
     * 刷卡登录
     *
     * @return
     */
    public static  String TieCardLogin(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() + TieCardLogin + getToken(context), map, "", "00011", "刷卡登录", context);
    }

    /**
     * 修改密码
     *
     * @return
     */
    public static  String ChangePsw(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() + ChangePsw + getToken(context), map, "", "00011", "修改密码", context);
    }

    /**
     * 申请二维码-设置参数
     *
     * @return
     */
    public static  String QRCode(Map<String ,Object> map,Context context){
        // QRCode and QRCodeUse share cmd "billing" and id "00011" and differ only in path.
        return getOkhttpResponse(getServerAddress() + QRCODE + getToken(context), map, "billing", "00011", "申请二维码", context);
    }

    /**
     * 调用二维码
     *
     * @return
     */
    public static  String QRCodeUse(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() + QRCODEUSE + getToken(context), map, "billing", "00011", "调用二维码", context);
    }

    /**
     * 查询所有欠费
     *
     * @return
     */
    public static  String ALLARREARS(Map<String ,Object> map,Context context){
        // Many of the wrappers from here on send cmd "SERVERTIME" with id "00011"; the URL path
        // alone selects the endpoint.
        return getOkhttpResponse(getServerAddress() + ALLARREARS + getToken(context), map, "SERVERTIME", "00011", "查询指定车牌的所有欠费记录", context);
    }

    /**
     * 查询card消费卡状态
     *
     * @return
     */
    public static  String QUERYCARDSTATE(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() + QUERYCARDSTATE + getToken(context), map, "SERVERTIME", "00011", " 查询Card消费卡状态", context);
    }

    /**
     * 上传Card消费记录
     *
     * @return
     */
    public static  String UPLOADCARDRECORD(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() + UPLOADCARDRECORD + getToken(context), map, "SERVERTIME", "00011", "上传Card消费记录", context);
    }

    /**
     * 查询card消费记录
     *
     * @return
     */
    public static  String FINDCARDRECORD(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() + FINDCARDRECORD + getToken(context), map, "SERVERTIME", "00011", "查询Card消费记录", context);
    }

    /**
     * 查询服务器时间
     *
     * @return
     */
    public static  String getServerTime(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() + SERVERTIME + getToken(context), map, "SERVERTIME", "00011", "服务器时间", context);
    }

    /**
     * 获取支付方式
     *
     * @return
     */
    public static  String getPayways(Map<String ,Object> map,Context context){
        return getOkhttpResponse(getServerAddress() + GETPAYWAYS + getToken(context), map, "SERVERTIME", "00011", "获取支付方式", context);
    }

    /**
     * 异步请求，参数直接以json发送，结果交给回调处理
     * @param map
     * @param context
     * @param stringCallback
     */
    public static void querArrears(Map<String ,Object> map,Context context,StringCallback stringCallback){
        // Posts the bare map as JSON without the getMap envelope, so no dev, uuid, cmd, id or ver
        // fields are sent, and none of the 10-second timeouts are set here.
        String encoded=JSONObject.toJSONString(map);
        // Returns at once; the reply or error is delivered to stringCallback by OkHttpUtils.
        OkHttpUtils.postString().url(getServerAddress() + ALLARREARS + getToken(context)).content(encoded).build().execute(stringCallback);
    }

    /**
     * 上传浙江农信支付记录
     * @param map
     * @param context
     * @return
     */
    public static  String uploadZJNX(Map<String ,Object> map,Context context) {
        // Uses cmd "UPLOAD" and id "00090", and like the other synchronous wrappers it blocks
        // until the reply or timeout.
        return getOkhttpResponse(getServerAddress() + UPLOADZJNX + getToken(context), map, "UPLOAD", "00090", "上传浙江农信支付", context);
    }

    /**
     * 查询电子发票开票二维码
     * @param map
     * @param context
     * @return
     */
    public static  String getInvoiceQRCode(Map<String ,Object> map,Context context) {
        return getOkhttpResponse(getServerAddress() + GetInvoiceQRCodeURL + getToken(context), map, "GetInvoice", "00190", "查询电子发票开票二维码", context);
    }
    /**
     * 查询是否允许开电子发票
     * @param map
     * @param context
     * @return
     */
    public static  boolean getInvoiceEnabled(Map<String ,Object> map,Context context) {
        // Runs quietly, so a failure shows no toast; any failure yields false instead of an error
        // string.
        String res=getOkhttpResponse(getServerAddress() + GetInvoiceEnabledURL + getToken(context), map, "GetInvoiceEnabled", "00191", "查询是否允许开电子发票", context,true);
        boolean result=false;
        try{
            JSONObject ob1= JSON.parseObject(res);
            // A non-JSON reply, such as either failure string, or a missing errno throws here and
            // is caught, leaving result false.
            if(ob1.getString("errno").equals("200")){
                JSONObject ob2 = ob1.getJSONObject("data");
                // Only the string value "1" under data.enabled turns the result true; any other
                // value or a missing key keeps false.
                if(ob2.containsKey("enabled")&&ob2.getString("enabled").equals("1"))
                    result=true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 查询页面地址
     * @return
     */
    public static  String getQueryByNum() {
        // No token is appended to this page address, unlike getQueryChargeCount.
        return getServerAddress() + QueryByNum;
    }

    /**
     * 收费统计页面地址
     * @return
     */
    public static  String getQueryChargeCount(Context context) {
        // With no stored token this returns the page address alone and getToken shows the
        // expired-login toast.
        return getServerAddress() + QueryChargeCount+getToken(context);
    }


    /**
     * 同步调用，bQuiet为true时不显示网络异常提示
     * @param Url
     * @param map
     * @param cmd
     * @param id
     * @param mes
     * @param context
     * @param bQuiet
     * @return
     */
    static  String getOkhttpResponse(String Url, Map<String,Object> map,String cmd,String id,String mes, Context context,boolean bQuiet){
        // Returns the body text on an HTTP 2xx reply, "请检查网络是否正常" on any other status, and "网络异常"
        // if building or sending the request throws.
        String response = null;
        try {
            String encoded=getMap(map, cmd, context,id);
            // Blocks the calling thread for up to 10,000 ms to connect and 10,000 ms to read.
            Response response2 = OkHttpUtils.postString().url(Url).content(encoded).build().connTimeOut(10000L).readTimeOut(10000L).execute();
            // Logging comes after execute, so the envelope is logged only when the request did not
            // throw.
            Log.e("JD",mes+":   "+encoded);
            if(response2.isSuccessful()) {
                // Reading the body consumes and closes it; a 2xx reply with an empty body returns
                // an empty string.
                response = response2.body().string();
            }else {
                // The failed response is closed so its connection is released before the error
                // text is returned.
                response2.close();
                if(!bQuiet) {
                    showOnMain("请检查网络是否正常",context);
                }
                response="请检查网络是否正常";
            }
        }catch (Exception e){
            e.printStackTrace();
            // With bQuiet true the error text is still returned and logged; only the toast is
            // skipped.
            if(!bQuiet) {
                showOnMain("请检查网络是否正常",context);
            }
            Log.e("JD",mes+":   "+e);
            response="网络异常";
        }
        return  response;
    }

    /**
     * 判断登录是否已过期
     * @param res
     * @return
     */
    public static boolean IsExpire(String res){
        // Returns true when errtext is "Unauthorized" or errno is "401"; both are compared as
        // strings.
        boolean result=false;
        // Null or empty input returns false without parsing.
        if (!TextUtils.isEmpty(res)) {
            try {
                JSONObject ob1 = JSON.parseObject(res);
                if("Unauthorized".equals(ob1.getString("errtext"))||"401".equals(ob1.getString("errno"))){
                    result=true;
                }
            }catch (Exception e){
                // Text that does not parse as a JSON object, such as the failure strings from
                // getOkhttpResponse, is logged here and gives false.
                Log.e("jd","EEEEE :"+e);
            }
        }
        return result;
    }
}
