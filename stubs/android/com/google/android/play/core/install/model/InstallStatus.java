/*
 * Stand-in for Play Core's InstallStatus constants (not served here).
 */
package com.google.android.play.core.install.model;

public final class InstallStatus {
    public static final int DOWNLOADED = 11;
}
