/*
 * Calls BwKernel's static entry points directly, without KernelApp's worker thread. It covers
 * version strings per module, the parameter and list loaders, and StartKernel before and after
 * CleanKernel, with a TestTerminal as the handle. The loaders and StartKernel share the kernel's
 * loaded state, so the AID list loaded here is what the start selects from.
 */
package com.gardatia.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gardatia.fun.KernelApp;
import com.gardatia.fun.TestTerminal;
import com.gardatia.jni.entity.AidKernel;
import com.gardatia.jni.entity.CapkKernel;
import com.gardatia.jni.entity.StartKernel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BwKernelTest {

	@Test
	public void eachModuleGivesItsVersionAndAnUnknownOneGivesNull() {
		String[] modules = { "EMV", "VISA", "MASTER", "DISCOVER", "EXPRESS", "MIR", "RUPAY" };
		// Index-matched with modules: each type's version text starts with its module name and a
		// space.
		int[] types = { BwKernel.GET_VERSION_EMV, BwKernel.GET_VERSION_VISA, BwKernel.GET_VERSION_MASTER,
				BwKernel.GET_VERSION_DISCOVER, BwKernel.GET_VERSION_EXPRESS, BwKernel.GET_VERSION_MIR,
				BwKernel.GET_VERSION_RUPAY };
		for (int i = 0; i < types.length; i++) {
			assertTrue(BwKernel.GetKernelVersion(types[i]).startsWith(modules[i] + " "));
		}
		// The type values 0 and 8 give null.
		assertNull(BwKernel.GetKernelVersion(0));
		assertNull(BwKernel.GetKernelVersion(8));
	}

	private static AidKernel aid(String hexText) {
		AidKernel block = new AidKernel();
		block.parser(hexText);
		return block;
	}

	@Test
	public void loadsStopAtTheFirstRejectedEntryAndTheKernelRunsOnWhatWasLoaded() {
		// A single TLV, 9F1A of length 2, is given to every loader, and the sum of all their
		// return codes must be zero.
		byte[] block = { (byte) 0x9F, 0x1A, 0x02, 0x01, 0x56 };
		assertEquals(0, BwKernel.InitialEntryPoint(block.length, block) + BwKernel.InitialTerminalInfo(block.length, block)
				+ BwKernel.InitialKernelConfig(block.length, block) + BwKernel.InitialQvsdcParameter(block.length, block)
				+ BwKernel.InitialQpbocParameter(block.length, block) + BwKernel.InitialAmexParameter(block.length, block)
				+ BwKernel.InitialMastrtParameter(block.length, block) + BwKernel.InitialDiscoverParameter(block.length, block)
				+ BwKernel.InitialMirParameter(block.length, block) + BwKernel.InitialRupayParameter(block.length, block)
				+ BwKernel.InitialExceptionFiles(block.length, block)
				+ BwKernel.InitialIssuerPublicRevocation(block.length, block));
		CapkKernel capk = new CapkKernel();
		capk.parser("9F0605A0000000039F220109");
		assertEquals(0, BwKernel.InitialCapkList(Arrays.asList(capk)));
		// An empty CapkKernel after a valid one makes the whole load return -1.
		assertEquals(-1, BwKernel.InitialCapkList(Arrays.asList(capk, new CapkKernel())));
		// The middle entry has no 9F06 tag, so the load returns -1 there; the Visa AID before it
		// is what the start below selects.
		assertEquals(-1, BwKernel.InitialAidList(Arrays.asList(aid("9F0607A0000000031010"), aid("9F1A020156"),
				aid("9F0607A0000000041010"))));

		TestTerminal terminal = new TestTerminal();
		// Every APDU gets 9000 with no data.
		terminal.card = apdu -> "9000";
		KernelApp.getKernelApp().setKernelHandle(terminal);
		StartKernel start = new StartKernel();
		start.setTransAmt("100");
		byte[] in = start.build();
		// StartKernel runs on the test thread and asks for no power-on; the exchange goes through
		// the chip reader.
		assertEquals(0, BwKernel.StartKernel(in.length, in, new byte[1024]));
		assertEquals(Arrays.asList("random 4", "icc 00A4040007A000000003101000", "mode QvsdcKernel", "report 3"),
				terminal.calls);

		terminal.calls.clear();
		assertEquals(0, BwKernel.CleanKernel(in.length, in, new byte[1024]));
		assertEquals(0, BwKernel.StartKernel(in.length, in, new byte[1024]));
		// After CleanKernel, the same start sends no SELECT and ends with report 52.
		assertEquals(Arrays.asList("random 4", "report 52"), terminal.calls);
	}
}
