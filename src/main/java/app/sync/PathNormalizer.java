/*
 * Removes every ".." segment from a slash path while keeping empty segments, so "a/../b/" becomes
 * "a/b/".
 */
package app.sync;

abstract class PathNormalizer {

	public static String normalize(String path) {
		String[] parts = path.split("/", -1);
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].equals(".."))
				continue;
			if (!first)
				result.append('/');
			result.append(parts[i]);
			first = false;
		}
		
		return result.toString();
	}

}
