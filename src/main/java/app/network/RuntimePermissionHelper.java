package app.network;

/**
 * The runtime permission check of {@link PermissionHelper}, under the name SalesPersonHomeFragment
 * uses (its own package has another PermissionHelper).
 */
public class RuntimePermissionHelper extends PermissionHelper {
}
