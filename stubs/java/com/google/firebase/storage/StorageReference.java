// Replacement for Firebase Storage's reference: a path below the storage folder of FirebaseStorage.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String name) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("A child name cannot be null or empty");
        }
        return new StorageReference(path.isEmpty() ? name : path + "/" + name);
    }

    File file() {
        return new File(FirebaseStorage.root(), path);
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(file(), FirebaseStorage.downloadUrl(path), uri);
    }

    /**
     * A missing file fails these tasks with a plain Exception here, whereas Firebase fails them
     * with a StorageException.
     */
    public Task<StorageMetadata> getMetadata() {
        TaskCompletionSource<StorageMetadata> source = new TaskCompletionSource<>();
        File f = file();
        if (f.isFile()) {
            source.setResult(new StorageMetadata(f.length()));
        } else {
            source.setException(new Exception("No file at " + path));
        }
        return source.getTask();
    }

    public Task<Void> delete() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (file().isFile() && file().delete()) {
            source.setResult(null);
        } else {
            source.setException(new Exception("No file at " + path));
        }
        return source.getTask();
    }
}
