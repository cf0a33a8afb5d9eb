/*
 * Defines how a device setting works over an IOCTL channel, plus the message type codes sent and
 * matched on it. createChannel runs first. Writes go packetSetRepMsg into setRep, and reads go
 * packetGetRepMsg into getRep. analysisSetRespData and analysisGetRespData receive the type and
 * payload of replies. ApSendWifi implements this and uses the AP_WIFI codes.
 */
package com.talretix.lynkn.utils;

/**
 * 
 * @ClassName: DeviceSettingInterface 
 * @Description:设备设置接口
 */
public interface DeviceSettingInterface {
	/*
     * Ioctrl Types
     */
    public final static int TLV_T_WIFI_NETWORK_CONFIG_SET_REQ				= 501;
    /**
     * The codes are compared as plain ints, so each one here is distinct.
     */
    public final static int TLV_T_USERS_MANAGER_SET_REQ						= 503;
    /**
     * Each request that has a response code is paired as response = request + 1, e.g. 505 and 506.
     */
    public final static int TLV_T_USERS_MANAGER_GET_REQ						= 505;
    public final static int TLV_T_USERS_MANAGER_GET_RESP					= 506;	
	public final static int TLV_T_RECORD_CONFIG_SET_REQ					= 507;
    public final static int TLV_T_FACTORY_SET_REQ	                		= 509;	
    public final static int TLV_T_DEVICE_REBOOT_REQ				    		= 511;
    public final static int TLV_T_NETWORK_CONFIG_GET_REQ					= 521;
    public final static int TLV_T_NETWORK_CONFIG_GET_RESP					= 522;	
    /**
     * Set request codes are spread over the 3xx, 5xx and 6xx ranges and beyond 10000, so the
     * number alone does not show what a code does.
     */
    public final static int TLV_T_NETWORK_CONFIG_SET_REQ					= 309;

    public final static int TLV_T_WIFI_NETWORK_CONFIG_GET_REQ				= 523;	
    public final static int TLV_T_WIFI_NETWORK_CONFIG_GET_RESP				= 524;	
    public final static int TLV_T_MOTION_DETECT_CONFIG_SET_REQ				= 302;
    public final static int TLV_T_MOTION_DETECT_CONFIG_GET_REQ				= 525;	
    public final static int TLV_T_MOTION_DETECT_CONFIG_GET_RESP				= 526;	
    public final static int TLV_T_HIDE_DETECT_CONFIG_SET_REQ				= 303;	
    public final static int TLV_T_HIDE_DETECT_CONFIG_GET_REQ				= 527;	
    public final static int TLV_T_HIDE_DETECT_CONFIG_GET_RESP				= 528;	
    public final static int TLV_T_LOSS_DETECT_CONFIG_SET_REQ				= 304;	
    public final static int TLV_T_LOSS_DETECT_CONFIG_GET_REQ				= 529;
    public final static int TLV_T_LOSS_DETECT_CONFIG_GET_RESP				= 530;
    public final static int TLV_T_RECORD_CONFIG_GET_REQ						= 533;
    public final static int TLV_T_RECORD_CONFIG_GET_RESP					= 534;    

    public final static int TLV_T_VIDEO_ENCODE_SUPPORT_GET_REQ				= 535;
    public final static int TLV_T_VIDEO_ENCODE_SUPPORT_GET_RESP				= 536;
    public final static int TLV_T_UPDATE_TIME_REQ							= 537;	
    
    /**
     * The only response code not formed as request + 1; apart from the DEV_USER_PWD and AP_WIFI
     * pairs, no set request here has its own response code.
     */
    public final static int TLV_T_CONFIG_SET_RSP							= 312;
    
    public final static int TLV_T_GET_DEVICE_INFO							= 540;
    public final static int TLV_T_GET_DEVICE_INFO_RSP						= 541;

    public final static int TLV_T_WIFI_LIST_GET_REQ							= 542;
    public final static int TLV_T_WIFI_LIST_GET_RESP						= 543;
    /**
     * A third Wi-Fi list code, beside its request and response.
     */
    public final static int TLV_T_WIFI_LIST_GET_OVER_RESP					= 544;
    
    public final static int TLV_T_CAMERA_COLOR_CONFIG_SET_REQ				= 301;
    public final static int TLV_T_CAMERA_COLOR_CONFIG_GET_REQ				= 401;
    public final static int TLV_T_CAMERA_COLOR_CONFIG_GET_RESP				= 402;
    public final static int TLV_T_CAMERA_COLOR_CONFIG_RESET_REQ				= 403;
    public final static int TLV_T_CAMERA_COLOR_CONFIG_RESET_RESP			= 404;
    
    public final static int TLV_T_CAMERA_PARA_CONFIG_SET_REQ				= 605;
    public final static int TLV_T_CAMERA_PARA_CONFIG_GET_REQ				= 601;	
    public final static int TLV_T_CAMERA_PARA_CONFIG_GET_RESP				= 602;
    
    public final static int TLV_T_VIDEO_ENCODE_CONFIG_SET_REQ				= 307;	
    public final static int TLV_T_VIDEO_ENCODE_CONFIG_GET_REQ				= 531;
    public final static int TLV_T_VIDEO_ENCODE_CONFIG_GET_RESP				= 532;	
    
    /**
     * Codes above 10000: ApSendWifi sends 10010 and checks for 10011 in onIOCtrl.
     */
    public final static int DEV_USER_PWD_CONFIG_SET_REQ						= 10012;
    public final static int DEV_USER_PWD_CONFIG_SET_RESP					= 10013;
    public final static int AP_WIFI_NETWORK_CONFIG_SET_REQ = 10010;
    public final static int AP_WIFI_NETWORK_CONFIG_SET_RESP = 10011;
	
	/**
	 * 创建channel
	 */
	public void createChannel();
	
	/**
	 * @param data
	 * IOCTRL发送函数
	 */
	public void setRep(byte[] data);
	
	/**
	 * @return 封装的数据
	 * 
	 * 数据封装函数
	 */
	public byte[] packetSetRepMsg();
	
	/**
	 * @param type
	 * @param data
	 * 
	 * iosent 下发数据返回解析函数
	 */
	public void analysisSetRespData(int type,byte[] data);
	
	/**
	 * @param data
	 * 
	 * 获取数据发送函数
	 */
	public void getRep(byte[] data);
	
	/**
	 * @return data;
	 * 
	 * 封装下发请求数据
	 */
	public byte[] packetGetRepMsg();
	
	/**
	 * @param type
	 * @param data
	 * 
	 * ioctrl 上传数据解析函数
	 */
	public void analysisGetRespData(int type,byte[] data);
}
