/*
 * Lists three deployment environments, each holding an SSL flag and three base URLs that ServerUrl
 * joins with service paths. Every constant shown sets the flag to true. Values are fixed at class
 * load and have no setters, so changing an environment means editing its constant.
 */
package com.caldanor.travel.net;

public enum Env {
	DEV(true, "http://dev-host.example:7080", "http://dev-host.example:7080", "http://dev-host.example:7080"),
	TEST(true, "http://www.portal.example", "http://203.0.113.10:8081", "http://203.0.113.20:8081"),
	PROD(true, "http://www.portal.example", "http://203.0.113.10:8081", "http://203.0.113.10:8081");
  
	private boolean ignoreSSL;
	private String serverUrl1;
	private String serverUrl2;
	private String serverUrl3;
	
	private Env(boolean ignoreSSL, String serverUrl1, String serverUrl2, String serverUrl3){
		this.ignoreSSL = ignoreSSL;
		this.serverUrl1 = serverUrl1;
		this.serverUrl2 = serverUrl2;
		this.serverUrl3 = serverUrl3;
	}

	public boolean isIgnoreSSL() {
		return ignoreSSL;
	}

	public String getServerUrl1() {
		return serverUrl1;
	}

	public String getServerUrl2() {
		return serverUrl2;
	}

	public String getServerUrl3() {
		return serverUrl3;
	}
	
	
}
