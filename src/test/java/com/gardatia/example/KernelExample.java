/*
 * Runs one whole transaction through KernelApp, with itself as the kernel handle and a simulated
 * reader and card. pay() saves four AID blocks to a new temporary folder, starts the kernel,
 * starts a transaction with the amount property and waits up to 30 seconds for DisplayTransReport.
 * It then prints each module's version and quits. The callbacks answer from the system properties:
 * power-on reports the chosen interface only once, every APDU gets nothing but a status word, and
 * the host reply carries the host property in tag 8A.
 */
package com.gardatia.example;

import com.gardatia.fun.KernelApp;
import com.gardatia.jni.BwKernel;
import com.gardatia.jni.IKernelHandle;
import com.gardatia.jni.cmd.DetectCard;
import com.gardatia.jni.entity.AidKernel;
import com.gardatia.jni.entity.AidListKernel;
import com.gardatia.jni.entity.KernelType;
import com.gardatia.jni.entity.StartKernel;
import com.gardatia.jni.param.OutcomeParameterSet;
import com.gardatia.jni.param.UserInterfaceRequestData;
import com.gardatia.jni.param.app.MuitlAppParam;
import com.gardatia.jni.param.pin.PINParam;
import com.gardatia.jni.param.pin.PINParamResult;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.HexUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays a payment app with one reader and one card, set by system properties (see README):
 * amount, card (the AID the card answers 9000 to), mode (tap, insert or swipe), track2 and host
 * (the host's answer code for a swipe). Prints what its handle is asked and the report.
 */
@RunWith(RobolectricTestRunner.class)
public class KernelExample implements IKernelHandle {
	/**
	 * The AID that the simulated card accepts in a SELECT; every other command gets 6A82.
	 */
	private final String cardAid = System.getProperty("card", "A0000000031010");
	private final String mode = System.getProperty("mode", "tap");
	/**
	 * Set on the DetectCard whatever the mode, not only for a swipe.
	 */
	private final String track2 = System.getProperty("track2", "4761739001010010=22122011143804400000");
	/**
	 * Sent as the bytes of its characters, so the default "00" becomes 0x30 0x30, and the host
	 * reply is "8A023030".
	 */
	private final String hostAnswer = System.getProperty("host", "00");
	/**
	 * Counted down by DisplayTransReport, so pay() stops waiting as soon as the report arrives.
	 */
	private final CountDownLatch reported = new CountDownLatch(1);
	/**
	 * Set by the first power-on, so any later power-on finds no card.
	 */
	private boolean poweredOn;

	@Test
	public void pay() throws Exception {
		String[] wellKnownAids = { "A0000000031010", "A0000000041010", "A000000025010801", "A0000003330101" };
		AidListKernel aids = new AidListKernel();
		for (String aid : wellKnownAids) {
			AidKernel block = new AidKernel();
			// Builds 9F06, then the AID length in bytes, then the AID: 14 hex digits give length
			// 07, so the result is "9F0607A0000000031010".
			block.parser(String.format("9F06%02X%s", aid.length() / 2, aid));
			aids.add(block);
		}
		KernelApp kernel = KernelApp.getKernelApp();
		// Each run saves to a new temporary folder, so parameter files left by an earlier run are
		// never used.
		kernel.getLoadParam(Files.createTempDirectory("kernel-params").toFile()).SaveAidLoadParam(aids);
		kernel.setKernelHandle(this);
		kernel.start();

		StartKernel start = new StartKernel();
		// StartKernel pads this amount to 12 digits when it builds the start data, so "1500" is
		// sent as 000000001500.
		start.setTransAmt(System.getProperty("amount", "1500"));
		System.out.println("startTrans amount " + start.getTransAmt() + ", " + mode + ", card " + cardAid);
		kernel.startTrans(start);
		// If no report comes within 30 seconds, the test prints a line and still goes on to the
		// versions and quit(), so it does not fail.
		if (!reported.await(30, TimeUnit.SECONDS)) {
			System.out.println("no report");
		}
		// Asks for every module number from GET_VERSION_EMV to GET_VERSION_RUPAY, both included.
		for (int module = BwKernel.GET_VERSION_EMV; module <= BwKernel.GET_VERSION_RUPAY; module++) {
			System.out.println("kernel version " + module + ": " + BwKernel.GetKernelVersion(module));
		}
		kernel.quit();
	}

	@Override
	public DetectCard cmd_PowerOn(boolean isAuto, boolean multiflag) {
		System.out.println("power on (restart " + isAuto + ", contactless closed " + multiflag + ")");
		// A second or later power-on returns null and reports no card.
		if (poweredOn) {
			return null;
		}
		poweredOn = true;
		DetectCard card = new DetectCard();
		// "insert" gives 80, "swipe" gives 81, and any other mode, "tap" included, gives 82, the
		// contactless state.
		card.setState(mode.equals("insert") ? 80 : mode.equals("swipe") ? 81 : 82);
		card.setTransMagTrack2(track2);
		return card;
	}

	@Override
	public DetectCard cmd_PowerOn_SecondTapCard(boolean powerflag, boolean resetFlag, boolean needtouchcard) {
		// A second tap never finds a card.
		return null;
	}

	@Override
	public int cmd_GetRandom(int length, byte[] datas) {
		// Fills all of datas, whatever length says, and always reports success.
		new java.security.SecureRandom().nextBytes(datas);
		System.out.println("random " + HexUtil.toHexString(datas));
		return 0;
	}

	@Override
	public int cmd_PiccApduTransmit(byte[] sendData, int sendlen, byte[] recvData, byte[] recelen) {
		// Only the status word is written, into recelen; recvData is left as it is, so the card
		// never returns any data.
		return transmit("contactless", sendData, recelen);
	}

	@Override
	public int cmd_IccApduTransmit(byte[] sendData, int sendlen, byte[] recvData, byte[] recvlen) {
		return transmit("contact", sendData, recvlen);
	}

	/** The card answers 9000 to a SELECT of its AID and 6A82 to anything else. */
	private int transmit(String reader, byte[] apdu, byte[] sw) {
		String command = HexUtil.toHexString(apdu);
		// The SELECT by AID that the card accepts: 00A40400, then the length, then the AID, then
		// Le 00. The default AID gives 00A4040007A000000003101000.
		String select = String.format("00A40400%02X%s00", cardAid.length() / 2, cardAid);
		String status = command.equals(select) ? "9000" : "6A82";
		// Writes the two status bytes to the start of sw, which must hold at least two bytes.
		System.arraycopy(HexUtil.parseHex(status), 0, sw, 0, 2);
		System.out.println(reader + " APDU " + command + " -> " + status);
		// Always reports success; the outcome is carried only by the status word.
		return 0;
	}

	@Override
	public void TransactionKernelMode(KernelType kernelID) {
		System.out.println("kernel " + kernelID);
	}

	@Override
	public String TransactionFinacialRequset(byte[] data) {
		System.out.println("host request " + HexUtil.toHexString(data) + " -> answer " + hostAnswer);
		return "8A02" + HexUtil.toHexString(hostAnswer.getBytes());
	}

	@Override
	public void DisplayTransReport(UserInterfaceRequestData uiReq, OutcomeParameterSet Outpar, byte[] data) {
		System.out.printf("report: outcome status 0x%02X, message 0x%02X%n", Outpar.Status, uiReq.MessageIdentifier);
		// The report data is read as BER-TLV, and each top-level tag is printed with its value.
		for (BerTlv tag : new BerTlvParser().parse(data).getList()) {
			System.out.println("  " + HexUtil.toHexString(tag.getTag().bytes) + " " + tag.getHexValue());
		}
		// Releases pay() from its wait.
		reported.countDown();
	}

	@Override
	public void showMsg(UserInterfaceRequestData uiReq, int id) {
		System.out.println("message " + uiReq.MessageIdentifier);
	}

	@Override
	public int showMuitlApp(MuitlAppParam param) {
		// Always answers 0, and the candidate list is never shown.
		return 0;
	}

	@Override
	public String showSelectAppConfirm(byte[] data) {
		return null;
	}

	/**
	 * The PAN is always confirmed and an issuer referral is always declined.
	 */
	@Override
	public boolean DisplayPan(String pan) {
		return true;
	}

	@Override
	public boolean IssuerReferral(String pan) {
		return false;
	}

	@Override
	public boolean TryOtherApplication() {
		// Never tries another application, and never returns a PIN result.
		return false;
	}

	@Override
	public PINParamResult showPinPad(String PinBlock, PINParam param) {
		return null;
	}
}
