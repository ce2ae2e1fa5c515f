/* Stand-in for the Bukkit API (not the real Bukkit): only what ProtectBlock calls. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Settings read by dotted paths that walk nested maps. */
public class FileConfiguration {
	protected Map<?, ?> root = new LinkedHashMap<String, Object>();

	private Object get(String path) {
		Object value = root;
		for (String key : path.split("\\."))
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		return value;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public List<String> getStringList(String path) {
		Object value = get(path);
		List<String> list = new ArrayList<String>();
		// Every list item becomes text through String.valueOf here, unlike Bukkit, which keeps
		// only strings, numbers, booleans and characters.
		if (value instanceof List)
			for (Object item : (List<?>) value)
				list.add(String.valueOf(item));
		return list;
	}

	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		// Missing parent folders are not created here, unlike Bukkit's save, which creates them
		// first.
		try (Writer writer = new FileWriter(file)) {
			new Yaml(options).dump(root, writer);
		}
	}
}
