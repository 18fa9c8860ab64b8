package com.qihoo.downloadservice;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the ids of the downloads that the UI started, in the order started.
 */
public class DownloadTaskEngine {
	private final Set<String> taskIds = Collections.synchronizedSet(new LinkedHashSet<String>());

	public void addTask(String id) {
		taskIds.add(id);
	}
}
