/*
 * Holds static, mutable request settings, which the tests overwrite to reach a local server.
 */
package cn.ralrotra.client716722.api;

public class URLParam {
	public static String LoginStr = "";
	/** The content server's address. */
	public static String ServerURL = "http://localhost:8080/";
}
