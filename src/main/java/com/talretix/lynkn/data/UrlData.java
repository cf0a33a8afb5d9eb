/*
 * Keeps the server endpoint addresses as public static strings and, when the lynkn.server system
 * property is set at class load, rewrites the host part of every one of them before any caller can
 * read them. The rewrite only ever sees values already assigned, because static initializers run
 * in source order.
 */
package com.talretix.lynkn.data;

public class UrlData {

    /**
     * The fields are not final, which the static block needs: Field.set on a static final field
     * throws IllegalAccessException.
     */
    public static String REGISTER = "http://203.0.113.10/reg.php";
    public static String LOGIN = "http://203.0.113.10/sign.php";
    public static String LOGOUT = "http://203.0.113.10/quit.php";
    public static String FINDPASSWORD = "http://203.0.113.10/getpwd_m.php";

    public static String ADDDEVICE = "http://203.0.113.10/devadd.php";
    public static String EDITDEVICE = "http://203.0.113.10/devedit.php";
    public static String DELETEDEVICE = "http://203.0.113.10/devdel.php";
    public static String SAVEDEVICE = "http://203.0.113.10/collection.php";
    public static String CANCLESAVE = "http://203.0.113.10/colldel.php";

    public static String APPLYSHARE = "http://203.0.113.10/pubreg.php";
    public static String EDITSHAREDDEVICE = "http://203.0.113.10/pubedit.php";
    public static String CANCLESHAREDDEVICE = "http://203.0.113.10/pubdel.php";

    public static String FIRSTLOGIN = "http://203.0.113.10/cancel.php";

    public static String CHECKSHARED = "http://203.0.113.10/devinfo.php";
    public static String CHECKLOGIN = "http://203.0.113.10/useronline.php";

    public static String GETVIDEOLIST = "http://203.0.113.10//vtype.php";
    public static String GETSHAREDVIDEOLIST = "http://203.0.113.10/vlist.php";

    public static String GETADDLIST = "http://203.0.113.10/adlist.php";
    public static String GETMESSAGELIST = "http://203.0.113.10/mlist.php";

    public static String COMMENT = "http://203.0.113.10/praise.php";

    public static String GETUSERINFO = "http://203.0.113.10/uinfo.php";
    public static String EDITUSERINFO = "http://203.0.113.10/uinfoedit.php";

    public static String ADD433DEVICE = "http://203.0.113.10/sen_devadd.php";
    public static String EDIT433DEVICE = "http://203.0.113.10/sen_devedit.php";
    public static String DEL433DEVICE = "http://203.0.113.10/sen_devdel.php";
    public static String DOWNLOADDEVICEINFO = "http://203.0.113.10/sen_info.php";
    public static String SENDALARMINFO = "http://203.0.113.10/sen_alarm.php";

    public static String GETSHOPINFO = "http://203.0.113.10/shop_info.php";

    public static String CHECKPHONE = "http://203.0.113.10/uphone.php";

    public static String WEIXINLOGIN = "http://203.0.113.10/sign3.php";
    public static String UPLOADFILE = "http://203.0.113.10/upfile.php";
    public static String UPLOADVIDEO = "http://203.0.113.10/upload/upload.php";

    // 系统属性 lynkn.server (host:port) 设置时, 所有地址都指向该服务器 (放在最后: 字段已赋值)
    static {
        // Read once when the class initializes, so setting the property later leaves these values
        // unchanged.
        String server = System.getProperty("lynkn.server");
        if (server != null) {
            // getFields returns only public fields, and each value is cast to String with no catch
            // for ClassCastException, so any public field added here must be a non-null String.
            for (java.lang.reflect.Field f : UrlData.class.getFields()) {
                try {
                    f.set(null, ((String) f.get(null)).replace("203.0.113.10", server));
                } catch (IllegalAccessException e) {
                    // A field that fails is only logged and keeps its old address, and the loop
                    // still rewrites the remaining fields.
                    e.printStackTrace();
                }
            }
        }
    }

}
