package com.zalteno.tna.apps;

/**
 * C2D_MESSAGE must stay equal to the package name followed by ".permission.C2D_MESSAGE". Renaming
 * the package without changing this constant breaks the match with the declared permission.
 */
public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        /**
         * This is a 'convenience' alias.
         * The permission is automatically defined based on the packageName.
         * It is used to protect C2D messages.
         * <p>
         * This allows trusted 'senders' to send messages to this application.
         * <p>
         * To use, put in the application AndroidManifest.xml :
         * <p>  ...
         * <pre>{@code
         * <uses-permission android:name="PACKAGE_NAME.permission.C2D_MESSAGE" />
         *
         * <permission
         *    android:name="PACKAGE_NAME.permission.C2D_MESSAGE"
         *    android:protectionLevel="signature" />
         * }</pre>
         *
         * The application that wants to send messages must have a
         * permission with the exact same "PACKAGE_NAME" prefix.
         */
        public static final String C2D_MESSAGE = "com.zalteno.tna.apps.permission.C2D_MESSAGE";
    }
}
