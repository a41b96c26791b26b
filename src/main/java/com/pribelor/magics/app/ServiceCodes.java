/*
 * Builds the request URLs for a remote service and, for the read calls, sends them as well. Every
 * service address comes from constants that pass through server() once, when the class loads, so
 * the magics.server system property has to be set before the class is first used. The URL-only
 * getters return a string and leave the request to the caller. The fetching methods put an
 * access_token Param next to the URL, hand both to HttpUtils.request and return its String result
 * unchanged. getServiceImageUrl, getServiceOriginalImageUrl and getServiceAudioFileUrl turn stored
 * file names or URLs into full addresses.
 */
package com.pribelor.magics.app;

import com.dratatec.basic.http.HttpUtils;
import com.dratatec.basic.http.Param;
import com.dratatec.basic.util.StringUtils;
import com.pribelor.magics.utils.Utils;

public class ServiceCodes {

    /**
     * SERVICE_URL has no path after its host, so when magics.server is set, server() returns that
     * value with its trailing slashes removed and nothing appended; every endpoint path below is
     * then joined to it.
     */
    public static final String SERVICE_URL = server("http://service.example");
	public static final String SERVICE_IMAGE_URL_PREFIX = server("http://content.example/img/res/hmessage/");
	public static final String AR_URL=server("http://content.example/service/item/tag/");

	/**
	 * This holds the same string as SERVICE_IMAGE_URL_PREFIX, so with or without an override,
	 * audio names and image names resolve under the same directory.
	 */
	public static final String SERVICE_AUDIOFILE_URL_PREFIX = server("http://content.example/img/res/hmessage/");
	
	public static final String DEFAULT_IMAGE = server("http://images.example/hmessage/msg_default.webp");

	/**
	 * The setting: when the system property magics.server names a server (e.g.
	 * http://127.0.0.1:8086), a default URL keeps its path and takes that server's scheme, host and
	 * port; otherwise the default URL stays.
	 */
	public static String server(String defaultUrl) {
		String server = System.getProperty("magics.server");
		// A missing or blank property leaves the default untouched, and a null default comes back
		// as null, so the constants keep their literal values when no override is given.
		if (server == null || server.trim().length() == 0 || defaultUrl == null) {
			return defaultUrl;
		}
		server = server.trim();
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		int host = defaultUrl.indexOf("://");
		// The search for the first path slash starts just past "://", so the slashes of the scheme
		// are skipped; if the default has no "://", the search starts at index 0.
		int path = defaultUrl.indexOf('/', host < 0 ? 0 : host + 3);
		return path < 0 ? server : server + defaultUrl.substring(path);
	}
	
	//获取军视消息列表
	public static String getKaleidoscopeListCode(String access_token) {
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/hmessage/kaleidoscope/latest";
		// The token travels as a Param beside the URL and not inside the query string; the pattern
		// repeats in every method that calls HttpUtils.request.
		Param[] params = new Param[] { new Param("access_token", access_token) };

		return HttpUtils.request(serviceCodeURL, params);
	}
	
	//获取朋友圈我的消息列表
	public static String getMyCircleMessageCode(String access_token ,String userid, int page ,int pageSize) {
		// userid, page and pageSize are joined as given, without encoding; for example userid 42,
		// page 1, pageSize 20 gives ".../huser/42/moments/day_index?page=1&pageSize=20".
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/huser/"+userid+"/moments/day_index?page="+page+"&pageSize="+pageSize;
		Param[] params = new Param[] { new Param("access_token", access_token) , };

		return HttpUtils.request(serviceCodeURL, params);
	}
	//获取朋友圈公共的消息列表
	public static String getPublicCircleListCode(String access_token, int[] pageInfo) {
		// pageInfo[0] is the page and pageInfo[1] the page size, the same in every pageInfo
		// method. A null array or one shorter than two elements throws before any request is sent.
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/hmessage/moments/latest?days=7&page="+pageInfo[0]+"&pageSize="+pageInfo[1];
		Param[] params = new Param[] { new Param("access_token", access_token) , };

		return HttpUtils.request(serviceCodeURL, params);
	}
	
	//获取朋友圈推荐的消息列表
	public static String getRecommendedCircleListCode(String access_token, int[] pageInfo) {
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/hmessage/moments/recommended?page="+pageInfo[0]+"&pageSize="+pageInfo[1];
		Param[] params = new Param[] { new Param("access_token", access_token) , };

		return HttpUtils.request(serviceCodeURL, params);
	}
	
	//获取朋友圈公共的消息列表(最近七天) 
	public static String getPublicCircleListToUserCode(String access_token, int[] pageInfo) {
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/hmessage/moments/recently?days=7&page="+pageInfo[0]+"&pageSize="+pageInfo[1];
		Param[] params = new Param[] { new Param("access_token", access_token) };

		return HttpUtils.request(serviceCodeURL, params);
	}
	
	//获取朋友圈指定时间的消息列表
	public static String getFriendCircleToDaysCode(String access_token ,String userId, int days) {
		// Only the day window comes from the caller; the query always asks for page 1 with 50
		// entries.
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/huser/"+userId+"/moments/withinDays/"+days+"?page=1&pageSize=50";
		Param[] params = new Param[] { new Param("access_token", access_token) , };

		return HttpUtils.request(serviceCodeURL, params);
	}

	//获取用户公共朋友圈列表
	public static String getPublicCircleListToDetailsCode(String access_token, String userId, int[] pageInfo) {
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/hmessage/moments/public/"+userId+"?page="+pageInfo[0]+"&pageSize="+pageInfo[1];
		Param[] params = new Param[] { new Param("access_token", access_token) , };

		return HttpUtils.request(serviceCodeURL, params);
	}
	
	//获取朋友圈  全部排序
	public static String getSortedRecommendedCircleListCode(String access_token, int[] pageInfo) {
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/hmessage/moments/sortedRecommended?page="+pageInfo[0]+"&pageSize="+pageInfo[1];
		Param[] params = new Param[] { new Param("access_token", access_token) , };

		return HttpUtils.request(serviceCodeURL, params);
	}
	//获取活动浩友榜的消息列表
	public static String getActivitiesTopListCode(String access_token) {
		// The 30-day window is fixed in the path, so only the token varies between calls.
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/huser/activity_daren_within_days/30";
		Param[] params = new Param[] { new Param("access_token", access_token) };
		
		return HttpUtils.request(serviceCodeURL, params);
	}
	
	
	//生成消息 上传图片
	public static String getUploadPostCode() {
		// Builds a URL without sending anything; the caller makes the request. The other getters
		// that take no token work the same way.
		return SERVICE_URL+"/hatu/resource/picture/message/";
	}
	
	//生成文字消息 
	public static String getTextMessageCode() {
		return SERVICE_URL+"/hatu/resource/hmessage";
	}

	
	//上传图片消息,但不做标签识别  
	public static String getUploadPostNotImageCode() {
		return SERVICE_URL+"/hatu/resource/hmessage/txtOnOriginalPic/";
	}
	
	
	//消息点赞 
	public static String getPraiseCode() {
		return SERVICE_URL+"/hatu/resource/hpraise";
	}
	
	//获取点赞列表
	public static String getPraiseListCode(String access_token , String posttoId) {
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/hmessage/"+posttoId;
		Param[] params = new Param[] { new Param("access_token", access_token) };

		return HttpUtils.request(serviceCodeURL, params);
	}
	
	//获取推荐信息
	public static String  getPostRecommendCode (String messageId){
		String recommendCode=SERVICE_URL+"/hatu/resource/hmessage/recommend/"+messageId;
		return recommendCode;
	}
	
//***************************************************用户
	//帐号注册
	public static String getRegisterCode() {
		return SERVICE_URL+"/hatu/resource/huser/auto_register";
	}

	//编辑帐号信息   上传头像，好友邀请码，所在地址，性别，签名
	public static String getUserEditCode() {
		return SERVICE_URL+"/hatu/resource/huser/edit";
	}

	//三方登入接口
	public static String getLoginCode() {
		return SERVICE_URL+"/hatu/resource/huser/sns/login";
	}
	
	//获取新浪的  我的好友列表
	public static String getSinaFriendsUrl() {
		// This is the only address that does not go through server(), so magics.server never
		// redirects it.
		return "https://api.weibo.com/2/friendships/friends.json";
	}
	
	//找HATU USER 带低头像
	public static String getSinaFriendsCode(String access_token ,String uids) {
		// uids becomes one path segment exactly as passed, followed by checkFriendships=1.
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/huser/weibo/"+uids+"?checkFriendships=1";
		Param[] params = new Param[] { new Param("access_token", access_token) };

		return HttpUtils.request(serviceCodeURL, params);
	
	}
	
	//更新朋友圈
	public static String getUpdateFriendCircleCode( String userId ,String access_token) {
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/huser/"+userId+"/imGroup?imGroupType=0";
		Param[] params = new Param[] { new Param("access_token", access_token) };

		return HttpUtils.request(serviceCodeURL, params);
	}
	
	//查询用户
	public static String getFindUserListCode( String nameorType ,int page ,int pageSize ,String access_token) {
		// Only the name search passes its text through Utils.urlEncode before adding it to the
		// query; the other identifiers in this class are joined raw.
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/huser?name="+Utils.urlEncode(nameorType)+"&page="+page+"&pageSize="+pageSize;
		Param[] params = new Param[] { new Param("access_token", access_token) };

		return HttpUtils.request(serviceCodeURL, params);
	}
	
	//查询单个用户信息
		public static String getFindUserListCode( String userId ,String access_token) {
			// Overloads the four-argument search by parameter count and builds the same URL as
			// getFindUserToUIDCode, with checkFriendships=0.
			String serviceCodeURL = SERVICE_URL+"/hatu/resource/huser/id/"+userId+"?checkFriendships=0";
			Param[] params = new Param[] { new Param("access_token", access_token) };

			return HttpUtils.request(serviceCodeURL, params);
		}
	
	//查询单个用户信息
	public static String getFindUserToUIDCode( String userId ,String access_token) {
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/huser/id/"+userId+"?checkFriendships=0";
		Param[] params = new Param[] { new Param("access_token", access_token) };

		return HttpUtils.request(serviceCodeURL, params);
	}
	//查询单个用户信息
	public static String getFindUserToHUIDCode( String huid ) {
		// Returns the URL without a request, with checkFriendships=1, while the lookups by id send
		// 0.
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/huser/huid/"+huid+"?checkFriendships=1";
		return serviceCodeURL;
	}

	//查询群成员信息
	public static String getGroupMembersCode(String access_token, String userIds) {
		// userIds takes the path slot of the single-id lookup, so whatever list format the caller
		// builds is sent unchanged.
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/huser/id/"+userIds+"?checkFriendships=0";
		Param[] params = new Param[] { new Param("access_token", access_token) };

		return HttpUtils.request(serviceCodeURL, params);
	}
	
	
	//查询推荐用户列表
	public static String getFindHotUserCode( String access_token ) {
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/huser/recommended";
		Param[] params = new Param[] { new Param("access_token", access_token) };

		return HttpUtils.request(serviceCodeURL, params);
	}
//******************************************************************朋友
	//我的好友列表
	public static String getMyFriendCode(String access_token ,String ctime ) {
		//  /huser/friends/:ctime
		if (StringUtils.isEmpty(ctime)) {
			// An empty or missing ctime becomes "0", so the path ends in ".../ctime/0" and not in
			// an empty segment.
			ctime = "0";
		}
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/huser/friends/ctime/"+ctime;
		Param[] params = new Param[] { new Param("access_token", access_token) };
		
		return HttpUtils.request(serviceCodeURL, params);
	}

	//增加好友
	public static String getAddFriendCode() {
		return SERVICE_URL+"/hatu/resource/huser/friends/";
	}

	//增加好友备注
	public static String getAddFriendRemarksCode(String userId) {
		// userId is added after "alias/" as given; this only builds the URL.
		return SERVICE_URL + "/hatu/resource/huser/friends/alias/" + userId;
	}

	//删除好友
	public static String getDeleteFriendCode(String access_token, String userId) {
		// Sends a request to the same path that getAddFriendCode produces, with the user id
		// appended.
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/huser/friends/"+userId;
		Param[] params = new Param[] { new Param("access_token", access_token) };

		return HttpUtils.request(serviceCodeURL, params);
	}
	//获取我的好友被删除的列表
	public static String getMyFriendDeleteInfo(String userId ,String access_token){
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/huser/friends/history/"+userId;
		Param[] params = new Param[] { new Param("access_token", access_token) };
		
		return HttpUtils.request(serviceCodeURL, params);
	}
	
	//反馈
	public static String getFeedbackCode() {
		return SERVICE_URL+"/hatu/resource/huser/suggestion/";
	}
	
	//SNS药BIND
	public static String getSSOBind() {
		return SERVICE_URL + "/hatu/resource/huser/bind/sns";
	}
	
	//SNS解BIND
	public static String getSSOUNBind() {
		return SERVICE_URL + "/hatu/resource/huser/unbind/sns";
	}
//*************************************************** 精灵
	
	//获取ar的 标签列表
	public static String getArGroupFindCode() {
		// One request covers page 1 with up to 200 packages, ordered by score, highest first.
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/sticker/package?page=1&pageSize=200&sortField=score&sortOrder=desc";
		return serviceCodeURL;
	}

	//获取ar的 标签列表    根据包找ar
	public static String getArFindCode( String packageId ) {
		// A pageSize of 10000 asks for every sticker of the package in one page; packageId is
		// inserted unencoded.
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/sticker?package="+packageId+"&page=1&pageSize=10000&sortBy=id&sortOrder=desc";
		return serviceCodeURL;
	}

	
//***************************************************LIVE

	public static String getCreateLiveCode() {
		return SERVICE_URL+"/hatu/resource/channel/";
	}

	public static String getLiveEditNameCode(String liveId) {
		// liveId becomes the last path segment; the caller sends the edit request.
		return SERVICE_URL+"/hatu/resource/channel/"+liveId;
	}

	public static String getAllLiveCode(String access_token,int[] pageInfo) {
		// The query is built as "?&page=..." with pageInfo supplying the page and its size.
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/channel/public?&page="+pageInfo[0]+"&pageSize="+pageInfo[1];
		Param[] params = new Param[] { new Param("access_token", access_token) };
		
		return HttpUtils.request(serviceCodeURL, params);
	}

	public static String getHisLiveCode(String access_token ,String userId) {
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/channel/his/"+userId;
		Param[] params = new Param[] { new Param("access_token", access_token) };
		
		return HttpUtils.request(serviceCodeURL, params);
	}

	// /channel/mine/
	public static String getMyLiveCode(String access_token ) {
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/channel/mine/";
		Param[] params = new Param[] { new Param("access_token", access_token) };

		return HttpUtils.request(serviceCodeURL, params);
	}

	// /channel/participated
	public static String getMyJoinLiveListCode(String access_token, int[] pageInfo) {
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/channel/participated?&page="+pageInfo[0]+"&pageSize="+pageInfo[1];
		Param[] params = new Param[] { new Param("access_token", access_token) };

		return HttpUtils.request(serviceCodeURL, params);
	}

	// /channel/hisParticipated
	public static String getHisJoinLiveCode(String access_token ,String userId, int[] pageInfo) {
		// The user id goes into the path and the paging into the query, for example
		// ".../hisParticipated/7?page=2&pageSize=10".
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/channel/hisParticipated/"+userId+"?page="+pageInfo[0]+"&pageSize="+pageInfo[1];
		Param[] params = new Param[] { new Param("access_token", access_token) };

		return HttpUtils.request(serviceCodeURL, params);
	}

	public static String getMySubscribeLiveCode(String access_token ,int[] pageInfo) {
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/channel/subscribed?page="+pageInfo[0]+"&pageSize="+pageInfo[1];
		Param[] params = new Param[] { new Param("access_token", access_token) };

		return HttpUtils.request(serviceCodeURL, params);
	}

	/**
	 * Differs from getMySubscribeLiveCode only by the extra "info" path segment; paging works the
	 * same way.
	 */
	public static String getMySubscribeLiveCode2(String access_token ,int[] pageInfo) {
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/channel/info/subscribed?page="+pageInfo[0]+"&pageSize="+pageInfo[1];
		Param[] params = new Param[] { new Param("access_token", access_token) };

		return HttpUtils.request(serviceCodeURL, params);
	}

	public static String getLiveSubscribeCode(String liveId ) {
		
		// Subscribe and unsubscribe differ only by the verb segment in the path; both return the
		// URL without a request.
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/channel/subscribe/"+liveId;

		return serviceCodeURL;
	}

	public static String getLiveUnSubscribeCode(String liveId ) {
		
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/channel/unSubscribe/"+liveId;

		return serviceCodeURL;
	}
	
	//活动
	public static String getOfficialActivitiesCode(String access_token) {
		// Fixes page 1, size 10000 and type=0, so the official list is fetched in one call.
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/channel/official?&page=1&pageSize=10000&type=0";
		Param[] params = new Param[] { new Param("access_token", access_token) };

		return HttpUtils.request(serviceCodeURL, params);
	}

	//获取活动消息
	public static String getOfficialActivitiesMessageCode(String access_token,int liveId , int[] pageInfo,int sort) {
		// sort 0 adds nothing to the query; any other value appends "&sortBy=praise_num". For
		// example, liveId 5, pageInfo {1,20}, sort 1 gives
		// ".../channel/5/hmessages?&page=1&pageSize=20&sortBy=praise_num".
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/channel/"+liveId+"/hmessages?&page="+pageInfo[0]+"&pageSize="+pageInfo[1]+(sort==0 ? "" : "&sortBy=praise_num");
		Param[] params = new Param[] { new Param("access_token", access_token) };

		return HttpUtils.request(serviceCodeURL, params);
	}

	public static String getLiveMessageListCode(String access_token,String channel_id , int[] pageInfo,String sender_id) {
		// A null sender_id leaves the filter out, while an empty string still appends
		// "&sender_id=" with no value.
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/channel/"+channel_id+"/messages?page="+pageInfo[0]+"&pageSize="+pageInfo[1]+ (sender_id != null ? ("&sender_id="+sender_id) : "");
		Param[] params = new Param[] { new Param("access_token", access_token) };
		
		return HttpUtils.request(serviceCodeURL, params);
	}
//删除消息
	public static String getDeleteLiveImageCode(String access_token,String messageId) {
		//		/hatu/resource/hmessage/:id
		String serviceCodeURL = SERVICE_URL+ "/hatu/resource/hmessage/"+messageId;
		// Builds the same URL as getPraiseListCode for a message id and sends it the same way.
		Param[] params = new Param[] { new Param("access_token", access_token) };
		return HttpUtils.request(serviceCodeURL, params);
	}
//删除有聊
	public static String getDeleteLiveCode(String access_token,String channel_id) {
		String serviceCodeURL = SERVICE_URL+"/hatu/resource/channel/"+channel_id;
		Param[] params = new Param[] { new Param("access_token", access_token) };
		return HttpUtils.request(serviceCodeURL, params);
	}
	
	//获取服务器的图片路径
	public static String getServiceImageUrl(String server) {
		// Empty input becomes "". A value that Utils.isValidUrl accepts comes back as it is, and
		// any other value is treated as a file name placed under the image prefix; for example
		// "a.webp" becomes SERVICE_IMAGE_URL_PREFIX + "a.webp".
		if (StringUtils.isEmpty(server)) {
			server = "";
		} else if (!Utils.isValidUrl(server)){
			server = SERVICE_IMAGE_URL_PREFIX+server;
		}		
		
		return server;
	}

	//获取原图服务器的图片路径
	public static String getServiceOriginalImageUrl(String server) {
		String origualServer = null;
		if (server != null) {
			// String.replace swaps every literal occurrence of the image host for the result of
			// server(), which is the magics.server value when it is set. Null input gives null,
			// and URLs without that host pass through unchanged.
			origualServer = server.replace("http://images.example", server("http://203.0.113.10"));
		}
		return origualServer;
	}

	//获取服务器的音频路径
	public static String getServiceAudioFileUrl(String server) {
		if (StringUtils.isEmpty(server)) {
			server = "";
		} else if (!Utils.isValidUrl(server)){
			// Follows the same rule as getServiceImageUrl, but with the audio prefix.
			server = SERVICE_AUDIOFILE_URL_PREFIX+server;
		}		
		
		return server;
	}
	
	//举报
	public static String getInformAgainstCode() {
		// Returns only the report URL, with a trailing slash; the caller sends the request.
		return SERVICE_URL + "/hatu/resource/accusation/";
	}
}
