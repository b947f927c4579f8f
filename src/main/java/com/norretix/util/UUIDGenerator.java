package com.norretix.util;

import java.util.UUID;

/**
 * Makes unique ids for commands, messages and threads: a random UUID in its text form.
 */
public class UUIDGenerator {

	public String getUUID() {
		return UUID.randomUUID().toString();
	}
}
