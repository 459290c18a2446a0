package com.valdelix.sdk;

/**
 * Every member is static and native, so all state lives in the loaded library, not in instances of
 * this class.
 */
public class VNDK {

    // Load the native library backing these methods
    static {
        // Runs once when the class is first initialized. If the library cannot be loaded, that
        // first use throws UnsatisfiedLinkError and later uses of the class fail with
        // NoClassDefFoundError.
        System.loadLibrary("vison_main");
    }

    /**
     * To enable or disable the output of the underlying code
     *
     * @param showLog true open log, false close log
     */
    public static native void setShowLog(boolean showLog);

    /**
     * Get the version number of the library
     */
    public static native String getVersion();


    /************************************video function***********************************/

    /**
     * create video stream
     */
    public static native void createVideoStream(int codecType);

    public static native void add872Stream(byte[] data, int len);

    /**
     * add video stream into lib
     *
     * @param data video frame
     * @param len  byte array length
     */
    public static native void addVideoStream(byte[] data, int len);

    /**
     * pull out one video frame from lib
     *
     * @return video frame data
     */
    public static native byte[] getVideoOneFrame(boolean isKeyFrame);

    /**
     * release video stream
     */
    public static native void releaseVideoStream();

    /************************************  audio function ***********************************/

    /**
     * create audio stream
     */
    static public native void createAudioStream();

    /**
     * add audio stream into lib
     */
    static public native void addAudioStream(byte[] ptrAudioData, int size);

    /**
     * pull out the audio stream from lib
     */
    public static native byte[] getAudioOneFrame();

    /**
     * Releases the audio stream set up by createAudioStream.
     */
    static public native void releaseAudioStream();

    /************************************ decode function ***********************************/

    /**
     * init decode
     */
    public static native boolean initDecode(int decodeType);
    /*
     * decode frame
     * @param ptrDecodeData data need decode
     */
    public static native Define.FrameInfo decodeFrame(byte[] ptrDecodeData);

    /**
     * release decode
     */
    public static native void releaseDecode();

}
