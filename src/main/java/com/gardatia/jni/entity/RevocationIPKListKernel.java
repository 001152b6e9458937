/*
 * Revocation list entries as hex text, joined into one byte string by build().
 */
package com.gardatia.jni.entity;

/**
 * 发行者公钥吊销列表
 */
public class RevocationIPKListKernel extends HexListKernel {

	private static final long serialVersionUID = 1L;
}
