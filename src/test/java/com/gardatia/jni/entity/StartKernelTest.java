/*
 * Checks that StartKernel's TLV bytes come back unchanged after parsing their hex text, and pins
 * down how BCDHelper packs and prints hex.
 */
package com.gardatia.jni.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardatia.tool.BCDHelper;

import org.junit.Test;

public class StartKernelTest {

	@Test
	public void parsingTheBuiltBytesGivesTheSameTransactionBack() {
		StartKernel sent = new StartKernel();
		sent.setTransAmt("1500");
		sent.setTransExecuteMode(62);
		sent.setTransEmvSimple(true);
		sent.setTransFallback(true);
		sent.setTransMSG("4761739001010010=2212201");
		sent.setReadCardLog(true);
		sent.setTransKernelStart(51);
		byte[] build = sent.build();
		// as KernelFun's 0x41 path reads it back
		StartKernel again = new StartKernel();
		again.parser(BCDHelper.bcdToString(build, 0, build.length));

		assertArrayEquals(build, again.build());
		// Compared as a number, so zero padding in the stored amount does not matter.
		assertEquals(1500, Integer.parseInt(again.getTransAmt()));
		assertTrue(again.isReadCardLog());
		// Tags come out in a fixed order, and numbers are written as decimal digits: 62 becomes
		// byte 0x62 and 51 becomes 0x51. Each flag set to true is 01, and DF09 holds the track's
		// 24 ASCII characters, hence its length 0x18.
		assertEquals("9F0206000000001500DF1A0162DF1E0151DF1B0101DF1C0101DF1D0101DF09183437363137333930303130313030"
				+ "31303D32323132323031", BCDHelper.bcdToString(build, 0, build.length));
	}

	@Test
	public void hexTextOfAnyCaseAndOddLengthPacksIntoBytes() {
		// Odd-length text gets a leading zero nibble, so "123" packs as 01 23; hex letters of
		// either case are accepted.
		assertArrayEquals(new byte[] { 0x05 }, BCDHelper.StrToBCD("5"));
		assertArrayEquals(new byte[] { 0x01, 0x23 }, BCDHelper.StrToBCD("123"));
		assertArrayEquals(new byte[] { (byte) 0xAB, (byte) 0xCD }, BCDHelper.StrToBCD("aBcd"));
		// bcdToString reads length bytes starting at the offset, here bytes 1 and 2, and prints
		// them as upper-case hex.
		assertEquals("ABCD", BCDHelper.bcdToString(new byte[] { 0x00, (byte) 0xAB, (byte) 0xCD, 0x00 }, 1, 2));
	}
}
