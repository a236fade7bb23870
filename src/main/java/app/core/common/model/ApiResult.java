/*
 * Gson fills the private fields by reflection, so they need no setters, and their names must match
 * the reply's keys. user stays null when the reply has no user object.
 */
package app.core.common.model;

/**
 * The server's answer to a retailer upload, read by Gson: {"error":false,"user":{"message":"..."}}.
 */
public class ApiResult {

    private boolean error;
    private User user;

    public boolean isError() {
        return error;
    }

    public User getUser() {
        return user;
    }

    public static class User {

        private String message;

        public String getMessage() {
            return message;
        }
    }
}
