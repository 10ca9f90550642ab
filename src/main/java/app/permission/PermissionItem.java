/*
 * Holds one permission name with its label, description and required flag, all fixed at
 * construction; only state can change afterwards.
 */
package app.permission;

/**
 * 每个需要请求的权限有一个状态
 */
public final class PermissionItem {

    public final String permission;

    public final String label;

    public final boolean required;

    public final String description;

    public int state;

    public PermissionItem(String permission, String label, String description, boolean required) {
        this.permission = permission;
        this.label = label;
        this.required = required;
        this.description = description;
    }

}
