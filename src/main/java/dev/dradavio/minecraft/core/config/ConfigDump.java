/*
 * Command-line entry point that writes the default JSON of a config document to a file. main first
 * bootstraps the game's shared constants and registries. It then finds the document through a
 * public static CONFIG field on the class named by the first argument, and writes a pretty-printed
 * object holding the document's file name and default JSON to the path in the second argument,
 * creating any missing parent directories. Failures in finding the holder surface as
 * IllegalArgumentException, with the reflective cause attached where there is one.
 */
package dev.dradavio.minecraft.core.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

import net.minecraft.SharedConstants;
import net.minecraft.server.Bootstrap;

public final class ConfigDump {

	private static final Gson GSON = new GsonBuilder()
			.setPrettyPrinting()
			.disableHtmlEscaping()
			.create();

	private ConfigDump() {
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			throw new IllegalArgumentException("Usage: ConfigDump <config_holder_fqn> <output_file>");
		}

		// This runs before the holder class is loaded; Class.forName initialises that class, so
		// its static setup sees a bootstrapped game.
		SharedConstants.tryDetectVersion();
		Bootstrap.bootStrap();

		JsonConfigDocument<?> document = loadConfigDocument(args[0]);
		Path outputPath = Path.of(args[1]);
		Path parent = outputPath.getParent();
		if (parent != null) {
			Files.createDirectories(parent);
		}

		ConfigDumpPayload payload = new ConfigDumpPayload(
				document.fileName(),
				document.defaultValueJson()
		);
		// The record's component names become the JSON keys file_name and default_config_json, and
		// a trailing line separator ends the file.
		Files.writeString(outputPath, GSON.toJson(payload) + System.lineSeparator(), StandardCharsets.UTF_8);
	}

	private static JsonConfigDocument<?> loadConfigDocument(String configHolderClassName) {
		Objects.requireNonNull(configHolderClassName, "configHolderClassName");
		try {
			Class<?> configHolderClass = Class.forName(configHolderClassName);
			// getField looks up public fields only, including inherited ones.
			Field configField = configHolderClass.getField("CONFIG");
			Object configFieldValue = configField.get(null);
			if (!(configFieldValue instanceof JsonConfigDocument<?> document)) {
				throw invalidConfigHolder(
						configHolderClassName,
						"The CONFIG field did not hold a JsonConfigDocument instance.",
						null
				);
			}
			return document;
		} catch (ClassNotFoundException exception) {
			throw invalidConfigHolder(
					configHolderClassName,
					"The class could not be found.",
					exception
			);
		} catch (NoSuchFieldException exception) {
			throw invalidConfigHolder(
					configHolderClassName,
					"The class does not declare a CONFIG field.",
					exception
			);
		} catch (IllegalAccessException exception) {
			throw invalidConfigHolder(
					configHolderClassName,
					"The CONFIG field is not public and readable.",
					exception
			);
		}
	}

	private static IllegalArgumentException invalidConfigHolder(
			String configHolderClassName,
			String detail,
			ReflectiveOperationException cause
	) {
		String message = "ConfigDump could not load '" + configHolderClassName
				+ "'. Expected a public static JsonConfigDocument CONFIG field. "
				+ detail;
		return cause == null ? new IllegalArgumentException(message) : new IllegalArgumentException(message, cause);
	}

	private record ConfigDumpPayload(
			String file_name,
			String default_config_json
	) {
	}
}
