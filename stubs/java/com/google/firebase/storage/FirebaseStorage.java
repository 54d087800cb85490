// Replacement for Firebase Storage: keeps files under the app's files folder (storage/) and serves them over HTTP on
// this machine's loopback, the download URLs it hands out (DownloadManager takes only http(s) URLs).
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    private static int port;

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url);
        if (port == 0 || !"127.0.0.1".equals(uri.getHost()) || uri.getPort() != port || uri.getPath() == null) {
            throw new IllegalArgumentException("Not a storage URL: " + url);
        }
        return new StorageReference(uri.getPath().substring(1));
    }

    static synchronized Uri downloadUrl(String path) {
        if (port == 0) {
            try {
                final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
                port = server.getLocalPort();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (true) {
                            try (Socket socket = server.accept()) {
                                serve(socket);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }, "storage-http");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // Gives a plain http loopback URL rather than a Firebase Storage https URL.
        return Uri.parse("http://127.0.0.1:" + port + "/" + Uri.encode(path, "/"));
    }

    private static void serve(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        String[] request = in.readLine().split(" ");
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
        }
        File file = new File(root(), Uri.decode(request[1].substring(1)));
        OutputStream out = socket.getOutputStream();
        if (!file.isFile()) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
            return;
        }
        out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + file.length() + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        InputStream data = new FileInputStream(file);
        byte[] buffer = new byte[8192];
        for (int n; (n = data.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        data.close();
        out.flush();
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
