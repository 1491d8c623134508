/*
 * Stand-in for the game-services client library, not its code: one leaderboard, its id and name.
 */
package com.amazon.ags.api.leaderboards;

public class Leaderboard {
	private final String id;
	private final String name;

	public Leaderboard(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
