/*
 * Gathers the cellular base stations the phone sees and passes them to a CellCallback as a
 * JSONArray with one JSONObject per cell. collectCells first records the operator name, network
 * type, network class and mcc/mnc pair in fields. buildCellJson copies those fields into every
 * cell object, so they must be filled before any object is built. Above SDK 17 it reads
 * getAllCellInfo and finishes at once; if that list is null or the SDK is older, it registers a
 * CellStateListener for signal-strength changes instead. fallback reports completion to the
 * CellListener when one is set, and otherwise to the callback.
 */
package cn.jiguang.cell;

import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.jiguang.core.time.TimeHelper;
import cn.jiguang.log.Logger;
import cn.jiguang.util.NetworkUtils;

/**
 * 基站信息采集
 */
public final class CellCollector {

    /**
     * Filled once by the static initializer with 31 entries; every log text, every JSON key and
     * the system service name used in this class are read from it by index.
     */
    private static final String[] strings;

    /**
     * mcc 移动国家号码，由3位数字组成，
     * 用于识别手机处于哪个国家
     */
    private int mcc = -1;
    /**
     * mnc 移动网络号码，
     * 用于识别移动终端所归属的移动网络
     */
    private int mnc = -1;

    /**
     * 网络类型
     */
    private String networkTypeName = "";

    /**
     * 网络类别
     */
    private String networkClass = "";

    /**
     * 网络运营商名字
     */
    private String operatorName = "";

    /**
     * TelephonyManager
     */
    TelephonyManager telephonyManager = null;

    /**
     * Context
     */
    private Context context = null;

    /**
     * Signal value written into the serving cell's object by collectCellLocation; nothing in this
     * class changes it from 0.
     */
    int defaultRssi = 0;

    /**
     * 手机信号状态监听器
     */
    private CellStateListener phoneStateListener = null;

    /**
     * 监听器
     */
    CellListener listener = null;

    /**
     * 回调
     */
    CellCallback callback = null;

    // 解码字符串表
    static {
        // One pass per entry builds the table. step starts at -1, so the default branch stores
        // entry 0, and steps 0 through 29 then store entries 1 through 30.
        String[] decoded = new String[31];
        int index = 0;
        String encoded = "";
        int step = -1;
        decode: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int skipDecode;
            // Strings longer than one character start in the check-first state; shorter ones go
            // straight to processing position 0.
            if (length <= 1) {
                skipDecode = 0;
            } else {
                skipDecode = 1;
            }
            while (true) {
                if (skipDecode == 0) {
                    int keyPos = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int key;
                        // The key for each character is picked by its position modulo 5, so the
                        // five-key sequence repeats every five characters.
                        switch (keyPos % 5) {
                            case 0:
                                key = 117;
                                break;
                            case 1:
                                key = 117;
                                break;
                            case 2:
                                key = 125;
                                break;
                            case 3:
                                key = 62;
                                break;
                            default:
                                key = 100;
                                break;
                        }
                        // XOR is its own inverse, so applying the same key to the result would
                        // give back the input character.
                        buffer[pos] = (char) (key ^ ch);
                        // After one character, pos advances and the inner loop ends whenever the
                        // array is non-empty, so each entry into this branch processes exactly one
                        // character.
                        pos = keyPos + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyPos = pos;
                        pos = length;
                    }
                    // Setting skipDecode to 1 routes control through the end-of-string check
                    // before the next character is processed.
                    skipDecode = 1;
                    continue;
                }
                if (length <= pos) {
                    // Every character has been processed. The result is interned and stored at
                    // index, and the case sets the next index and step before the outer loop
                    // restarts.
                    String value = new String(chars).intern();
                    switch (step) {
                        case 0:
                            decoded[index] = value;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue decode;
                        case 1:
                            decoded[index] = value;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue decode;
                        case 2:
                            decoded[index] = value;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue decode;
                        case 3:
                            decoded[index] = value;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue decode;
                        case 4:
                            decoded[index] = value;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue decode;
                        case 5:
                            decoded[index] = value;
                            index = 7;
                            encoded = "";
                            step = 6;
                            continue decode;
                        case 6:
                            decoded[index] = value;
                            index = 8;
                            encoded = "";
                            step = 7;
                            continue decode;
                        case 7:
                            decoded[index] = value;
                            index = 9;
                            encoded = "";
                            step = 8;
                            continue decode;
                        case 8:
                            decoded[index] = value;
                            index = 10;
                            encoded = "";
                            step = 9;
                            continue decode;
                        case 9:
                            decoded[index] = value;
                            index = 11;
                            encoded = "";
                            step = 10;
                            continue decode;
                        case 10:
                            decoded[index] = value;
                            index = 12;
                            encoded = "";
                            step = 11;
                            continue decode;
                        case 11:
                            decoded[index] = value;
                            index = 13;
                            encoded = "";
                            step = 12;
                            continue decode;
                        case 12:
                            decoded[index] = value;
                            index = 14;
                            encoded = "";
                            step = 13;
                            continue decode;
                        case 13:
                            decoded[index] = value;
                            index = 15;
                            encoded = "";
                            step = 14;
                            continue decode;
                        case 14:
                            decoded[index] = value;
                            index = 16;
                            encoded = "";
                            step = 15;
                            continue decode;
                        case 15:
                            decoded[index] = value;
                            index = 17;
                            encoded = "";
                            step = 16;
                            continue decode;
                        case 16:
                            decoded[index] = value;
                            index = 18;
                            encoded = "";
                            step = 17;
                            continue decode;
                        case 17:
                            decoded[index] = value;
                            index = 19;
                            encoded = "";
                            step = 18;
                            continue decode;
                        case 18:
                            decoded[index] = value;
                            index = 20;
                            encoded = "";
                            step = 19;
                            continue decode;
                        case 19:
                            decoded[index] = value;
                            index = 21;
                            encoded = "";
                            step = 20;
                            continue decode;
                        case 20:
                            decoded[index] = value;
                            index = 22;
                            encoded = "";
                            step = 21;
                            continue decode;
                        case 21:
                            decoded[index] = value;
                            index = 23;
                            encoded = "";
                            step = 22;
                            continue decode;
                        case 22:
                            decoded[index] = value;
                            index = 24;
                            encoded = "";
                            step = 23;
                            continue decode;
                        case 23:
                            decoded[index] = value;
                            index = 25;
                            encoded = "";
                            step = 24;
                            continue decode;
                        case 24:
                            decoded[index] = value;
                            index = 26;
                            encoded = "";
                            step = 25;
                            continue decode;
                        case 25:
                            decoded[index] = value;
                            index = 27;
                            encoded = "";
                            step = 26;
                            continue decode;
                        case 26:
                            decoded[index] = value;
                            index = 28;
                            encoded = "";
                            step = 27;
                            continue decode;
                        case 27:
                            decoded[index] = value;
                            index = 29;
                            encoded = "";
                            step = 28;
                            continue decode;
                        case 28:
                            decoded[index] = value;
                            index = 30;
                            encoded = "";
                            step = 29;
                            continue decode;
                        case 29:
                            decoded[index] = value;
                            // Only this last case assigns the static field, so strings is set
                            // once, after all 31 slots are filled.
                            strings = decoded;
                            break decode;
                        default:
                            // Reached only on the first pass, while step is still -1.
                            decoded[index] = value;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                // Not at the end yet, so control goes back to process the next character.
                skipDecode = 0;
            }
        }
    }


    /**
     * 构造函数
     *
     * @param context
     */
    public CellCollector(Context context) {
        // Kept for the later NetworkUtils.getNetworkClass call in collectCells.
        this.context = context;
        try {
            // If the lookup or the cast throws, the error is logged and telephonyManager stays
            // null. collectCells then throws and catches on getCellLocation, treats the result as
            // no location and goes to fallback.
            this.telephonyManager = (TelephonyManager) context.getSystemService(strings[29]);
        } catch (Exception e) {
            Logger.debug(strings[0], strings[30], e);
        }
    }

    /**
     * 解析mnc
     *
     * @param networkOperator 例如46000
     * @return mnc
     */
    private static int parseMnc(String networkOperator) {
        // Everything after the first three characters is parsed as the mnc. For example, "46000"
        // has length 5, which is at most 6, so substring(3) gives "00" and mnc is 0. A string
        // longer than six characters keeps -1. A null argument, a string shorter than three
        // characters or a non-numeric tail also keeps -1, after the exception is logged.
        int mnc = -1;
        try {
            if (networkOperator.length() <= 6) {
                mnc = Integer.parseInt(networkOperator.substring(3, networkOperator.length()));
            }
        } catch (Exception e) {
            Logger.info(strings[0], strings[1], e);
        }
        return mnc;
    }


    /**
     * 创建json结构的基站信息
     */
    final JSONObject buildCellJson(int rssi, int cellid, int lac) {
        // Combines the per-cell arguments (rssi, cell id, area code) with the collector fields set
        // by collectCells. Before the first collectCells those fields are still -1 and empty
        // strings. The last key holds TimeHelper.currentTime(), which is also logged. If any put
        // throws, the exception is printed and the object is returned with only the keys added so
        // far.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(strings[9], this.mnc);
            jsonObject.put(strings[10], cellid);
            jsonObject.put(strings[3], this.networkTypeName);
            jsonObject.put(strings[7], rssi);
            jsonObject.put(strings[2], this.mcc);
            jsonObject.put(strings[6], this.operatorName);
            jsonObject.put(strings[4], lac);
            jsonObject.put(strings[5], this.networkClass);
            long time = TimeHelper.currentTime();
            Logger.debug(strings[0], strings[8] + time);
            jsonObject.put(strings[11], time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 构造基站json对象
     */
    private JSONObject buildCellJsonForType(int rssi, int cell, int lac, int type) {
        // Filters on the cell id before building anything. Types 0 (LTE) and 3 (WCDMA) accept ids
        // below 268435455, which is 2^28 - 1, and types 1 (GSM) and 2 (CDMA) accept ids below
        // 65535. Any other type, or an id at or over the limit, returns null, and the callers skip
        // null. For example, a GSM cid of 70000 fails 70000 < 65535 and is dropped, and
        // Integer.MAX_VALUE is dropped for every type. Negative ids pass.
        JSONObject jsonObject = null;
        if ((cell < 268435455 && (type == 0 || type == 3)) || (cell < 65535 && (type == 1 || type == 2))) {
            jsonObject = buildCellJson(rssi, cell, lac);
        }
        return jsonObject;
    }

    /**
     * 根据当前基站位置和邻近基站采集
     */
    static void collectCellLocation(CellCollector collector, JSONArray array) {
        // Builds the array from the older CellLocation API instead of CellInfo: the serving cell
        // first, with defaultRssi as its signal, then each neighbouring cell. It is static and
        // package-private and takes the collector whose fields and telephonyManager it uses. The
        // array passed in is appended to, not cleared.
        CellLocation cellLocation;
        try {
            cellLocation = collector.telephonyManager.getCellLocation();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed lookup is handled like no location, and nothing below runs.
            cellLocation = null;
        }
        if (cellLocation != null) {
            try {
                if (cellLocation instanceof GsmCellLocation) {
                    GsmCellLocation location = (GsmCellLocation) cellLocation;
                    int cid = location.getCid();
                    int lac = location.getLac();
                    // The serving GSM cell skips the id limits of buildCellJsonForType.
                    array.put(collector.buildCellJson(collector.defaultRssi, cid, lac));
                } else if (cellLocation instanceof CdmaCellLocation) {
                    CdmaCellLocation location = (CdmaCellLocation) cellLocation;
                    // For CDMA, the base station id goes into the cell id key and the network id
                    // into the area code key.
                    int baseStationId = location.getBaseStationId();
                    int networkId = location.getNetworkId();
                    array.put(collector.buildCellJson(collector.defaultRssi, baseStationId, networkId));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<NeighboringCellInfo> neighboringCellInfo = collector.telephonyManager.getNeighboringCellInfo();
            if (neighboringCellInfo != null) {
                for (NeighboringCellInfo info : neighboringCellInfo) {
                    // Converts the neighbour's reported value with value * 2 - 113; for example,
                    // 20 becomes 20 * 2 - 113 = -73.
                    int rssi = info.getRssi() * 2 - 113;
                    int cid = info.getCid();
                    int lac = info.getLac();
                    // Only neighbour cids below 65535 are kept, the same limit
                    // buildCellJsonForType uses for GSM.
                    if (cid < 65535) {
                        array.put(collector.buildCellJson(rssi, cid, lac));
                    }
                }
            }
            // Relies on collectCells having stored a non-null callback. Unlike fallback, this path
            // never calls callback.onDone and only notifies the listener when one is set.
            collector.callback.onCellsCollected(array);
            if (collector.listener != null) {
                collector.listener.onDone();
            }
        }
    }

    /**
     * 通知采集结束
     */
    private void fallback() {
        // Notifies at most one party: the listener if set, otherwise the callback; with both null,
        // only the debug line is written. It runs both after a successful delivery and when
        // collection cannot go ahead.
        Logger.debug(strings[0], strings[12]);
        if (listener != null) {
            listener.onDone();
        } else if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * 注册监听器
     */
    private void registerListener() {
        try {
            // The listener is built around this collector and kept in a field so
            // unregisterListener can later pass the same object with LISTEN_NONE.
            phoneStateListener = new CellStateListener(this);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } catch (Exception e) {
            // If creating or registering the listener throws, completion is still reported through
            // fallback.
            Logger.warn(strings[0], strings[27] + e.getMessage());
            fallback();
        }
    }

    /**
     * 取消注册监听器
     */
    public final void unregisterListener() {
        // Apart from logging, does nothing when the service lookup failed or no listener was ever
        // registered; errors from listen are printed and swallowed.
        Logger.debug(strings[0], strings[28]);
        try {
            if (telephonyManager != null && phoneStateListener != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置监听器
     *
     * @param listener
     */
    public final void setListener(CellListener listener) {
        // While a listener is set, fallback and collectCellLocation notify it, and fallback no
        // longer calls callback.onDone.
        this.listener = listener;
    }

    /**
     * 采集Cell
     * 1，获取Cell位置信息
     * 2，遍历Cell
     * 3，创建Json对象
     */
    public final void collectCells(CellCallback callback) {
        // The callback is stored before the null check. With a null callback, fallback can only
        // notify a listener, if one is set.
        this.callback = callback;
        if (callback == null) {
            Logger.warn(strings[0], strings[26]);
            fallback();
            return;
        }
        CellLocation cellLocation = null;
        try {
            // A null telephonyManager makes this call throw; the exception is caught and handled
            // like a missing location.
            cellLocation = telephonyManager.getCellLocation();
        } catch (Exception e) {
            Logger.info(strings[0], strings[18], e);
        }
        // Without a current cell location no cells are collected at all; completion is reported
        // and the method returns.
        if (cellLocation == null) {
            Logger.warn(strings[0], strings[13]);
            fallback();
            return;
        }
        // Resets the shared fields so that, if a lookup below fails, values from an earlier run
        // don't end up in this run's objects.
        this.mcc = -1;
        this.mnc = -1;
        this.networkTypeName = "";
        this.networkClass = "";
        this.operatorName = "";

        // 获取手机当前连接网络运营商的名称
        this.operatorName = telephonyManager.getNetworkOperatorName();
        //获取手机网络类型
        int netType = telephonyManager.getNetworkType();

        Logger.verbose(strings[21], strings[16] + netType);

        String type;
        // The cases match TelephonyManager constants: 13 is NETWORK_TYPE_LTE, and 4, 5, 6, 7, 12
        // and 14 are CDMA, EVDO_0, EVDO_A, 1xRTT, EVDO_B and EHRPD. Every other value, including
        // unknown, takes the default label.
        switch (netType) {
            case 13:
                type = strings[20];
                break;
            case 4:
            case 7:
            case 5:
            case 6:
            case 12:
            case 14:
                type = strings[24];
                break;
            default:
                type = strings[23];
        }

        Logger.verbose(strings[21], strings[17] + type);

        this.networkTypeName = type;
        // The class comes from a second getNetworkType call, not from netType.
        this.networkClass = NetworkUtils.getNetworkClass(context, telephonyManager.getNetworkType());
        Logger.verbose(strings[0], strings[22] + networkTypeName + strings[15] + operatorName + strings[14] + networkClass);

        try {
            // The first three characters give the mcc and the rest the mnc, so "46000" gives mcc
            // 460 and mnc 0. A code of three or fewer characters leaves both at -1. A null code
            // also leaves both at -1, through the caught exception. A non-numeric prefix throws
            // before either field is set.
            String netWorkOperator = telephonyManager.getNetworkOperator();
            if (netWorkOperator.length() > 3) {
                //获取移动国家代码
                this.mcc = Integer.parseInt(netWorkOperator.substring(0, 3));
                //获取移动网络号码
                this.mnc = parseMnc(netWorkOperator);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONArray cellArray = new JSONArray();
        // getAllCellInfo and the CellInfo subclasses are only used above SDK 17; older devices go
        // straight to registerListener.
        if (Build.VERSION.SDK_INT > 17) {
            List<CellInfo> cellInfoList = null;
            try {
                cellInfoList = telephonyManager.getAllCellInfo();
            } catch (Exception e) {
                // An exception here is logged and handled like a null list, which falls through to
                // registerListener.
                Logger.error(strings[0], strings[19] + e);
                cellInfoList = null;
            }
            if (cellInfoList != null) {
                for (Iterator<CellInfo> iterator = cellInfoList.iterator(); iterator.hasNext(); ) {
                    CellInfo cellInfo = iterator.next();
                    // A null entry is only logged; it then matches none of the instanceof checks
                    // below and is skipped.
                    if (cellInfo == null) {
                        Logger.warn(strings[0], strings[25]);
                    }
                    // Only LTE, GSM, CDMA and WCDMA entries add anything to the array; any other
                    // kind of CellInfo is passed over.
                    if (cellInfo instanceof CellInfoLte) { // LTE
                        CellInfoLte cellInfolte = (CellInfoLte) cellInfo;
                        JSONObject cellItem = null;
                        if (Build.VERSION.SDK_INT > 17) {
                            CellSignalStrengthLte cellSignalStrengthLte = cellInfolte.getCellSignalStrength();
                            CellIdentityLte cellIdentityLte = cellInfolte.getCellIdentity();
                            // LTE sends ci as the cell id and tac as the area code, with type 0
                            // and the wider 2^28 - 1 limit.
                            cellItem = buildCellJsonForType(cellSignalStrengthLte.getDbm(), cellIdentityLte.getCi(), cellIdentityLte.getTac(), 0);
                            if (cellItem != null) {
                                cellArray.put(cellItem);
                            }
                        }
                    } else if (cellInfo instanceof CellInfoGsm) { // GSM
                        CellInfoGsm cellInfogsm = (CellInfoGsm) cellInfo;
                        JSONObject cellItem = null;
                        if (Build.VERSION.SDK_INT > 17) {
                            CellSignalStrengthGsm cellSignalStrengthGsm = cellInfogsm.getCellSignalStrength();
                            CellIdentityGsm cellIdentityGsm = cellInfogsm.getCellIdentity();
                            // GSM sends cid and lac with type 1, so ids of 65535 or more are
                            // dropped.
                            cellItem = buildCellJsonForType(cellSignalStrengthGsm.getDbm(), cellIdentityGsm.getCid(), cellIdentityGsm.getLac(), 1);
                            if (cellItem != null) {
                                cellArray.put(cellItem);
                            }
                        }
                    } else if (cellInfo instanceof CellInfoCdma) { // CDMA
                        CellInfoCdma cellInfocdma = (CellInfoCdma) cellInfo;
                        JSONObject cellItem = null;
                        if (Build.VERSION.SDK_INT > 17) {
                            CellSignalStrengthCdma cellSignalStrengthCdma = cellInfocdma.getCellSignalStrength();
                            CellIdentityCdma cellIdentityCdma = cellInfocdma.getCellIdentity();
                            // CDMA sends the base station id and network id with type 2 and the
                            // 65535 limit.
                            cellItem = buildCellJsonForType(cellSignalStrengthCdma.getDbm(), cellIdentityCdma.getBasestationId(), cellIdentityCdma.getNetworkId(), 2);
                            if (cellItem != null) {
                                cellArray.put(cellItem);
                            }
                        }
                    } else if (cellInfo instanceof CellInfoWcdma) { // WCDMA
                        CellInfoWcdma cellInfowcdma = (CellInfoWcdma) cellInfo;
                        JSONObject cellItem = null;
                        if (android.os.Build.VERSION.SDK_INT > 17) {
                            CellSignalStrengthWcdma cellSignalStrengthWcdma = cellInfowcdma.getCellSignalStrength();
                            CellIdentityWcdma cellIdentityWcdma = cellInfowcdma.getCellIdentity();
                            // WCDMA sends cid and lac with type 3 and the wider limit, so a 28-bit
                            // WCDMA cell id is accepted.
                            cellItem = buildCellJsonForType(cellSignalStrengthWcdma.getDbm(), cellIdentityWcdma.getCid(), cellIdentityWcdma.getLac(), 3);
                            if (cellItem != null) {
                                cellArray.put(cellItem);
                            }
                        }
                    }
                }
                // Any non-null list, even an empty one, ends collection here. The possibly empty
                // array is delivered, fallback reports completion, and no listener is registered.
                callback.onCellsCollected(cellArray);
                fallback();
                return;
            }
        }
        // Reached when the SDK is 17 or lower or no cell list was obtained; the callback is not
        // called here and a signal-strength listener is registered instead.
        registerListener();
    }
}
