package com.eltavik.stub;

/**
 * Stub endpoints of the tasks, daily reports, briefings (spec 02) (not part of the app).
 */
public class TaskRoutes {

	static void register(StubServer s) {
	}
}
