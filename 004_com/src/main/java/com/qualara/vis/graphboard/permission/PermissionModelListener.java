/*
 * Callback that PermissionModel runs after each new license provider is set.
 */
package com.qualara.vis.graphboard.permission;

public interface PermissionModelListener {
    void permissionModelChanged();
}
