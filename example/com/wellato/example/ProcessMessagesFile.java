package com.wellato.example;

import com.wellato.metrics.MessageProcessing;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.dbcp2.BasicDataSource;

/**
 * The library's caller in short: hands every line of a file (one JSON message a line) to
 * MessageProcessing in one batch and prints the batch id.
 *
 * Arguments: JDBC URL, user, password, database type, message file.
 */
public final class ProcessMessagesFile {

	private ProcessMessagesFile() {
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 5) {
			System.err.println("usage: ProcessMessagesFile <jdbc-url> <user> <password> <db-type> <message-file>");
			System.exit(2);
		}
		List<String> messages = Files.readAllLines(Paths.get(args[4])).stream()
				.filter(line -> !line.isBlank()).collect(Collectors.toList());
		try (BasicDataSource dataSource = new BasicDataSource()) {
			dataSource.setUrl(args[0]);
			dataSource.setUsername(args[1]);
			dataSource.setPassword(args[2]);
			MessageProcessing processing = new MessageProcessing(dataSource, args[3]);
			System.out.println(processing.processMessages(messages));
		}
	}
}
