package com.eltavik.stub;

/**
 * Stub endpoints of the CRM chances, contracts, payment plans and records (spec 05) (not part of the app).
 */
public class DealRoutes {

	static void register(StubServer s) {
	}
}
