/*
 * Encrypts text into raw bytes, and decrypts hex strings back into bytes, with one fixed key and
 * IV that cipher() reads from the two fields on every call. bytesToHex turns encrypt's output into
 * the hex form that decrypt reads. A new Cipher is built for each call, so no cipher state is kept
 * between calls.
 */
package sv.gob.tse.app1;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES-128 in CBC mode without padding, as PHP's mcrypt: the text is filled with spaces to whole blocks. */
public class MCrypt {
	private String iv = "VectorInicial016";
	private String secretKey = "claveConsultaDUI";

	public byte[] encrypt(String text) throws Exception {
		byte[] data = text.getBytes("UTF-8");
		// Rounds the length up to a multiple of 16, the AES block size, because NoPadding rejects
		// partial blocks: 5 bytes give 16, 16 stay 16, 17 give 32, and 0 gives 0.
		byte[] filled = Arrays.copyOf(data, (data.length + 15) / 16 * 16);
		Arrays.fill(filled, data.length, filled.length, (byte) ' ');
		return cipher(Cipher.ENCRYPT_MODE).doFinal(filled);
	}

	public byte[] decrypt(String hex) throws Exception {
		// An odd-length string drops its last digit, and a non-hex pair makes parseInt throw; a
		// byte count that is not a multiple of 16 makes doFinal throw.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		byte[] text = cipher(Cipher.DECRYPT_MODE).doFinal(data);
		int end = text.length;
		// Removes every trailing space, including any that were part of the original text.
		while (end > 0 && text[end - 1] == ' ') {
			end--;
		}
		return Arrays.copyOf(text, end);
	}

	public static String bytesToHex(byte[] data) {
		StringBuilder hex = new StringBuilder();
		for (byte b : data) {
			// For a negative byte, %02x gives its unsigned value, so -1 becomes ff and every byte
			// takes exactly two digits.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(mode, new SecretKeySpec(secretKey.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv.getBytes("UTF-8")));
		return cipher;
	}
}
