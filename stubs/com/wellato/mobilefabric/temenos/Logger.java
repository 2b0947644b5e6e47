package com.wellato.mobilefabric.temenos;

import com.wellato.mobilefabric.logger.DiagnosticContext;
import com.wellato.mobilefabric.logger.DynamicLogManager;

import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 * Stand-in for the maker's logging library, which no registry serves; it holds only the members
 * that the metrics code calls. Lines at INFO and above are written, or at the level that
 * DynamicLogManager set for the calling thread. "{}" placeholders are filled from the arguments, a
 * trailing Throwable is logged with its stack trace, the DiagnosticContext stage name leads the
 * line, and each line is handed to SLF4J.
 */
public final class Logger {

	/** Category tag that every call passes first. */
	public static final String T = "T";

	private static final Level DEFAULT_LEVEL = Level.INFO;

	static {
		// This stand-in filters by level itself, so SLF4J must let its lines through.
		System.getProperties().putIfAbsent("org.slf4j.simpleLogger.log.com.wellato", "trace");
	}

	private final org.slf4j.Logger delegate;

	private Logger(Class<?> type) {
		this.delegate = LoggerFactory.getLogger(type);
	}

	public static Logger getLogger(Class<?> type) {
		return new Logger(type);
	}

	public Logger D() {
		return this;
	}

	public Logger I() {
		return this;
	}

	public Logger W() {
		return this;
	}

	public Logger E() {
		return this;
	}

	public boolean isDebugEnabled() {
		return isEnabled(Level.DEBUG);
	}

	public void traceLog(String category, String format, Object... args) {
		log(Level.TRACE, format, args);
	}

	public void debugLog(String category, String format, Object... args) {
		log(Level.DEBUG, format, args);
	}

	public void infoLog(String category, String format, Object... args) {
		log(Level.INFO, format, args);
	}

	public void warnLog(String category, String format, Object... args) {
		log(Level.WARN, format, args);
	}

	public void errorLog(String category, String format, Object... args) {
		log(Level.ERROR, format, args);
	}

	private boolean isEnabled(Level level) {
		Level threadLevel = DynamicLogManager.getThreadLevel();
		return level.toInt() >= (threadLevel != null ? threadLevel : DEFAULT_LEVEL).toInt();
	}

	private void log(Level level, String format, Object... args) {
		if (!isEnabled(level)) {
			return;
		}
		FormattingTuple tuple = MessageFormatter.arrayFormat(format, args);
		String stage = DiagnosticContext.getStageName();
		String line = stage == null ? tuple.getMessage() : "[" + stage + "] " + tuple.getMessage();
		delegate.atLevel(level).setCause(tuple.getThrowable()).log(line);
	}
}
