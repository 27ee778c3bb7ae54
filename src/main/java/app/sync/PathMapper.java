/*
 * Translates slash-separated remote paths into local paths under a root, applying per-entry
 * conflict resolutions. Top-level names follow the FileConflict entry of the same name. Deeper
 * paths reuse the mapped location of their parent directory, which mapPath records for every
 * directory it maps. Directories must therefore be mapped before the files and subdirectories
 * inside them.
 */
package app.sync;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.files.FileConflict;
import app.files.FileNameUtils;

public class PathMapper {

	private final String rootPath;
	private final List remoteEntries;
	private final Map remoteEntriesByName;
	private final Map resolvedPaths = new HashMap();

	public PathMapper(String rootPath, List remoteEntries) {
		this.rootPath = rootPath;
		this.remoteEntries = remoteEntries;

		remoteEntriesByName = new HashMap();
		Iterator remoteEntryIt = remoteEntries.iterator();
		while (remoteEntryIt.hasNext()) {
			// Entries are indexed by name; when a name appears twice, the last entry is kept.
			FileConflict conflict = (FileConflict) remoteEntryIt.next();
			remoteEntriesByName.put(conflict.name, conflict);
		}
	}
	
	public String resolveFile(String path, boolean isFile) {
		return rootPath + File.separator + mapPath(path, isFile);
	}

	public String mapPath(String path, boolean isFile) {
		String[] parts = path.split("/");
		FileConflict remoteEntry;
		String name;
		String destPath, destName;

		name = parts[0];
		remoteEntry = (FileConflict)
			remoteEntriesByName.get(name);

		if (parts.length == 1) {
			destPath = name;
			if (remoteEntry != null &&
					remoteEntry.resolution == FileConflict.ConflictResolution.Rename)
				destPath = remoteEntry.newName;
		} else {
			name = parts[parts.length - 1];
			// Strips the last segment and its slash: for "a/b/c.txt" name is "c.txt" and subPath
			// is "a/b", whose mapping must already be recorded.
			String subPath = path.substring(0, path.length() - name.length() - 1);
			destPath = (String) resolvedPaths.get(subPath);
			destName = name;

			File checkFile = new File(rootPath + File.separator + destPath + File.separator + destName);
			if (checkFile.exists()) {
				// An existing target gets a unique name when it is read-only, differs in kind from
				// the request, or is a file under a top-level entry resolved as MergeAndRename.
				if (!checkFile.canWrite() || isFile != checkFile.isFile() ||
					(isFile && remoteEntry != null && remoteEntry.resolution == FileConflict.ConflictResolution.MergeAndRename))
					destName = FileNameUtils.getUniqueName(name, rootPath + File.separator + destPath, isFile);
			}

			destPath += File.separator + destName;
		}

		if (!isFile)
			resolvedPaths.put(path, destPath);

		return destPath;
	}

}
