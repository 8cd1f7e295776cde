package com.evvolia.needforspeed.Core.Components.Settings.Server;

public class Server {
	/** The main domain of server */
	public final static String DOMAIN = "backend-server.example/"; // MAIN domain of server.
	/** Connect using HTTPS - Secure connection. */
	private final static boolean SECURE = true;

	/**
	 * Paths have no leading slash and do have a trailing slash, because getUrl joins DOMAIN,
	 * location and page by plain concatenation.
	 */
	public final static String COMMUNITY = "backend/view/community/";
	public final static String COMMUNITY_FEED = "backend/view/community/feed/";
	public final static String COMMUNITY_ASKHELP = "backend/view/community/askhelp/";
	public final static String COMMUNITY_OFFICIAL = "backend/view/community/official/";
	public final static String COMMUNITY_BUGREPORT = "backend/view/community/bugreport/";
	public final static String MPINSTANCES = "backend/view/mpinstance/";
	public final static String CLOUD_SERVICES = "backend/view/cloudservices/";
	public final static String COMPILLER = "backend/view/compiller/";
	public final static String PACKAGESTORE = "backend/view/packageStore/";
	public final static String PACKAGESTORE_MERCHANT = "backend/view/packageStore/merchant/";
	public final static String USERS = "backend/view/users/";
	public final static String USERS_CONFIG = "backend/view/users/configs/";

	/**
	 * Returns a full URL built from the server domain, the resource folder and the page name.
	 */
	public static String getUrl(String location, String phpScript) {
		return (SECURE ? "https" : "http") + "://" + DOMAIN + location + phpScript;
	}
}
