package glnk.client;

import android.app.Application;

import glnk.io.GlnkService;
import glnk.io.OnDeviceStatusChangedListener;

/**
 * 
 * The Client API to be used.
 * 
 * For a id to be used, it should follow such steps: 
 *         1. {@link addGID(String gid, String sip, short unused_1, short unused_2)}
 *         2. {@link getGlnkService().checkGidStatus(String, List<GlnkAddrInfo>, int)}
 *         3. if status available, {@link DataChannelFactory().provideChannel()}
 *         	2. b. {@link setConnectMode(GlnkChannel.CLIENT_MODE_LAN_UDP | CLIENT_MODE_LAN_TCP | CLIENT_MODE_WLAN_TCP | 0)}
 *         4. {@link GlnkChannel.start()}
 *         5. session
 *         6. {@link removeGid(String gid)}
 * 
 */
public class GlnkClient {

    private final static String cVersion = "b091814";
    /**
     * Zero-length array used only as a monitor for lazy creation and for clearing the singleton.
     */
    private static byte[] slock = new byte[0];
    private static GlnkClient instance = null;
    
    /**
     * return glnk client instance
     *
     */
    public static GlnkClient getInstance()
    {
    	/**
    	 * no more double lock check in Java
    	 * use synchronized directly
    	 */
    	synchronized (slock) {
        	if (null == instance) {
    			instance = new GlnkClient();
    		}
		}
    	return instance;
    }
    
    private GlnkClient()
    {
    	// Forces the service singleton to exist before any client method uses it.
    	GlnkService.getInstance();
    }
    
    public GlnkService getGlnkService() {
    	return GlnkService.getInstance();
    }
    
    /**
     * initialze glnk client service
     * @param clientName A unique name of user.
     * @param clientUDID A special identification of user.
     * e.g.
     * UUID clientUUID = UUID.randomUUID();
     * String clientUUIDString = clientUUID.toString();
     * @return Result of launching.
     *
     */
    public int init(Application app, String clientName, String startTiem, String clientUDID, int bleListenEnable, int useCell) {
        // Returns 0 no matter what the service's init does, so this result cannot signal an init
        // failure.
        GlnkService.getInstance().init(app.getApplicationContext(),clientName, startTiem, clientUDID, bleListenEnable, useCell);
		System.out.println("GlnkCVersion: " + getGlnkCVersion());
		System.out.println("GlnkBuild: " + getGlnkBuildDate());
		return 0;
    }
    
    /**
     * start glnk client service
     * @return Result of launching.
     *
     */
    public int start() {
    	return GlnkService.getInstance().start();
    }
    
    /**
     * add a module which is a channel to send or receive data.
     * @param gid A unique module id such as ***
     * @return Result of which ret = 0, ret < 0 Failed
     *
     */
    public int addGID(String gid) {
    	return addGID(gid, "", (short)0, (short)0);
    }
    
    /**
     * add a module which is a channel to send or receive data.
     * @param gid A unique module id such as ***
     * @param sip (reserved)
     * @param unused_1 (reserved)
     * @param unused_2 (reserved)
     * @return ret < 0 fail otherwise success
     *
     */
    public int addGID(String gid, String sip, short unused_1, short unused_2) {
    	// A null sip becomes "" so the service never gets a null server string.
    	sip = (null!=sip)?sip:"";
    	return GlnkService.getInstance().addGID(gid, sip, unused_1, unused_2);
    }

    /**
     * reserved for removing an M-channel id resource by dest guid; currently does nothing.
     * @param gid: target M-channel id
     */
    public void removeGid(String gid) {
    }
    
    /**
     * set device-online-status update callback from native to java caller
     * @param od_status_listener call back interface.
     * see {@link glnk.io.OnDeviceStatusChangedListener}
     */
    public void setOnDeviceStatusChangedListener(OnDeviceStatusChangedListener l)
    {
    	GlnkService.getInstance().setOnDeviceStatusChangedListener(l); 
    }
    
    /**
     * set keep-hole or no for the over-ip connecting
     * @param needKeepHole if true over-ip connecting keep alive channel with remote at the network layer
     */
    public int setNeedKeepHole(boolean keep)
    {
    	return GlnkService.getInstance().setNeedKeepHole(keep);
    }
    
    /**
     * release glnk io resource and the client instance
     */
    public void release() {
    	// The service is released outside the lock. After instance is cleared, the next
    	// getInstance() creates a new client, but GlnkService.getInstance() may still return the
    	// existing service object.
    	GlnkService.getInstance().release();
    	// release instance
        synchronized (slock) {
        	if (null!=instance) {
        		instance = null;
			}
		}    	
    }
    
    /**
     * set glnk client service info autoupdate for the module status info update
     * <br>setStatusAutoUpdate(true) enables autoupdate with a 1min gap
     * @param sau request-time gap or autoupdate trigger-on switch
     */
    public int setStatusAutoUpdate(boolean sau) {
    	
    	// Gap fixed at 60*1000 = 60000 ms, the one-minute interval in the doc comment; the flag
    	// only switches it on or off.
    	return GlnkService.getInstance().setStatusAutoUpdate(sau, 60*1000);
    }
    
    /**
     * get glnk c version
     * @return: native glnk-c version
     */
    public static final String getGlnkCVersion() {
        // Joins the IO library version and this client's build tag, giving "<ioVersion>-b091814".
        return String.format("%s-%s", GlnkService.getGlnkIOVersion(), GlnkClient.cVersion);
    }
    /**
     * get gink c build time
     * @return: native glnk-c build time
     */
    public static final String getGlnkBuildDate() {
        return GlnkService.getGlnkBuildDate();
    }
    
}
