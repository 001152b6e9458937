/*
 * Drives KernelApp.callbackProcessEntryPoint with a callback type and TLV hex text. Each test
 * checks both the hex-text reply and the ordered list of handle calls that the test terminal keeps
 * in calls. Before each test the shared KernelApp gets this test's new terminal as kernel handle
 * and no certification handle, and after each test RunKernelCertification is set back to true so
 * that no test carries it into another. TestCertification writes into the same list, so one
 * expected list shows the order of calls across both handles.
 */
package com.gardatia.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gardatia.jni.ICertificationHandle;
import com.gardatia.jni.param.app.MuitlAppParam;
import com.gardatia.tool.BCDHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Each kernel callback sent through KernelApp.callbackProcessEntryPoint as the kernel sends it:
 * TLV written as hex text, answered with hex text.
 */
@RunWith(RobolectricTestRunner.class)
public class KernelCallbackTest {
	/**
	 * Sent as the hex of its characters, through text().
	 */
	private static final String PAN = "6225880000000001";
	/**
	 * JUnit makes a new test object for each test, so each test gets a new terminal and its own
	 * call list.
	 */
	private final TestTerminal terminal = new TestTerminal();

	/** A certification handle that writes its calls into the terminal's list. */
	private class TestCertification implements ICertificationHandle {
		/**
		 * The value cmd_GetCurrentPiccDev returns: false gives the reply DF040180, true gives
		 * DF040182.
		 */
		boolean piccDev;

		public boolean cmd_GetCurrentPiccDev() {
			return piccDev;
		}

		public int GetLogAmount(String tempOriginalPan, String tempOriginalDate) {
			terminal.calls.add("logAmount " + tempOriginalPan + " " + tempOriginalDate);
			// Always 1500, which the reply carries as its decimal digits: 0x15 0x00, so
			// DF17021500.
			return 1500;
		}

		private String record(String call, byte[] data) {
			terminal.calls.add(call + " " + BCDHelper.bcdToString(data, 0, data.length));
			// Every certification request gets the same host-style answer as the host path in
			// these tests.
			return "8A023030";
		}

		public String TransactionAuthRequset(byte[] f301Value) {
			return record("auth", f301Value);
		}

		public String TransactionReversal(byte[] f301Value) {
			return record("reversal", f301Value);
		}

		public String TransactionOnlineAdvice(byte[] f301Value) {
			return record("advice", f301Value);
		}

		public String TransactionFinancialConfirmation(byte[] f301Value) {
			return record("confirmation", f301Value);
		}

		/**
		 * The type arrives as the kernel gives it: callback 0xE7 is recorded as -25 and 0xE8 as
		 * -24.
		 */
		public String TransactionBatchdatacapture(int type, byte[] f301Value) {
			return record("batch " + type, f301Value);
		}
	}

	@Before
	public void setHandles() {
		// KernelApp is a single shared instance, so both handles are set again before every test
		// to stop one test's handles reaching the next.
		KernelApp.getKernelApp().setKernelHandle(terminal);
		KernelApp.getKernelApp().setCertificationHandle(null);
	}

	@After
	public void restoreCertificationMode() {
		// Tests that turn certification mode off would otherwise leave it off for the tests that
		// run after them.
		KernelApp.RunKernelCertification = true;
	}

	private static String send(int type, String hexText) {
		// The kernel's hex text goes in as the bytes of its characters, together with its length
		// in characters.
		return KernelApp.getKernelApp().callbackProcessEntryPoint(type, hexText.getBytes(), hexText.length());
	}

	private static String tlv(String tag, String valueHex) {
		// Writes the length as one byte of hex, so each value must be shorter than 256 bytes:
		// tlv("DF08", "010100") gives "DF0803010100".
		return tag + String.format("%02X", valueHex.length() / 2) + valueHex;
	}

	private static String text(String value) {
		// Uses the character count as the byte count, so the value must be plain single-byte text;
		// text("01") gives "3031".
		return BCDHelper.bcdToString(value.getBytes(), 0, value.length());
	}

	private static String report(String status, String message) {
		// 9F72 holds the status byte followed by seven fixed bytes; 9F73 holds the message byte,
		// 04 and 20 zero bytes; 9F71 wraps a 9F06 TLV that the handle receives as its data.
		return tlv("9F72", status + "F0F0F0A0F0FF00") + tlv("9F73", message + "04" + String.join("", Collections.nCopies(20, "00")))
				+ tlv("9F71", tlv("9F06", "A0000000031010"));
	}

	@Test
	public void applicationSelectionReachesTheHandleAndAnswersItsChoice() {
		// The 9F06 data reaches the handle unchanged, as the "confirm" entry in the call list
		// shows.
		assertEquals("DF0101FF", send(0xA0, "9F0607A0000000031010"));
		// A count of 02 in DF10, then one template per application, each holding a DF11 name and a
		// DF12 AID as text.
		String apps = tlv("DF10", "02") + tlv("DF30", tlv("DF11", text("VISA")) + tlv("DF12", text("A0000000031010")))
				+ tlv("DF31", tlv("DF11", text("MASTERCARD")) + tlv("DF12", text("A0000000041010")));
		// The handle receives the names in the order they were sent, and the reply names its
		// choice in DF13.
		assertEquals("DF130101", send(0xDC, apps));
		assertEquals("DF500100", send(0xDB, ""));
		assertEquals(Arrays.asList("confirm 9F0607A0000000031010", "apps VISA,MASTERCARD", "tryOther"), terminal.calls);

		// Parsing the same text directly gives the same two names, in the same order.
		MuitlAppParam shown = new MuitlAppParam(1);
		shown.parser(apps);
		assertEquals(Arrays.asList("VISA", "MASTERCARD"), Arrays.asList(shown.getM_MutilAppName()));
	}

	@Test
	public void eachPinRequestShowsThePinPadWithItsTypeAndAnswersTheResult() {
		String request = tlv("DF20", text(PAN)) + tlv("DF21", "01") + tlv("DF22", "03");
		// Types 0xDA, 0xD9 and 0xD8 reach the pin pad as types 2, 0 and 1; each one passes on the
		// DF20 PAN and the DF22 value 3.
		for (int type : new int[] { 0xDA, 0xD9, 0xD8 }) {
			assertEquals("DF240102DF23021234DF250100", send(type, request));
		}
		assertEquals(Arrays.asList("pin 2 " + PAN + " 3", "pin 0 " + PAN + " 3", "pin 1 " + PAN + " 3"), terminal.calls);
		// The PIN TLV in the reply must never appear in any log message.
		assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("DF23021234")));
	}

	@Test
	public void panAndIssuerReferralAreConfirmedByTheHandle() {
		// 0xDD goes to the PAN check and 0xE9 to the issuer referral; both read the PAN from DF60.
		assertEquals("DF610100", send(0xDD, tlv("DF60", text(PAN))));
		assertEquals("DF610100", send(0xE9, tlv("DF60", text(PAN))));
		assertEquals(Arrays.asList("pan " + PAN, "referral " + PAN), terminal.calls);
	}

	@Test
	public void refusalsAndNegativeAnswersGiveANullReply() {
		// With refuse set, every callback here answers null. There are eight sends but only seven
		// recorded calls, so one of them is refused without reaching the handle.
		terminal.refuse = true;
		assertNull(send(0xA0, "9F0607A0000000031010"));
		assertNull(send(0xDC, tlv("DF10", "01") + tlv("DF30", tlv("DF11", text("VISA")))));
		assertNull(send(0xDB, ""));
		assertNull(send(0xDA, tlv("DF20", text(PAN))));
		assertNull(send(0xDD, tlv("DF60", text(PAN))));
		assertNull(send(0xE9, tlv("DF60", text(PAN))));
		assertNull(send(0xD5, tlv("9F02", "000000001500")));
		assertNull(send(0xDD, tlv("DF62", "00")));
		assertEquals(7, terminal.calls.size());
	}

	@Test
	public void secondTapPowersOnForTheFlaggedInterfacesAndNamesTheOneFound() {
		// Successive power-ons take these states in order: insert, then swipe, then contactless.
		terminal.cardStates.addAll(Arrays.asList(80, 81, 82));
		// The three DF08 bytes become the three second-tap flags, and a missing byte counts as
		// false. The reply marks the interface that was found: 80 sets the first byte, 82 the
		// second and 81 the third.
		assertEquals("DF0803010000", send(0xD7, tlv("DF08", "010100")));
		// A swipe also returns the track 2 text, as hex, in DF09.
		assertEquals("DF0803000001" + tlv("DF09", text(terminal.track2)), send(0xD7, tlv("DF08", "0001")));
		assertEquals("DF0803000100", send(0xD7, tlv("DF08", "000101")));
		// After the three queued states are used, this fourth send is answered null; messages 27
		// and 33 are shown before its second tap.
		assertNull(send(0xD7, tlv("DF08", "0100")));
		assertEquals(Arrays.asList("secondTap true true false", "powerOn false false", "secondTap false true false",
				"powerOn false false", "secondTap false true true", "powerOn false false", "msg 27",
				"msg 33", "secondTap true false false", "powerOn false false"), terminal.calls);
	}

	@Test
	public void authRequestGoesToTheCertificationHandleWhenOneIsSetElseToTheHost() {
		String request = tlv("9F02", "000000001500");
		// With no certification handle, both 0xD6 and 0xD5 go to the host with the request
		// unchanged.
		assertEquals("8A023030", send(0xD6, request));
		assertEquals("8A023030", send(0xD5, request));
		KernelApp.getKernelApp().setCertificationHandle(new TestCertification());
		// Once a certification handle is set, 0xD6 goes to its auth request instead.
		assertEquals("8A023030", send(0xD6, request));
		assertEquals(Arrays.asList("host " + request, "host " + request, "auth " + request), terminal.calls);
	}

	@Test
	public void reportAndMessagesReachTheHandle() {
		// A report gets no reply; the handle receives the status byte, the message byte and the
		// contents of 9F71.
		assertNull(send(0xD4, report("10", "03")));
		assertEquals(0x10, terminal.reportOutcome.Status);
		assertEquals(3, terminal.reportMessage.MessageIdentifier);
		assertEquals(tlv("9F06", "A0000000031010"), BCDHelper.bcdToString(terminal.reportData, 0, terminal.reportData.length));

		// A message callback passes on the 9F73 message byte, so 0x15 shows as message 21; a
		// callback with only 9F72 shows nothing.
		assertNull(send(0xD3, tlv("9F73", "15" + String.join("", Collections.nCopies(21, "00")))));
		assertNull(send(0xD3, tlv("9F72", "10F0F0F0A0F0FF00")));
		assertEquals(Arrays.asList("report 3", "msg 21"), terminal.calls);
	}

	@Test
	public void reportRemapsMessages26And27OnlyOutsideCertification() {
		// In certification mode, message 0x1A reaches the handle unchanged as 26.
		assertNull(send(0xD4, report("30", "1A")));
		KernelApp.RunKernelCertification = false;
		// With certification off, status 30 with message 26 becomes 4 and status 10 with message
		// 27 becomes 3, while status 20 with 26 and status 30 with 28 are passed on unchanged.
		for (String[] outcome : new String[][] { { "30", "1A" }, { "10", "1B" }, { "20", "1A" }, { "30", "1C" } }) {
			assertNull(send(0xD4, report(outcome[0], outcome[1])));
		}
		assertEquals(Arrays.asList("report 26", "report 4", "report 3", "report 26", "report 28"), terminal.calls);
	}

	@Test
	public void detectBreakAnswersContactlessUnlessTheCertificationHandleSaysOtherwise() {
		// With no certification handle, the answer is always 82, contactless.
		assertEquals("DF040182", send(0xD2, ""));
		TestCertification certification = new TestCertification();
		KernelApp.getKernelApp().setCertificationHandle(certification);
		assertEquals("DF040180", send(0xD2, ""));
		certification.piccDev = true;
		assertEquals("DF040182", send(0xD2, ""));
	}

	@Test
	public void unpredictableNumberAndKernelModeReachTheHandle() {
		// DF03 asks for 4 bytes, which the terminal fills, and the reply is those bytes as hex.
		assertEquals("11223344", send(0xD1, "DF030104"));
		// Modes 1 to 8 give the KernelType at that position, and 9, out of that range, gives
		// NotKernel.
		for (int mode = 1; mode <= 9; mode++) {
			assertNull(send(0xE3, tlv("DF0F", String.format("%02X", mode))));
		}
		assertEquals(Arrays.asList("random 4", "mode QuicsKernel", "mode QvsdcKernel", "mode MastrtKernel",
				"mode DiscoveKernel", "mode AmexKernel", "mode JCBKernel", "mode MirKernel", "mode RupayKernel",
				"mode NotKernel"), terminal.calls);
	}

	@Test
	public void apduRepliesCarryTheResponseTheStatusWordOrTheReaderError() {
		String apdu = tlv("DF01", "00B2015C00");
		List<String> answers = Arrays.asList("AABBCC9000", "6A83", "-2", "-1");
		// The call is recorded before the card answers, so the size of the list minus one picks
		// this call's answer.
		terminal.card = command -> answers.get(terminal.calls.size() - 1);
		// The last two bytes of a response become DF07 and the rest becomes DF06; a bare status
		// word gives an empty DF06, and both -2 and -1 give the reader error DF050101.
		assertEquals("DF0603AABBCCDF07029000", send(0xE2, apdu));
		assertEquals("DF0600DF07026A83", send(0xE2, apdu));
		assertEquals("DF050101", send(0xE2, apdu));
		assertEquals("DF050101", send(0xE2, apdu));
		assertEquals(Collections.nCopies(4, "icc 00B2015C00"), terminal.calls);
	}

	@Test
	public void certificationCallbacksReachOnlyACertificationHandle() {
		// The PAN goes in DF15 and the text "01" in DF16; both reach GetLogAmount as strings.
		String pan = tlv("DF15", text(PAN)) + tlv("DF16", text("01"));
		int[] types = { 0xE7, 0xE8, 0xE6, 0xE5, 0xE4 };
		// With no certification handle, every one of these callbacks answers null and nothing is
		// recorded.
		assertNull(send(0xDF, pan));
		for (int type : types) {
			assertNull(send(type, "9F0206000000001500"));
		}
		assertTrue(terminal.calls.isEmpty());

		KernelApp.getKernelApp().setCertificationHandle(new TestCertification());
		assertEquals("DF17021500", send(0xDF, pan));
		// Even with a certification handle, these five answer null, although their handle methods
		// return text: 0xE7 and 0xE8 go to batch data capture, 0xE6 to confirmation, 0xE5 to
		// advice and 0xE4 to reversal.
		for (int type : types) {
			assertNull(send(type, "9F0206000000001500"));
		}
		assertEquals(Arrays.asList("logAmount " + PAN + " 01", "batch -25 9F0206000000001500", "batch -24 9F0206000000001500",
				"confirmation 9F0206000000001500", "advice 9F0206000000001500", "reversal 9F0206000000001500"),
				terminal.calls);
	}
}
