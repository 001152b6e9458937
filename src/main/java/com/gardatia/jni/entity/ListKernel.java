package com.gardatia.jni.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of entries that the kernel is loaded with, in the order they were added.
 */
public class ListKernel<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ArrayList<T> m_List = new ArrayList<T>();

	public List<T> all() {
		return m_List;
	}

	public void add(T entry) {
		m_List.add(entry);
	}
}
