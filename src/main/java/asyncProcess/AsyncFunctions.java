package asyncProcess;

import java.nio.charset.Charset;

public class AsyncFunctions {
	private static final Charset ISO = Charset.forName("ISO-8859-1");
	private static final Charset UTF = Charset.forName("UTF-8");

	/**
	 * Mends UTF-8 text that was read as ISO-8859-1: "EspaÃ±a" becomes "España".
	 */
	public static String charset_iso(String texto) {
		return new String(texto.getBytes(ISO), UTF);
	}

	/**
	 * The text as it is, through its UTF-8 bytes.
	 */
	public static String charset_utf(String texto) {
		return new String(texto.getBytes(UTF), UTF);
	}
}
