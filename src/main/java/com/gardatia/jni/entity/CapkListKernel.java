/*
 * CAPK blocks for the kernel, kept in the order they were added.
 */
package com.gardatia.jni.entity;

/**
 * CAPK参数列表
 */
public class CapkListKernel extends ListKernel<CapkKernel> {

	private static final long serialVersionUID = 1L;
}
