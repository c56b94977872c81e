/*
 * Callers depend only on these two calls, and either of them may throw IOException.
 */
package com.velneria.datastorage;

import java.io.IOException;

/**
 * Key/value storage of bytes.
 */
public interface IStorage {
	/** @return the bytes stored under key, or null if there are none */
	public byte[] read(String key) throws IOException;

	public void write(String key, byte[] data) throws IOException;
}
