/*
 * Creates links with only service set; the two-argument create also sets url, and the one-argument
 * create returns a RequestLink whose encode starts true.
 */
package com.calvolia.link;

/**
 * Makes the links of a service.
 */
public class LinkFactory {
	public static RequestLink create(String service) {
		RequestLink link = new RequestLink();
		link.service = service;
		return link;
	}

	public static Link create(String url, String service) {
		Link link = createForService(service);
		link.url = url;
		return link;
	}

	public static Link createForService(String service) {
		Link link = new Link();
		link.service = service;
		return link;
	}
}
