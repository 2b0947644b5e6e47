package com.wellato.metrics.utils;

import java.util.Iterator;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.CompositeConfiguration;

/**
 * This class is used to get values from properties file and set it into System Properties as key-value pairs.
 */
public final class SystemConfig {

	static void setSystemProperties(final AbstractConfiguration config) {
		final Iterator<String> propertyKeys = config.getKeys();

		while (propertyKeys.hasNext()) {
			String propertyKey = propertyKeys.next();
			// Existing system properties with the same key are overwritten.
			System.setProperty(propertyKey, config.getProperty(propertyKey).toString());
		}
	}

	public static synchronized void init() {
		final CompositeConfiguration prop = ConfigurationProperties.getConfiguration();
		init(prop);
	}

	/**
	 * Configs are applied in argument order, so a later config overrides an earlier one for a
	 * shared key. The result answers as the system properties do: a composite asks its first
	 * config first, so the configs go into it last first.
	 */
	public static synchronized CompositeConfiguration init(AbstractConfiguration... configs) {
		CompositeConfiguration prop = new CompositeConfiguration();
		for (final AbstractConfiguration config : configs) {
			setSystemProperties(config);
		}
		for (int i = configs.length - 1; i >= 0; i--) {
			prop.addConfiguration(configs[i]);
		}
		return prop;
	}

	private SystemConfig() {

	}

}
