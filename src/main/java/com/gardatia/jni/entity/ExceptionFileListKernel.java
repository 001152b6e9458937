/*
 * Exception file entries as hex text, packed end to end by HexListKernel.build.
 */
package com.gardatia.jni.entity;

/**
 * 异常文件列表
 */
public class ExceptionFileListKernel extends HexListKernel {

	private static final long serialVersionUID = 1L;
}
