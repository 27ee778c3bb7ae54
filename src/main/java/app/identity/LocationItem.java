package app.identity;

/**
 * One row of the locations list.
 */
public interface LocationItem {
}
