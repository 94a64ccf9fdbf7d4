package com.eltavik.stub;

/**
 * Stub endpoints of the CRM market activities, competitors, products, orders, production (spec 06) (not part of the app).
 */
public class MarketRoutes {

	static void register(StubServer s) {
	}
}
