package com.taldabex.qdingsmart.network.http.env;

public enum Environment {
	API("https://main.example/", "https://relay.example"),
	DEV("http://10.39.251.122/", "http://relay-dev.example"),
	QA("https://main-qa.example/", "https://relay-qa.example");

	/**
	 * API is used until setCurrent() is called; this is static state shared by the whole process.
	 */
	private static Environment current = API;

	private String apiBase;
	private String txBase;

	private Environment(String apiBase, String txBase) {
		this.apiBase = apiBase;
		this.txBase = txBase;
	}

	public static void setCurrent(Environment current) {
		Environment.current = current;
	}

	public static Environment getCurrent() {
		return current;
	}
	
	public String getTxBase() {
		return withBackend(txBase);
	}

	public String getApiBase() {
		return withBackend(apiBase);
	}
	
	public static String getSentryH5Url() {
		return withBackend(sentryH5Url());
	}

	/**
	 * With the system property backend.url set (for example http://127.0.0.1:8080), its value
	 * replaces the scheme, host and port of url and the path stays; unset, url is returned as it is.
	 * Read on each call, so a value set later still applies.
	 */
	private static String withBackend(String url) {
		String backend = System.getProperty("backend.url");
		if (backend == null || backend.isEmpty()) {
			return url;
		}
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return path < 0 ? backend : backend + url.substring(path);
	}

	/**
	 * Only DEV reaches the final branch.
	 */
	private static String sentryH5Url(){
		if (getCurrent() == API){
		    return "https://main.example/sentry-h5/#/";
		}else if (getCurrent() == QA)
			return "https://main-qa.example/sentry-h5/#/";
		else
		    return "http://10.39.249.145:8090/#/";
	}
}
