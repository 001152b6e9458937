/*
 * Runs one transaction on the worker thread with a card that answers 6984 to every APDU. A second
 * thread calls kernel.clear while the kernel waits to power on again. The test then checks that
 * the retry never happened and that quit ends the worker thread. The test thread and the clearing
 * thread both read the terminal's calls list.
 */
package com.gardatia.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gardatia.jni.KernelDispatcher;
import com.gardatia.jni.entity.AidKernel;
import com.gardatia.jni.entity.AidListKernel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class KernelWorkerTest {

	@Test
	public void workerRunsATransactionClearEndsItsRetriesAndQuitStopsTheThread() throws Exception {
		KernelApp kernel = KernelApp.getKernelApp();
		AidListKernel aids = new AidListKernel();
		aids.add(new AidKernel());
		aids.all().get(0).parser("9F0607A0000000031010");
		kernel.getLoadParam(Files.createTempDirectory("worker").toFile()).SaveAidLoadParam(aids);
		TestTerminal terminal = new TestTerminal();
		// Two states are queued so that a second power-on would still find a card; the later count
		// of one power-on shows that clear prevented it.
		terminal.cardStates.addAll(Arrays.asList(82, 82));
		// 6984 makes the kernel return 0x5D; KernelStart would power on again after 1.5 s.
		terminal.card = apdu -> "6984";
		Thread clearing = new Thread(() -> {
			try {
				// Waits until the Visa SELECT has gone out, then 500 ms more, which is within the
				// delay before the retry.
				while (!terminal.calls.contains("picc 00A4040007A000000003101000")) {
					Thread.sleep(10);
				}
				Thread.sleep(500);
				kernel.clear();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		clearing.start();
		terminal.run("1500", false);
		clearing.join();

		// cmd_PowerOn saw isTransactionProgress as true, so the flag is set while the handle is
		// being called.
		assertTrue(terminal.progressSeen);
		assertFalse(kernel.isTransactionProgress());
		assertEquals(1, terminal.calls.stream().filter(call -> call.startsWith("powerOn")).count());

		// The worker is the live thread that is a KernelDispatcher; get throws if none is running.
		Thread worker = Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof KernelDispatcher)
				.findFirst().get();
		kernel.quit();
		worker.join(5000);
		assertFalse(worker.isAlive());
	}
}
