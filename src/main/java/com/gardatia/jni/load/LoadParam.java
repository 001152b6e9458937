/*
 * Keeps each kernel parameter block between runs as one Java-serialized file in the cache folder
 * given to the constructor. Every Save method overwrites its own file and returns 0 or -1. Every
 * get method returns the stored block, a new empty block when no file exists yet, or null when the
 * file cannot be read back as that class, so callers must check for null. Only the four list
 * blocks (AID, CAPK, exception file and revocation list) have a Delete method, and deleting a file
 * that is already gone counts as success.
 */
package com.gardatia.jni.load;

import android.util.Log;

import com.gardatia.jni.entity.AidListKernel;
import com.gardatia.jni.entity.AmexParameter;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 内核参数加载实现类: each block is kept in a file of its own under the cache folder, written with
 * Java serialization.
 */
public class LoadParam implements ILoadParam {
	/**
	 * Log tag for the save and read failures below.
	 */
	private static final String TAG = "LoadParam";

	/**
	 * Each block has its own file. Renaming a file here would leave earlier saves unread, so
	 * read() would then return the empty block.
	 */
	private static final String FILE_QVSDC = "qvsdc.param";
	private static final String FILE_QUICS = "quics.param";
	private static final String FILE_AMEX = "amex.param";
	private static final String FILE_MASTRT = "mastrt.param";
	private static final String FILE_DISCOVER = "discover.param";
	private static final String FILE_MIR = "mir.param";
	private static final String FILE_RUPAY = "rupay.param";
	private static final String FILE_AID = "aid.list";
	private static final String FILE_CAPK = "capk.list";
	private static final String FILE_EXCEPTION = "exception.list";
	private static final String FILE_REVOCATION_IPK = "revocation_ipk.list";
	private static final String FILE_CONFIG = "config.param";
	private static final String FILE_TERMINAL_INFO = "terminal_info.param";

	private final File mFileCacheDir;

	public LoadParam(File FileCacheDir) {
		mFileCacheDir = FileCacheDir;
	}

	/**
	 * @return 0 once the block is written, -1 when it can't be
	 */
	private int save(String name, Serializable param) {
		// The result of mkdirs is not checked; if the folder cannot be made, the FileOutputStream
		// below throws and save returns -1.
		mFileCacheDir.mkdirs();
		// Replaces any earlier file of the same name. An exception thrown when the stream closes
		// is also caught below, so it gives -1 as well.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(mFileCacheDir, name)))) {
			out.writeObject(param);
			return 0;
		} catch (Exception e) {
			Log.e(TAG, "save " + name, e);
			return -1;
		}
	}

	/**
	 * @return the saved block; empty where nothing was saved yet; null where the file can't be
	 *         read as that block
	 */
	@SuppressWarnings("unchecked")
	private <T> T read(String name, T empty) {
		File file = new File(mFileCacheDir, name);
		// A missing file is not an error: the caller receives the fresh block it passed in.
		if (!file.exists()) {
			return empty;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			// Class.cast accepts the stored class or a subclass of it; a file holding any other
			// class throws ClassCastException, which ends in the null below.
			return (T) empty.getClass().cast(in.readObject());
		} catch (Exception e) {
			Log.e(TAG, "read " + name, e);
			// A corrupt file, an unreadable file or a file with the wrong class all come back as
			// null, not as the empty block.
			return null;
		}
	}

	/**
	 * @return 0 when no file is left, -1 when it can't be deleted
	 */
	private int delete(String name) {
		File file = new File(mFileCacheDir, name);
		// Short-circuits, so a file that does not exist is never passed to delete and still gives
		// 0.
		return !file.exists() || file.delete() ? 0 : -1;
	}

	@Override
	public int SaveQvsdcParam(QvsdcParameter param) {
		return save(FILE_QVSDC, param);
	}

	@Override
	public QvsdcParameter getQvsdcParameter() {
		// Each call passes a new empty block, so callers never share the object that is returned
		// for a missing file.
		return read(FILE_QVSDC, new QvsdcParameter());
	}

	@Override
	public int SaveQuicsParam(QuicsParameter param) {
		return save(FILE_QUICS, param);
	}

	@Override
	public QuicsParameter getQuicsParameter() {
		return read(FILE_QUICS, new QuicsParameter());
	}

	@Override
	public int SaveAmexParam(AmexParameter param) {
		return save(FILE_AMEX, param);
	}

	@Override
	public AmexParameter getAmexParameter() {
		return read(FILE_AMEX, new AmexParameter());
	}

	@Override
	public int SaveMastrtParam(MastrtParameter param) {
		return save(FILE_MASTRT, param);
	}

	@Override
	public MastrtParameter getMastrtParameter() {
		return read(FILE_MASTRT, new MastrtParameter());
	}

	@Override
	public int SaveDiscoverParam(DiscoverParameter param) {
		return save(FILE_DISCOVER, param);
	}

	@Override
	public DiscoverParameter getDiscoverParameter() {
		return read(FILE_DISCOVER, new DiscoverParameter());
	}

	@Override
	public int SaveMirParam(MirParameter param) {
		return save(FILE_MIR, param);
	}

	@Override
	public MirParameter getMirParameter() {
		return read(FILE_MIR, new MirParameter());
	}

	@Override
	public int SaveRuPayParam(RuPayParameter param) {
		return save(FILE_RUPAY, param);
	}

	@Override
	public RuPayParameter getRuPayParameter() {
		return read(FILE_RUPAY, new RuPayParameter());
	}

	/**
	 * Each of the four list blocks has a get, a delete and a save method, all using the same file
	 * name.
	 */
	@Override
	public AidListKernel getAidLoadParam() {
		return read(FILE_AID, new AidListKernel());
	}

	@Override
	public int DeleteAidLoadParam() {
		return delete(FILE_AID);
	}

	@Override
	public int SaveAidLoadParam(AidListKernel param) {
		return save(FILE_AID, param);
	}

	@Override
	public CapkListKernel getCapkLoadParam() {
		return read(FILE_CAPK, new CapkListKernel());
	}

	@Override
	public int DeleteCapkLoadParam() {
		return delete(FILE_CAPK);
	}

	@Override
	public int SaveCapkLoadParam(CapkListKernel param) {
		return save(FILE_CAPK, param);
	}

	@Override
	public ExceptionFileListKernel getExceptionFileLoadParam() {
		return read(FILE_EXCEPTION, new ExceptionFileListKernel());
	}

	@Override
	public int DeleteExceptionFileParam() {
		return delete(FILE_EXCEPTION);
	}

	@Override
	public int SaveExceptionFileLoadParam(ExceptionFileListKernel param) {
		return save(FILE_EXCEPTION, param);
	}

	@Override
	public RevocationIPKListKernel getRevocationIPKLoadParam() {
		return read(FILE_REVOCATION_IPK, new RevocationIPKListKernel());
	}

	@Override
	public int DeleteRevocationIPKLoadParam() {
		return delete(FILE_REVOCATION_IPK);
	}

	@Override
	public int SaveRevocationIPKLoadParam(RevocationIPKListKernel param) {
		return save(FILE_REVOCATION_IPK, param);
	}

	@Override
	public int SaveConfigKernel(ConfigKernel param) {
		return save(FILE_CONFIG, param);
	}

	@Override
	public ConfigKernel getConfigKernel() {
		return read(FILE_CONFIG, new ConfigKernel());
	}

	@Override
	public int SaveTerminalInfo(TerminalInfoKernel param) {
		return save(FILE_TERMINAL_INFO, param);
	}

	@Override
	public TerminalInfoKernel getTerminalInfo() {
		return read(FILE_TERMINAL_INFO, new TerminalInfoKernel());
	}
}
