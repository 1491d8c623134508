/*
 * Stand-in for the offer-wall SDK's application inputs: the app id, application name, package
 * name and publisher user id handed to the publisher.
 */
package com.w3i.offerwall;

public class ApplicationInputs {
	private int appId;
	private String applicationName;
	private String packageName;
	private String publisherUserId;

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPublisherUserId() {
		return publisherUserId;
	}

	public void setPublisherUserId(String publisherUserId) {
		this.publisherUserId = publisherUserId;
	}
}
