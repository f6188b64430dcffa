/*
 * Stand-in for the native game engine's bridge, which is not in this project. returnLogin counts
 * the times the game was sent back to its login screen.
 */
package com.zalrilin.qile;

public class JniHelper {
	public static int returnLoginCount;

	public static void returnLogin() {
		returnLoginCount++;
	}
}
