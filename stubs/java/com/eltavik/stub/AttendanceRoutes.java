package com.eltavik.stub;

/**
 * Stub endpoints of the attendance, announcements, approvals, CRM dashboard (spec 03) (not part of the app).
 */
public class AttendanceRoutes {

	static void register(StubServer s) {
	}
}
