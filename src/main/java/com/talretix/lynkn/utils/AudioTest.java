package com.talretix.lynkn.utils;

/**
 * 
 * @ClassName: AudioTest 
 * @Description: 音频test 
 */
public class AudioTest {

	 //Test Voice-Engine
    public static native void testRecord( String fname);  
  
  
    public static native void testPlayout(String fname); 
    
    public static native void testStop();
}
