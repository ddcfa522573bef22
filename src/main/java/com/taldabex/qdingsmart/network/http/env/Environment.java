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
		return txBase;
	}

	public String getApiBase() {
		return apiBase;
	}
	
	/**
	 * Only DEV reaches the final branch.
	 */
	public static String getSentryH5Url(){
		if (getCurrent() == API){
		    return "https://main.example/sentry-h5/#/";
		}else if (getCurrent() == QA)
			return "https://main-qa.example/sentry-h5/#/";
		else
		    return "http://10.39.249.145:8090/#/";
	}
}
