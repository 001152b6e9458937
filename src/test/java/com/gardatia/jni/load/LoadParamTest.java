/*
 * Saves every parameter block and list through the ILoadParam that KernelApp hands out, then reads
 * them back through a new LoadParam on the same folder and deletes the lists. The other tests use
 * a folder with nothing saved, saved files overwritten with junk, and a path that is a file rather
 * than a folder. store() makes the shared folder once and reuses it for KernelApp.
 */
package com.gardatia.jni.load;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gardatia.fun.KernelApp;
import com.gardatia.jni.entity.AidKernel;
import com.gardatia.jni.entity.AidListKernel;
import com.gardatia.jni.entity.AmexParameter;
import com.gardatia.jni.entity.CapkKernel;
import com.gardatia.jni.entity.CapkListKernel;
import com.gardatia.jni.entity.ConfigKernel;
import com.gardatia.jni.entity.DiscoverParameter;
import com.gardatia.jni.entity.ExceptionFileListKernel;
import com.gardatia.jni.entity.MastrtParameter;
import com.gardatia.jni.entity.MirParameter;
import com.gardatia.jni.entity.QuicsParameter;
import com.gardatia.jni.entity.QvsdcParameter;
import com.gardatia.jni.entity.RevocationIPKListKernel;
import com.gardatia.jni.entity.RuPayParameter;
import com.gardatia.jni.entity.TerminalInfoKernel;
import com.gardatia.jni.entity.TlvKernel;
import com.payneteasy.tlv.HexUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoadParamTest {
	/** KernelApp keeps the first folder it is given for the life of the process. */
	private static File folder;

	private static ILoadParam store() throws IOException {
		// Created only once, because a different folder on a later call would be ignored by
		// KernelApp.
		if (folder == null) {
			folder = Files.createTempDirectory("params").toFile();
		}
		return KernelApp.getKernelApp().getLoadParam(folder);
	}

	/**
	 * Parses the hex text into the given block and returns the same object with its own type.
	 */
	private static <T extends TlvKernel> T block(T block, String hexText) {
		block.parser(hexText);
		return block;
	}

	@Test
	public void everyBlockSavedThroughKernelAppIsReadBackFromTheFolder() throws Exception {
		ILoadParam params = store();
		TerminalInfoKernel terminal = block(new TerminalInfoKernel(), "9F1A0201569F3303E0F8C8");
		ConfigKernel config = block(new ConfigKernel(), "DF7001019F350122");
		QuicsParameter quics = block(new QuicsParameter(), "9F6604B6000000");
		QvsdcParameter qvsdc = block(new QvsdcParameter(), "9F660436000000");
		AmexParameter amex = block(new AmexParameter(), "9F6D01C0");
		// These risk fields are set through setters rather than the hex text, and they are checked
		// on their own after the reread.
		amex.getM_RiskParam_Default().setM_ActiveCTLCheck(true);
		amex.getM_RiskParam_Default().setM_ContactlessTransLimit(5000);
		MastrtParameter mastrt = block(new MastrtParameter(), "DF811E0110");
		DiscoverParameter discover = block(new DiscoverParameter(), "9F66044080C000");
		MirParameter mir = block(new MirParameter(), "DF51020643");
		RuPayParameter rupay = block(new RuPayParameter(), "DF3A0100");
		rupay.setM_ActiveCTLCheck(true);
		rupay.setM_ContactlessTransLimit(7000);
		AidListKernel aids = new AidListKernel();
		aids.add(block(new AidKernel(), "9F0607A0000000031010"));
		aids.add(block(new AidKernel(), "9F0607A0000000041010"));
		CapkListKernel capks = new CapkListKernel();
		capks.add(block(new CapkKernel(), "9F0605A0000000039F220109DF0281020A0B"));
		ExceptionFileListKernel exceptions = new ExceptionFileListKernel();
		// Entries are kept as hex text, and build joins them in the order they were added.
		exceptions.add("5A0847617390010100105F340101");
		exceptions.add("5A0854133300896000015F340100");
		RevocationIPKListKernel revoked = new RevocationIPKListKernel();
		revoked.add("A00000000392001234");

		// Each save returns 0 on success, so the sum must be zero.
		assertEquals(0, params.SaveTerminalInfo(terminal) + params.SaveConfigKernel(config) + params.SaveQuicsParam(quics)
				+ params.SaveQvsdcParam(qvsdc) + params.SaveAmexParam(amex) + params.SaveMastrtParam(mastrt)
				+ params.SaveDiscoverParam(discover) + params.SaveMirParam(mir) + params.SaveRuPayParam(rupay)
				+ params.SaveAidLoadParam(aids) + params.SaveCapkLoadParam(capks)
				+ params.SaveExceptionFileLoadParam(exceptions) + params.SaveRevocationIPKLoadParam(revoked));

		// A separate LoadParam on the same folder, so every value it returns has to come from the
		// files.
		ILoadParam reread = new LoadParam(folder);
		assertArrayEquals(terminal.build(), reread.getTerminalInfo().build());
		assertArrayEquals(config.build(), reread.getConfigKernel().build());
		assertArrayEquals(quics.build(), reread.getQuicsParameter().build());
		assertArrayEquals(qvsdc.build(), reread.getQvsdcParameter().build());
		assertArrayEquals(amex.build(), reread.getAmexParameter().build());
		assertTrue(reread.getAmexParameter().getM_RiskParam_Default().isM_ActiveCTLCheck());
		assertEquals(5000, reread.getAmexParameter().getM_RiskParam_Default().getM_ContactlessTransLimit());
		assertArrayEquals(mastrt.build(), reread.getMastrtParameter().build());
		assertArrayEquals(discover.build(), reread.getDiscoverParameter().build());
		assertArrayEquals(mir.build(), reread.getMirParameter().build());
		assertArrayEquals(rupay.build(), reread.getRuPayParameter().build());
		assertTrue(reread.getRuPayParameter().isM_ActiveCTLCheck());
		assertEquals(7000, reread.getRuPayParameter().getM_ContactlessTransLimit());
		assertEquals(2, reread.getAidLoadParam().all().size());
		// The order in which entries were added is kept, so entry 1 is the Mastercard AID.
		assertEquals("9F0607A0000000041010", HexUtil.toHexString(reread.getAidLoadParam().all().get(1).build()));
		assertArrayEquals(capks.all().get(0).build(), reread.getCapkLoadParam().all().get(0).build());
		assertEquals("5A0847617390010100105F3401015A0854133300896000015F340100",
				HexUtil.toHexString(reread.getExceptionFileLoadParam().build()));
		assertEquals("A00000000392001234", HexUtil.toHexString(reread.getRevocationIPKLoadParam().build()));

		// The four deletes empty their lists, as the reread shows, while the terminal info saved
		// in the same folder stays.
		assertEquals(0, params.DeleteAidLoadParam() + params.DeleteCapkLoadParam() + params.DeleteExceptionFileParam()
				+ params.DeleteRevocationIPKLoadParam());
		assertTrue(reread.getAidLoadParam().all().isEmpty());
		assertTrue(reread.getCapkLoadParam().all().isEmpty());
		assertTrue(reread.getExceptionFileLoadParam().all().isEmpty());
		assertTrue(reread.getRevocationIPKLoadParam().all().isEmpty());
		assertArrayEquals(terminal.build(), reread.getTerminalInfo().build());
	}

	@Test
	public void nothingSavedGivesEmptyBlocksWithAmexDefaultsOff() throws Exception {
		// In a fresh folder, blocks build to no bytes, both CTL checks are off, the AID list is
		// empty, and deleting it still returns 0.
		ILoadParam params = new LoadParam(Files.createTempDirectory("empty").toFile());
		assertEquals(0, params.getQvsdcParameter().build().length);
		assertFalse(params.getAmexParameter().getM_RiskParam_Default().isM_ActiveCTLCheck());
		assertFalse(params.getRuPayParameter().isM_ActiveCTLCheck());
		assertTrue(params.getAidLoadParam().all().isEmpty());
		assertEquals(0, params.DeleteAidLoadParam());
	}

	@Test
	public void unreadableFilesGiveNullAndAnUnwritableFolderGivesMinusOne() throws Exception {
		File dir = Files.createTempDirectory("broken").toFile();
		ILoadParam params = new LoadParam(dir);
		params.SaveAmexParam(new AmexParameter());
		params.SaveAidLoadParam(new AidListKernel());
		// Every file the two saves wrote is replaced by three bytes, after which both getters
		// return null instead of a block.
		for (File file : dir.listFiles()) {
			Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		}
		assertNull(params.getAmexParameter());
		assertNull(params.getAidLoadParam());

		// Using a regular file as the folder makes a save return -1.
		File notAFolder = new File(dir, "file");
		Files.write(notAFolder.toPath(), new byte[0]);
		assertEquals(-1, new LoadParam(notAFolder).SaveQvsdcParam(new QvsdcParameter()));
	}
}
