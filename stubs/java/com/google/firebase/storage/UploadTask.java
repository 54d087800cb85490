// Replacement for Firebase Storage's upload: copies the Uri's bytes into the storage file, then calls the listeners on the main thread.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class UploadTask {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> listeners = new ArrayList<>();
    private TaskSnapshot snapshot;
    private Exception error;
    private boolean delivered;

    UploadTask(File target, Uri downloadUrl, Uri uri) {
        // The whole copy runs here, on the calling thread, before the constructor returns, whereas
        // Firebase uploads in the background.
        try {
            InputStream in = FirebaseStorage.context().getContentResolver().openInputStream(uri);
            target.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            long total = 0;
            for (int n; (n = in.read(buffer)) != -1; total += n) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            snapshot = new TaskSnapshot(downloadUrl, total);
        } catch (Exception e) {
            // Failure listeners get this raw exception, not the StorageException Firebase would
            // pass.
            error = e;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Progress listeners are called once, with the final snapshot, and only after a
                // successful copy, whereas Firebase reports progress repeatedly during an upload.
                delivered = true;
                for (Object listener : listeners) {
                    if (listener instanceof OnProgressListener) {
                        call(listener);
                    }
                }
                for (Object listener : listeners) {
                    if (!(listener instanceof OnProgressListener)) {
                        call(listener);
                    }
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void call(Object listener) {
        if (listener instanceof OnProgressListener && snapshot != null) {
            ((OnProgressListener<TaskSnapshot>) listener).onProgress(snapshot);
        } else if (listener instanceof OnSuccessListener && snapshot != null) {
            ((OnSuccessListener<TaskSnapshot>) listener).onSuccess(snapshot);
        } else if (listener instanceof OnFailureListener && error != null) {
            ((OnFailureListener) listener).onFailure(error);
        }
    }

    private UploadTask add(final Object listener) {
        if (delivered) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    call(listener);
                }
            });
        } else {
            listeners.add(listener);
        }
        return this;
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        return add(listener);
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        return add(listener);
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        return add(listener);
    }

    public class TaskSnapshot {

        private final Uri downloadUrl;
        private final long bytes;

        TaskSnapshot(Uri downloadUrl, long bytes) {
            this.downloadUrl = downloadUrl;
            this.bytes = bytes;
        }

        public Uri getDownloadUrl() {
            return downloadUrl;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }
    }
}
