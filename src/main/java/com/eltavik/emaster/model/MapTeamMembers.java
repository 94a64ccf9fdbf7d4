/*
 * One shared map of SubTeamMember values keyed by integer, created on the first getInstance call
 * and reused afterwards.
 */
package com.eltavik.emaster.model;

import java.util.HashMap;

public class MapTeamMembers extends HashMap<Integer, SubTeamMember> {
	private static final long serialVersionUID = 1L;
	static MapTeamMembers teamMembers;

	public static MapTeamMembers getInstance() {
		if (teamMembers == null) {
			teamMembers = new MapTeamMembers();
		}
		return teamMembers;
	}

}
