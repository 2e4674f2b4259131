/*
 * Makes one GET request to the content server with the app id, the last seen id and the login
 * string, reads the whole reply into memory, and parses it as a JSON object into a Model.NewCheck.
 * The detail fields are read only when Status is true; otherwise they keep NewCheck's defaults.
 */
package cn.ralrotra.client716722.api;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Content {
	/**
	 * Asks the content server what is new for this app after lastID. A failed request or a reply
	 * that is not the expected JSON throws.
	 */
	public static Model.NewCheck NewCheck(Context context, String lastID) throws Exception {
		URL url = new URL(URLParam.ServerURL + "?AppID=cn.ralrotra.client716722"
				+ "&LastID=" + URLEncoder.encode(lastID, "UTF-8")
				+ "&LoginStr=" + URLEncoder.encode(URLParam.LoginStr, "UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at end of stream and, with a non-empty buffer, never 0, so the loop
			// stops only there.
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
		} finally {
			// disconnect runs even when reading fails, and the exception still reaches the caller.
			conn.disconnect();
		}
		JSONObject o = new JSONObject(body.toString("UTF-8"));
		Model.NewCheck newcheck = new Model.NewCheck();
		newcheck.Status.Status = o.getBoolean("Status");
		// With Status false, NewLastID stays "0" and NewContent "", so callers must check Status
		// first.
		if (newcheck.Status.Status) {
			newcheck.NewLastID = o.getString("NewLastID");
			newcheck.NewCount = o.getInt("NewCount");
			newcheck.NewContent = o.getString("NewContent");
			newcheck.ZhuiType = o.getInt("ZhuiType");
			newcheck.ZhuiID = o.getInt("ZhuiID");
		}
		return newcheck;
	}
}
