/*
 * Receives the outcome of PermissionsControl.requestPermission, along with the requested or
 * answered permissions array.
 */
package com.zalrilin.qile.permission;

public interface PermissionListener {
	void permissionGranted(String[] permissions);

	void permissionDenied(String[] permissions);
}
