package com.gardatia.tool;

/**
 * Packs hex text into bytes and back: the kernel's callbacks carry TLV as hex text, and numbers
 * such as amounts and indexes are written as their decimal digits, two to a byte.
 */
public class BCDHelper {

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * @param hexText hex digits, upper or lower case; an odd count gets a leading 0, so "5"
	 *            gives 0x05
	 * @return the packed bytes
	 */
	public static byte[] StrToBCD(String hexText) {
		if (hexText.length() % 2 != 0) {
			hexText = "0" + hexText;
		}
		byte[] bcd = new byte[hexText.length() / 2];
		for (int i = 0; i < bcd.length; i++) {
			bcd[i] = (byte) Integer.parseInt(hexText.substring(i * 2, i * 2 + 2), 16);
		}
		return bcd;
	}

	/**
	 * @return len bytes of data from offset, as upper-case hex text
	 */
	public static String bcdToString(byte[] data, int offset, int len) {
		StringBuilder text = new StringBuilder(len * 2);
		for (int i = offset; i < offset + len; i++) {
			text.append(HEX_DIGITS[(data[i] >> 4) & 0x0F]).append(HEX_DIGITS[data[i] & 0x0F]);
		}
		return text.toString();
	}
}
