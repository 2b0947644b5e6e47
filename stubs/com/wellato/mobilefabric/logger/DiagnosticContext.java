package com.wellato.mobilefabric.logger;

/**
 * Stand-in for the maker's diagnostic context: the stage name of the calling thread, which the
 * stand-in Logger puts at the start of each line.
 */
public final class DiagnosticContext {

	private static final ThreadLocal<String> STAGE_NAME = new ThreadLocal<>();

	private DiagnosticContext() {
	}

	public static void setStageName(String stageName) {
		STAGE_NAME.set(stageName);
	}

	public static void removeStageName() {
		STAGE_NAME.remove();
	}

	public static String getStageName() {
		return STAGE_NAME.get();
	}
}
