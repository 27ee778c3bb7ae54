/*
 * Plain row holder for the users table, with id, uid and name.
 */
package app.user;

public class User {
    public long id;
    public long uid;
    public String name;
}
