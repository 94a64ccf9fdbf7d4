package com.eltavik.stub;

/**
 * Stub endpoints of the network disk, attachments and uploads (spec 08) (not part of the app).
 */
public class DiskRoutes {

	static void register(StubServer s) {
	}
}
