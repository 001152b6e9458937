package com.gardatia.jni.entity;

/**
 * The kernel that the native kernel reports through its kernel-mode callback (DF0F 1 to 8).
 */
public enum KernelType {
	NotKernel, QuicsKernel, QvsdcKernel, MastrtKernel, DiscoveKernel, AmexKernel, JCBKernel, MirKernel, RupayKernel
}
