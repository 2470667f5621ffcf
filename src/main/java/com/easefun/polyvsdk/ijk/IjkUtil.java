/*
 * Checks downloaded videos on disk, builds the URIs used to play them, and reports playback
 * statistics. The validate methods look in the SDK client's download directory for files named
 * pvid_bitRate with a .m3u8, .key or .mp4 extension; the m3u8 check also parses segment paths out
 * of the playlist and checks that each one exists. The stat methods sign a few parameters with
 * MD5, build a query URL and pass it to sendHttpRequest. That method makes one blocking GET on the
 * calling thread and only logs the result.
 */
package com.easefun.polyvsdk.ijk;

import android.net.Uri;
import android.util.Log;

import com.easefun.polyvsdk.PolyvQOSAnalytics;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.SDKUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class IjkUtil {

	private static final String TAG = "IjkUtil";

	/**
	 * @return 正常则返回1，m3u8文件不存在则返回2，m3u8文件内容为空返回3，m3u8文件中的ts列表为空返回4，ts文件不存在返回5，key文件不存在返回6
	 */
	static int validateM3U8Video(String pvid, int bitRate, String pid, String vid, String qOSAnalyticsParam) {
		// A missing download directory is reported as code 2, like a missing playlist, with no
		// analytics error; every later step relies on it being non-null.
		if (PolyvSDKClient.getInstance().getDownloadDir() == null)
			return 2;

		StringBuilder sb = new StringBuilder();
		// For pvid "abc" and bitRate 1, the playlist is <downloadDir>/abc_1.m3u8, and the key
		// checked below is abc_1.key.
		sb.append(PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath()).append(File.separator).append(pvid).append("_").append(bitRate).append(".m3u8");
		File file = new File(sb.toString());
		if (!file.exists())
			return 2;

		String content = SDKUtil.getFile2String(file);
		if (SDKUtil.isEmpty(content)) {
			PolyvQOSAnalytics.error(pid, vid, "LOCAL_M3U8_FILE_CONTENT_EMPTY", "", "", "", "", qOSAnalyticsParam, sb.toString());
			return 3;
		}

		List<String> list = getTSFileList(content);
		if (list.size() == 0) {
			PolyvQOSAnalytics.error(pid, vid, "LOCAL_M3U8_TS_LIST_EMPTY", "", "", "", "", qOSAnalyticsParam, content);
			return 4;
		}

		// Stops at the first missing segment, so the analytics report names only that path.
		Iterator<String> iterator = list.iterator();
		while (iterator.hasNext()) {
			String path = iterator.next();
			if (!new File(path).exists()) {
				PolyvQOSAnalytics.error(pid, vid, "LOCAL_M3U8_TS_FILE_NOT_FOUND", "", "", "", "", qOSAnalyticsParam, path);
				return 5;
			}
		}

		// The builder is reused for the key path, and the directory is read again from the client.
		sb.delete(0, sb.length());
		sb.append(PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath()).append(File.separator).append(pvid).append("_").append(bitRate).append(".key");
		if (!new File(sb.toString()).exists()) {
			PolyvQOSAnalytics.error(pid, vid, "LOCAL_M3U8_KEY_FILE_NOT_FOUND", "", "", "", "", qOSAnalyticsParam, sb.toString());
			return 6;
		}

		return 1;
	}
	
	/**
	 * 根据m3u8数据找到ts的列表
	 * @param m3u8data m3u8数据
	 */
	private static List<String> getTSFileList(String m3u8data){ 
	      // Each match starts at a slash and runs greedily to the last "ts" on the same line,
	      // since . does not match line breaks.
	      Pattern p = Pattern.compile("/.*ts");
	      Matcher m = p.matcher(m3u8data);
	      List<String> multimedias = new ArrayList<String>();
	      
		  PolyvSDKClient client = PolyvSDKClient.getInstance();
		  StringBuilder filePath = new StringBuilder();
	      while(m.find()){
	          String tsPath = m.group();
	          String vpid = SDKUtil.getVpidFromTsUrl(tsPath);
	          filePath.delete(0, filePath.length());
	          // Segments are looked up under a subdirectory named by the vpid taken from the
	          // matched path. getDownloadDir() is not null-checked here, so callers must check it
	          // first, as validateM3U8Video does.
	          filePath.append(client.getDownloadDir().getAbsolutePath()).append(File.separator)
	          .append(vpid).append(File.separator).append(tsPath);
	          
			  multimedias.add(filePath.toString());
	      }
	      return multimedias;
	   }
	
	/**
	 * @return 如果有mp4文件则返回对应的File，否则返回null
	 */
	static File validateMP4Video(String pvid, int bitRate) {
		if (PolyvSDKClient.getInstance().getDownloadDir() == null)
			return null;

		File file = null;
		StringBuilder sb = new StringBuilder();
		sb.append(PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath())
		  .append(File.separator).append(pvid).append("_").append(bitRate).append(".mp4");
		file = new File(sb.toString());
		// A missing file returns null, the same result as a missing download directory.
		if (!file.exists())
			file = null;

		return file;
	}

	/**
	 * 获取播放地址，格式为http://127.0.0.1:{$port}/hls/{$video_id}_{$bitrate}.m3u8?ts=$timestamp&sign=$sign
	 * @param vid 视频id
	 * @param bitRate 码率
	 * @return 本地ijkmediaplayer播放地址
	 */
	static Uri getLocalM3U8Uri(String vid, int bitRate) {
		// A new timestamp on every call means each URI carries a fresh sign, which the client
		// computes from ts and vid.
		String ts = String.valueOf(System.currentTimeMillis());
		String sign = PolyvSDKClient.getInstance().getSignToString(ts, vid);
		StringBuilder sb = new StringBuilder();
		sb.append("http://127.0.0.1:").append(PolyvSDKClient.getInstance().getPort())
		.append("/hls/").append(vid).append("_").append(bitRate).append(".m3u8?ts=").append(ts).append("&sign=").append(sign);
		return Uri.parse(sb.toString());
	}
	
	/**
	 * 获取播放uri
	 * @param file 本地视频文件
	 */
	static Uri getLocalMP4Uri(File file) {
		// The URI is the bare absolute path, with no file scheme.
		return Uri.parse(file.getAbsolutePath());
	}
	
	/**
	 * 点播播放统计
	 * @param pid 网站id
	 * @param vid 视频id
	 * @param flow 播放时长
	 * @param pd 播放页面域名的ID
	 * @param sd 播放器所在域名的ID
	 * @param cts 播放时长是否包含快进快退时间
	 * @param duration 视频时长
	 */
	static void statDemand(final String pid, final String vid, final long flow, final int pd, final int sd, final int cts, final int duration) {
		final String ts = String.valueOf(System.currentTimeMillis());
		StringBuilder sb = new StringBuilder();//sb是要加密的数据
		// Only pid, vid, flow, pd and cts are signed; sd, ts, duration and the user id are sent
		// unsigned.
		sb.append("rtas.net").append(pid).append(vid).append(flow).append(pd).append(cts);
		final String sign = SDKUtil.MD5(sb.toString());
		sb.delete(0, sb.length());
		sb.append("http://prtas.videocc.net/v1/view")
		  .append("?pid=").append(pid)
		  .append("&uid=").append(PolyvSDKClient.getInstance().getUserId())
		  .append("&vid=").append(vid)
		  .append("&flow=").append(flow)
		  .append("&pd=").append(pd)
		  .append("&sd=").append(sd)
		  .append("&ts=").append(ts)
		  .append("&sign=").append(sign)
		  .append("&session_id=").append("")
		  .append("&param1=").append("")
		  .append("&param2=").append("")
		  .append("&param3=").append("")
		  .append("&param4=").append("")
		  .append("&param5=").append("polyv-android-sdk")
		  .append("&cts=").append(cts)
		  .append("&duration=").append(duration);
		// The request runs on the calling thread.
		sendHttpRequest(sb.toString());
	}

	/**
	 * 直播播放统计，签名：MD5（"rtas.net" + pid + channelId + flow + pd）
	 * @param pid 网站id
	 * @param uid 播放人终端唯一标识
	 * @param channelId 频道号
	 * @param flow 当前播放时间
	 * @param pd 访问页面域名的ID
	 * @param sd 视频所在域名的ID
	 */
	static void statLive(String pid, String uid, String channelId, long flow, int pd, int sd) {
		final String ts = String.valueOf(System.currentTimeMillis());
		StringBuilder sb = new StringBuilder();//sb是要加密的数据
		// Unlike statDemand, the uid comes from the caller rather than the SDK client, and no cts
		// or duration is sent.
		sb.append("rtas.net").append(pid).append(channelId).append(flow).append(pd);
		final String sign = SDKUtil.MD5(sb.toString());
		sb.delete(0, sb.length());
		sb.append("http://rtas.videocc.net/v1/view")
		  .append("?pid=").append(pid)
		  .append("&uid=").append(uid)
		  .append("&cid=").append(channelId)
		  .append("&flow=").append(flow)
		  .append("&pd=").append(pd)
		  .append("&sd=").append(sd)
		  .append("&ts=").append(ts)
		  .append("&sign=").append(sign)
		  .append("&session_id=").append("")
		  .append("&param1=").append("")
		  .append("&param2=").append("")
		  .append("&param3=").append("")
		  .append("&param4=").append("")
		  .append("&param5=").append("polyv_liveplayer_android_sdk");
		sendHttpRequest(sb.toString());
	}

	/**
	 * http请求
	 * @param urlStr 请求url
	 */
	private static void sendHttpRequest(String urlStr) {
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Waits up to 30 seconds to connect; the body is never read, and only the response
			// code is fetched and logged.
			conn.setConnectTimeout(30 * 1000);
			conn.setRequestMethod("GET");
			conn.addRequestProperty("User-Agent", "polyv-android-sdk");
			conn.connect();
			int responseCode = conn.getResponseCode();
			Log.d(TAG, urlStr + " responseCode = " + responseCode);
			conn.disconnect();
		} catch (MalformedURLException e) {
			// Failures are logged and swallowed, so callers never learn whether a statistic was
			// recorded.
			Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
		} catch (IOException e) {
			Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
		} 
	} 
	
}
