/*
 * Declares JNI entry points into the native library IoT_manager_jni, with a static loader plus
 * instance methods for connection setup, control-server settings and device UART, GPIO and PWM
 * access; LoadLib must succeed before any native method is called.
 */
package com.mediatek.elian;

public class SmartNative {

    /**
     * Turns a missing or unlinkable library into a false result instead of an error, so callers
     * must check it before using any native method.
     */
    public static boolean LoadLib() {
        try {
            System.loadLibrary("IoT_manager_jni");
            return true;
        } catch (UnsatisfiedLinkError e) {
            System.err.println("WARNING: Could not load SmartConnection library!");
            return false;
        }
    }

    /**
     * Unless the library is loaded, calling any native method throws UnsatisfiedLinkError.
     */
    public native int InitSmartConnection();
    public native int StartSmartConnection(String ssid, String pwd, char[] key, String server_ip, byte server_encrypt_type);
    public native int StopSmartConnection();
    public native int InitControlServer(String server_domain, String server_user, int server_port);
    public native int InitCtrlPassword(String password);
    public native int SetCtrlPassword(String password);
    public native int AddFriend(String uid);
    public native int SetDataEncrypt(int rand_data);
    public native int CtrlClientOffline(int all_offline);

    public native int SetUARTData(int uart_id, String data, int len);
    public native String GetUARTData(int uart_id);
    public native int SetGPIO(int gpio_id, int level, int atten);
	public native int[] GetGPIO(int gpio_id);
	public native int SetPWM(int pwm_id, short period, short toggle, short func_status);
	public native int[] GetPWM(int pwm_id);
}
