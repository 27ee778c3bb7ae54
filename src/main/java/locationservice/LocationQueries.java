package locationservice;

/**
 * The location service the locations screen is handed; its screens pass none and call no member of it.
 */
public interface LocationQueries {
}
