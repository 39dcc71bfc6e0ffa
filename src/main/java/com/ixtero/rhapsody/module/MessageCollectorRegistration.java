/*
 * Minimal collector registration with no toolbar, icons or command handler, so getIcon and
 * getSmallIcon return null and module commands fail.
 */
package com.ixtero.rhapsody.module;

import com.ixtero.rhapsody.module.filter.MessageCollector;

public final class MessageCollectorRegistration extends ComponentRegistration<MessageCollector> {
	public MessageCollectorRegistration(String id, String displayName, Class<? extends MessageCollector> clazz) {
		super(id, displayName, null, clazz, null, null);
	}
}
