/*
 * Opens a connection to the URL, copies the whole response body into memory through a 4096-byte
 * buffer, decodes it as UTF-8 and parses it as one JSON object. The connection is disconnected in
 * the finally block, whether reading or parsing succeeds or throws.
 */
package sv.gob.tse.app1;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/** Reads a JSON object from a URL with an HTTP GET. */
public class JSONParser {
	public JSONObject getJSONFromUrl(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// An HTTP error status makes getInputStream throw an IOException, so only successful
		// responses are read.
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, n);
			}
			return new JSONObject(body.toString("UTF-8"));
		} finally {
			connection.disconnect();
		}
	}
}
