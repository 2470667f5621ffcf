/*
 * Stand-in for the Polyv video SDK (not rebuilt): its settings — the download folder, the video
 * server, the user, and the port of the local play service.
 */
package com.easefun.polyvsdk;

import java.io.File;

public class PolyvSDKClient {

    private static final PolyvSDKClient instance = new PolyvSDKClient();

    private File downloadDir;
    private String videoServer = "";
    private String userId = "";

    public static PolyvSDKClient getInstance() {
        return instance;
    }

    public File getDownloadDir() {
        return downloadDir;
    }

    public void setDownloadDir(File downloadDir) {
        this.downloadDir = downloadDir;
    }

    /** Where videos that are not downloaded come from. */
    public String getVideoServer() {
        return videoServer;
    }

    public void setVideoServer(String videoServer) {
        this.videoServer = videoServer;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** The port of the local service that plays downloads (none runs in the stand-in). */
    public int getPort() {
        return 0;
    }

    public String getSignToString(String ts, String vid) {
        return SDKUtil.MD5(ts + vid + userId);
    }
}
