package com.eltavik.stub;

/**
 * Stub endpoints of the address book and chat (spec 07) (not part of the app).
 */
public class ChatRoutes {

	static void register(StubServer s) {
	}
}
