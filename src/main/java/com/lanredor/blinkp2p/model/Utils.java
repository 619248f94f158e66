/*
 * Holds one public static String that is not final, so any code can read it or reassign it.
 */
package com.lanredor.blinkp2p.model;

public class Utils {
	public static String Phone = "400-555-0100";
}
