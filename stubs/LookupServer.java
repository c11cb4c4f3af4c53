// Stand-in for the lookup server (dbtest.php), which can't be had here: a small working replacement.
// Start: java stubs/LookupServer.java PORT (from the project's root; it reads stubs/votantes.csv).
// GET /dbtest.php?sessiona=HEX: the DUI encrypted as the app's MCrypt does; each value of the JSON answer
// is encrypted and hex-encoded the same way. "6": 1 found, 0 not found, 9 error (message in "2").

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LookupServer {
	static final byte[] KEY = "claveConsultaDUI".getBytes(StandardCharsets.UTF_8);
	static final byte[] IV = "VectorInicial016".getBytes(StandardCharsets.UTF_8);
	static final Map<String, String[]> VOTERS = new HashMap<>();

	public static void main(String[] args) throws Exception {
		List<String> lines = Files.readAllLines(Path.of("stubs", "votantes.csv"));
		for (String line : lines.subList(1, lines.size())) {
			String[] record = line.split(";");
			VOTERS.put(record[0], record);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/dbtest.php", LookupServer::answer);
		server.start();
	}

	static void answer(HttpExchange exchange) throws java.io.IOException {
		String query = String.valueOf(exchange.getRequestURI().getQuery());
		String dui;
		try {
			dui = new String(cipher(Cipher.DECRYPT_MODE, hexToBytes(query.substring(query.indexOf("sessiona=") + 9))), StandardCharsets.UTF_8).trim();
		} catch (Exception e) {
			dui = "";
		}
		String[] record = VOTERS.get(dui);
		String[][] values;
		if (!dui.matches("\\d{8}-\\d")) {
			values = new String[][] { { "6", "9" }, { "8", "0" }, { "2", "Número de DUI no válido" } };
		} else if (record == null) {
			values = new String[][] { { "6", "0" }, { "8", "0" } };
		} else {
			values = new String[][] { { "6", "1" }, { "8", record[6] }, { "1", record[0] }, { "2", record[1] }, { "3", record[2] },
					{ "4", record[3] }, { "5", record[4] }, { "7", record[5] } };
		}
		StringBuilder json = new StringBuilder();
		for (String[] value : values) {
			json.append(json.length() == 0 ? "{" : ",").append('"').append(value[0]).append("\":\"").append(encrypt(value[1])).append('"');
		}
		byte[] body = json.append('}').toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	static String encrypt(String text) {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		byte[] filled = Arrays.copyOf(data, (data.length + 15) / 16 * 16);
		Arrays.fill(filled, data.length, filled.length, (byte) ' ');
		StringBuilder hex = new StringBuilder();
		for (byte b : cipher(Cipher.ENCRYPT_MODE, filled)) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	static byte[] hexToBytes(String hex) {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}

	static byte[] cipher(int mode, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
