package com.eltavik.stub;

/**
 * Stub endpoints of the CRM customers, contacts, track records (spec 04) (not part of the app).
 */
public class CustomerRoutes {

	static void register(StubServer s) {
	}
}
