/*
 * Implements IKernelHandle for the tests, with scripted answers for every call. Power-ons take
 * states from cardStates, APDUs are answered by card, the host by hostReply, and every choice by
 * the refuse switch. run starts a transaction on KernelApp's worker thread and polls until it
 * ends. Meanwhile the worker fills calls and the report fields that the test thread reads
 * afterwards.
 */
package com.gardatia.fun;

import static org.junit.Assert.assertTrue;

import com.gardatia.jni.IKernelHandle;
import com.gardatia.jni.cmd.DetectCard;
import com.gardatia.jni.entity.KernelType;
import com.gardatia.jni.entity.StartKernel;
import com.gardatia.jni.param.OutcomeParameterSet;
import com.gardatia.jni.param.UserInterfaceRequestData;
import com.gardatia.jni.param.app.MuitlAppParam;
import com.gardatia.jni.param.pin.PINParam;
import com.gardatia.jni.param.pin.PINParamResult;
import com.gardatia.tool.BCDHelper;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTlvs;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * Plays the reader, its card and the host for the tests, and writes down each call it gets as a
 * short line ("powerOn false false", "picc 00A40400...", "msg 28", "mode QvsdcKernel").
 */
public class TestTerminal implements IKernelHandle {
	/** One card state a power-on; none left ends the transaction. */
	public final Deque<Integer> cardStates = new ArrayDeque<>();
	/** The card: APDU hex to response hex (data and status word), or "-1"/"-2" for a failed read. */
	public Function<String, String> card = apdu -> "6A82";
	/**
	 * Set on every detected card, whatever its state.
	 */
	public String track2 = "4761739001010010=22122011143804400000";
	public String hostReply = "8A023030";
	/**
	 * cmd_GetRandom copies the first length bytes of this array; a length over four throws.
	 */
	public final byte[] random = { 0x11, 0x22, 0x33, 0x44 };
	/** Makes every choice the handle is asked for come back refused (null, false or -1). */
	public boolean refuse;
	/**
	 * Copy-on-write because the worker thread adds entries while the test thread reads and polls
	 * the list.
	 */
	public final List<String> calls = new CopyOnWriteArrayList<>();
	/**
	 * Volatile because the worker writes these fields and the test thread reads them.
	 */
	public volatile boolean progressSeen;
	public volatile UserInterfaceRequestData reportMessage;
	public volatile OutcomeParameterSet reportOutcome;
	public volatile byte[] reportData;

	/** Runs one transaction on the worker thread and waits until it has ended; calls holds its calls. */
	public void run(String amount, boolean readCardLog) throws InterruptedException {
		// Only calls is reset here; cardStates, card, refuse and the report fields keep what
		// earlier runs left.
		calls.clear();
		StartKernel start = new StartKernel();
		start.setTransAmt(amount);
		start.setReadCardLog(readCardLog);
		// The handle must be set before start and startTrans so that the worker calls this
		// terminal.
		KernelApp.getKernelApp().setKernelHandle(this);
		KernelApp.getKernelApp().start();
		KernelApp.getKernelApp().startTrans(start);
		// The first loop waits up to about ten seconds for the first call, so the progress check
		// cannot pass before the worker has begun. The second loop allows up to ten more seconds
		// for the transaction to end.
		for (int i = 0; i < 1000 && calls.isEmpty(); i++) {
			Thread.sleep(10);
		}
		for (int i = 0; i < 1000 && KernelApp.getKernelApp().isTransactionProgress(); i++) {
			Thread.sleep(10);
		}
		// Fails if no call arrived at all or if the transaction is still running after both waits.
		assertTrue("the transaction ended", !calls.isEmpty() && !KernelApp.getKernelApp().isTransactionProgress());
	}

	/** The report's data record as TLV. */
	public BerTlvs record() {
		return new BerTlvParser().parse(reportData);
	}

	@Override
	public DetectCard cmd_PowerOn(boolean isAuto, boolean multiflag) {
		calls.add("powerOn " + isAuto + " " + multiflag);
		// Records whether the kernel already counts a transaction as in progress at power-on.
		progressSeen = KernelApp.getKernelApp().isTransactionProgress();
		if (cardStates.isEmpty()) {
			// A null detection ends the transaction.
			return null;
		}
		DetectCard detected = new DetectCard();
		detected.setState(cardStates.poll());
		detected.setTransMagTrack2(track2);
		return detected;
	}

	@Override
	public DetectCard cmd_PowerOn_SecondTapCard(boolean powerflag, boolean resetFlag, boolean needtouchcard) {
		calls.add("secondTap " + powerflag + " " + resetFlag + " " + needtouchcard);
		// Delegates to cmd_PowerOn, so the log shows "secondTap ..." and then "powerOn false
		// false", and the next card state is used.
		return cmd_PowerOn(false, false);
	}

	@Override
	public int cmd_GetRandom(int length, byte[] datas) {
		calls.add("random " + length);
		System.arraycopy(random, 0, datas, 0, length);
		return 0;
	}

	@Override
	public int cmd_PiccApduTransmit(byte[] sendData, int sendlen, byte[] recvData, byte[] recelen) {
		return transmit("picc ", sendData, recvData, recelen);
	}

	@Override
	public int cmd_IccApduTransmit(byte[] sendData, int sendlen, byte[] recvData, byte[] recvlen) {
		return transmit("icc ", sendData, recvData, recvlen);
	}

	private int transmit(String reader, byte[] apdu, byte[] recvData, byte[] sw) {
		// The whole send array, not sendlen bytes, is logged and handed to the card as upper-case
		// hex.
		String hex = BCDHelper.bcdToString(apdu, 0, apdu.length);
		calls.add(reader + hex);
		String response = card.apply(hex);
		// A negative reply such as "-1" is returned as the result and leaves both buffers
		// untouched.
		if (response.startsWith("-")) {
			return Integer.parseInt(response);
		}
		// The last two bytes are the status word and the rest is data. For example,
		// "9A032612179F02060000000015009000" is 16 bytes: 14 go to recvData, 90 00 go to sw, and
		// 14 is returned. A reply shorter than two bytes throws.
		byte[] bytes = BCDHelper.StrToBCD(response);
		System.arraycopy(bytes, 0, recvData, 0, bytes.length - 2);
		System.arraycopy(bytes, bytes.length - 2, sw, 0, 2);
		return bytes.length - 2;
	}

	@Override
	public void TransactionKernelMode(KernelType kernelID) {
		calls.add("mode " + kernelID);
	}

	@Override
	public String TransactionFinacialRequset(byte[] data) {
		calls.add("host " + BCDHelper.bcdToString(data, 0, data.length));
		return refuse ? null : hostReply;
	}

	@Override
	public void DisplayTransReport(UserInterfaceRequestData uiReq, OutcomeParameterSet Outpar, byte[] data) {
		// Keeps the latest report for the assertions; each later report overwrites it.
		calls.add("report " + uiReq.MessageIdentifier);
		reportMessage = uiReq;
		reportOutcome = Outpar;
		reportData = data;
	}

	@Override
	public void showMsg(UserInterfaceRequestData uiReq, int id) {
		calls.add("msg " + uiReq.MessageIdentifier);
	}

	@Override
	public int showMuitlApp(MuitlAppParam param) {
		calls.add("apps " + String.join(",", param.getM_MutilAppName()));
		return refuse ? -1 : 1;
	}

	@Override
	public String showSelectAppConfirm(byte[] data) {
		calls.add("confirm " + BCDHelper.bcdToString(data, 0, data.length));
		return refuse ? null : "DF0101FF";
	}

	@Override
	public boolean DisplayPan(String pan) {
		calls.add("pan " + pan);
		return !refuse;
	}

	@Override
	public boolean IssuerReferral(String pan) {
		calls.add("referral " + pan);
		return !refuse;
	}

	@Override
	public boolean TryOtherApplication() {
		calls.add("tryOther");
		return !refuse;
	}

	@Override
	public PINParamResult showPinPad(String PinBlock, PINParam param) {
		// Logs the PIN type, PAN and try count; unless refuse is set, it answers with two tries
		// left and the block 12 34.
		calls.add("pin " + param.getM_PinParmaType() + " " + param.getM_CardPan() + " " + param.getM_PinTryCnt());
		if (refuse) {
			return null;
		}
		PINParamResult result = new PINParamResult();
		result.setM_PinTryCntOut(2);
		result.setM_PinBlock(new byte[] { 0x12, 0x34 });
		return result;
	}
}
