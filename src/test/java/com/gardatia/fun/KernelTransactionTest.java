/*
 * Drives whole transactions through KernelApp and checks the calls recorded by a TestTerminal and
 * the report it receives. Each test queues card states and a card function that maps APDU hex to a
 * reply. The tests use 82 for a tap, 80 for an inserted chip card and 81 for a swipe. Each test
 * then calls terminal.run and reads terminal.calls, reportOutcome, reportMessage and the report's
 * TLV record. saveAidList runs before every test and saves the same three AIDs, so SELECTs go out
 * in that listed order.
 */
package com.gardatia.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gardatia.jni.entity.AidKernel;
import com.gardatia.jni.entity.AidListKernel;
import com.gardatia.jni.entity.AmexParameter;
import com.gardatia.jni.entity.RuPayParameter;
import com.gardatia.jni.load.ILoadParam;
import com.gardatia.tool.BCDHelper;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvs;
import com.payneteasy.tlv.HexUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Transactions from KernelApp.startTrans through the worker thread and the native kernel
 * stand-in to the report, with a TestTerminal as the reader and its card.
 */
@RunWith(RobolectricTestRunner.class)
public class KernelTransactionTest {
	/**
	 * AIDs are hex text with two characters per byte, so aid.length() / 2 is the byte count
	 * written as the SELECT Lc and as the 9F06 TLV length; for VISA, 14 / 2 = 7 gives "07".
	 */
	static final String VISA = "A0000000031010";
	static final String MASTERCARD = "A0000000041010";
	/**
	 * Kept in a static field and created once, because every test works through the same KernelApp
	 * singleton.
	 */
	private static File folder;
	private ILoadParam params;
	/**
	 * JUnit builds a new test instance for each test, so each test starts with empty calls and
	 * card states.
	 */
	private final TestTerminal terminal = new TestTerminal();

	@Before
	public void saveAidList() throws Exception {
		if (folder == null) {
			folder = Files.createTempDirectory("kernel").toFile();
		}
		// KernelApp keeps the first folder it is given, so all tests share one store.
		params = KernelApp.getKernelApp().getLoadParam(folder);
		AidListKernel aids = new AidListKernel();
		for (String aid : Arrays.asList(VISA, MASTERCARD, "A000000333010101")) {
			AidKernel block = new AidKernel();
			// Each block is the TLV 9F06, one length byte and the AID, followed by a fixed second
			// TLV; for VISA this gives "9F0607A0000000031010" + "9F090200A0".
			block.parser("9F06" + String.format("%02X", aid.length() / 2) + aid + "9F090200A0");
			aids.add(block);
		}
		// Zero means the save worked; LoadParamTest shows -1 when the folder cannot be written.
		assertEquals(0, params.SaveAidLoadParam(aids));
	}

	/**
	 * SELECT by name is header 00 A4 04 00, then Lc, the AID and Le 00; select(VISA) gives
	 * "00A4040007A000000003101000".
	 */
	static String select(String aid) {
		return "00A40400" + String.format("%02X", aid.length() / 2) + aid + "00";
	}

	/** A card that answers 9000 to a SELECT of aid and 6A82 to anything else. */
	static String answer(String apdu, String aid) {
		// The replies are status words only, so transmit passes on zero data bytes.
		return apdu.equals(select(aid)) ? "9000" : "6A82";
	}

	static String value(BerTlvs tlvs, String tag) {
		return tlvs.find(new BerTag(HexUtil.parseHex(tag))).getHexValue();
	}

	@Test
	public void contactlessSelectsTheAidTheCardAnswersAndReportsItApproved() throws Exception {
		// The single state 82 is used by the only power-on. The card accepts only the Mastercard
		// SELECT, so the Visa SELECT sent before it is refused.
		terminal.cardStates.add(82);
		terminal.card = apdu -> answer(apdu, MASTERCARD);
		terminal.run("1500", false);

		assertTrue(terminal.calls.contains("picc " + select(VISA)));
		assertTrue(terminal.calls.contains("picc " + select(MASTERCARD)));
		// A tapped card is read only through cmd_PiccApduTransmit; no APDU reaches the chip
		// reader.
		assertFalse(terminal.calls.stream().anyMatch(call -> call.startsWith("icc")));
		assertTrue(terminal.calls.contains("mode MastrtKernel"));
		assertEquals(0x10, terminal.reportOutcome.Status);
		assertEquals(3, terminal.reportMessage.MessageIdentifier);
		assertEquals(MASTERCARD, value(terminal.record(), "9F06"));
		// The amount "1500" is stored in 9F02 as twelve digits, padded with zeros on the left.
		assertEquals("000000001500", value(terminal.record(), "9F02"));
		// 9F37 holds the four bytes that TestTerminal.random hands out through cmd_GetRandom.
		assertEquals("11223344", value(terminal.record(), "9F37"));
	}

	@Test
	public void chipInsertedAtASecondTapAfterAContactlessReadTakesTheFollowingApdus() throws Exception {
		// 82 serves the tap. 80, the state the inserted-card test uses, stays queued for the
		// power-on that follows the second tap.
		terminal.cardStates.addAll(Arrays.asList(82, 80));
		terminal.card = apdu -> answer(apdu, VISA);
		terminal.run("1500", false);
		// Only the calls made after the first transaction are checked from here on.
		terminal.calls.clear();

		String secondTap = "DF0803010100";
		// The TLV is passed as the ASCII bytes of its hex text, together with the text's length.
		// The answer keeps the tag and length, but its second value byte changes from 01 to 00.
		assertEquals("DF0803010000", KernelApp.getKernelApp().callbackProcessEntryPoint(0xD7, secondTap.getBytes(), secondTap.length()));
		// DF01 with length 05 wraps the five-byte READ RECORD APDU that the 0xE2 callback passes
		// on to the card.
		String apdu = "DF0105" + "00B2015C00";
		KernelApp.getKernelApp().callbackProcessEntryPoint(0xE2, apdu.getBytes(), apdu.length());
		// After the second tap, the APDU goes out on the chip reader instead of the contactless
		// one.
		assertEquals("icc 00B2015C00", terminal.calls.get(terminal.calls.size() - 1));
	}

	@Test
	public void contactlessCardWithoutAListedAidEndsWithNoApplication() throws Exception {
		// No card function is set, so the default answers 6A82 to every SELECT. Each of the three
		// saved AIDs is tried once and no kernel is chosen.
		terminal.cardStates.add(82);
		terminal.run("1500", false);

		assertEquals(3, terminal.calls.stream().filter(call -> call.startsWith("picc")).count());
		assertFalse(terminal.calls.stream().anyMatch(call -> call.startsWith("mode")));
		assertEquals(0x40, terminal.reportOutcome.Status);
		assertEquals(0x34, terminal.reportMessage.MessageIdentifier);
	}

	@Test
	public void insertedCardIsReadThroughTheContactReader() throws Exception {
		terminal.cardStates.add(80);
		terminal.card = apdu -> answer(apdu, VISA);
		// State 80 sends the whole exchange through the chip reader; a Visa AID still leads to
		// QvsdcKernel on this reader.
		terminal.run("200", false);

		assertEquals(Arrays.asList("powerOn false false", "random 4", "icc " + select(VISA), "mode QvsdcKernel", "report 3"),
				terminal.calls);
		assertEquals(VISA, value(terminal.record(), "9F06"));
	}

	@Test
	public void swipeGoesToTheHostWhoseAnswerDecides() throws Exception {
		terminal.cardStates.add(81);
		terminal.run("700", false);
		// getBytes followed by bcdToString turns each character into two hex digits, so '4'
		// becomes "34"; the host message carries track 2 in this form under DF09.
		String track2 = BCDHelper.bcdToString(terminal.track2.getBytes(), 0, terminal.track2.length());
		assertTrue(terminal.calls.stream().anyMatch(call -> call.startsWith("host DF09") && call.contains(track2)));
		assertEquals(0x10, terminal.reportOutcome.Status);
		assertEquals(3, terminal.reportMessage.MessageIdentifier);
		assertEquals(terminal.track2, new String(terminal.record().find(new BerTag(0xDF, 0x09)).getBytesValue()));

		// The same swipe runs again with only the host reply changed. That reply alone turns
		// status 0x10 with message 3 into status 0x20 with message 7.
		terminal.cardStates.add(81);
		terminal.hostReply = "8A023035";
		terminal.run("700", false);
		assertEquals(0x20, terminal.reportOutcome.Status);
		assertEquals(7, terminal.reportMessage.MessageIdentifier);
	}

	@Test
	public void amexAmountAtItsLimitIsRefusedBeforeAnyPowerOn() throws Exception {
		AmexParameter amex = new AmexParameter();
		amex.getM_RiskParam_Default().setM_ActiveCTLCheck(true);
		amex.getM_RiskParam_Default().setM_ContactlessTransLimit(1000);
		params.SaveAmexParam(amex);
		// RunKernelAMEX is static, so the finally block switches it off again before the following
		// tests run.
		KernelApp.RunKernelAMEX = true;
		try {
			// 1000 equals the limit of 1000 and is refused: message 28 is shown and the reader is
			// never powered on.
			terminal.run("1000", false);
			assertEquals(Arrays.asList("msg 28"), terminal.calls);

			terminal.cardStates.add(82);
			terminal.card = apdu -> answer(apdu, VISA);
			// 999 is under the limit, so the transaction powers on and ends with message 3.
			terminal.run("999", false);
			assertEquals("powerOn false false", terminal.calls.get(0));
			assertEquals(3, terminal.reportMessage.MessageIdentifier);
		} finally {
			KernelApp.RunKernelAMEX = false;
		}
	}

	@Test
	public void rupayAmountOverItsLimitPowersOnWithTheContactlessChannelClosed() throws Exception {
		RuPayParameter rupay = new RuPayParameter();
		rupay.setM_ActiveCTLCheck(true);
		rupay.setM_ContactlessTransLimit(1000);
		params.SaveRuPayParam(rupay);
		KernelApp.RunKernelRUPYA = true;
		try {
			// 5000 is over the limit of 1000, so the power-on is asked for with multiflag true. No
			// card state is queued, so both runs end at their power-on.
			terminal.run("5000", false);
			assertEquals(Arrays.asList("powerOn false true"), terminal.calls);

			// 999 is under the limit and powers on with multiflag false.
			terminal.run("999", false);
			assertEquals(Arrays.asList("powerOn false false"), terminal.calls);
		} finally {
			KernelApp.RunKernelRUPYA = false;
		}
	}

	@Test
	public void cardAnswering6984IsPoweredOnAgainAsARestart() throws Exception {
		terminal.cardStates.addAll(Arrays.asList(82, 82));
		// The counter sits outside the lambda, so only the first APDU of the run gets 6984. It is
		// atomic because the worker thread calls the card.
		AtomicInteger selects = new AtomicInteger();
		terminal.card = apdu -> selects.incrementAndGet() == 1 ? "6984" : answer(apdu, VISA);
		// The 6984 reply makes the kernel start over. The second power-on has isAuto true and
		// takes the second 82, then random and SELECT repeat before the normal end.
		terminal.run("1500", false);

		assertEquals(Arrays.asList("powerOn false false", "random 4", "picc " + select(VISA), "powerOn true false", "random 4",
				"picc " + select(VISA), "mode QvsdcKernel", "report 3"), terminal.calls);
	}

	@Test
	public void lostContactlessCardShowsMessage28AndRestarts() throws Exception {
		terminal.cardStates.addAll(Arrays.asList(82, 82));
		AtomicInteger selects = new AtomicInteger();
		// A "-1" reply makes transmit return -1 with no data. The kernel then shows message 28 and
		// restarts, as it does after 6984.
		terminal.card = apdu -> selects.incrementAndGet() == 1 ? "-1" : answer(apdu, VISA);
		terminal.run("1500", false);

		assertEquals(Arrays.asList("powerOn false false", "random 4", "picc " + select(VISA), "msg 28", "powerOn true false",
				"random 4", "picc " + select(VISA), "mode QvsdcKernel", "report 3"), terminal.calls);
	}

	@Test
	public void readCardLogReportsTheLogOrWhyThereIsNone() throws Exception {
		terminal.cardStates.add(82);
		// Only the log-record APDU is answered, with the log data followed by 9000.
		terminal.card = apdu -> apdu.equals("00B2015C00") ? "9A032612179F02060000000015009000" : "6D00";
		// With no amount and readCardLog true, no random number or SELECT is requested; there is
		// just one READ RECORD and then the report.
		terminal.run(null, true);
		assertEquals(Arrays.asList("powerOn false false", "picc 00B2015C00", "report 3"), terminal.calls);
		// reportData is the card's reply without its status word.
		assertEquals("9A032612179F0206000000001500", BCDHelper.bcdToString(terminal.reportData, 0, terminal.reportData.length));

		// Each pair is a card reply and the report message it must produce. calls holds powerOn,
		// picc and report, so index 2 is the report. failure is a new variable on each pass, so
		// the lambda sees that pass's reply.
		for (String[] failure : new String[][] { { "6A83", "64" }, { "-2", "56" }, { "6D00", "28" } }) {
			terminal.cardStates.add(82);
			terminal.card = apdu -> failure[0];
			terminal.run(null, true);
			assertEquals("report " + failure[1], terminal.calls.get(2));
		}
	}
}
