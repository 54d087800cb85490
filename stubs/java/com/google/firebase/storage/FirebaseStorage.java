// Replacement for Firebase Storage: keeps files under the app's files folder (storage/) and hands out file: URLs.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    public StorageReference getReferenceFromUrl(String url) {
        String prefix = root().getAbsolutePath() + "/";
        String path = Uri.parse(url).getPath();
        if (!url.startsWith("file:") || path == null || !path.startsWith(prefix)) {
            throw new IllegalArgumentException("Not a storage URL: " + url);
        }
        return new StorageReference(path.substring(prefix.length()));
    }

    static Context context() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static File root() {
        return new File(context().getFilesDir(), "storage");
    }
}
