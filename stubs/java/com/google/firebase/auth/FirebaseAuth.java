// Stand-in for Firebase Auth: email/password accounts kept in memory for the process, nothing persisted.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Map<String, FirebaseUser> USERS = new HashMap<>();
    private static final Map<String, String> PASSWORDS = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (!USERS.containsKey(email)) {
            source.setException(new Exception("There is no account with this email."));
        } else if (!PASSWORDS.get(email).equals(password)) {
            source.setException(new Exception("The password is wrong."));
        } else {
            currentUser = USERS.get(email);
            source.setResult(new AuthResult(currentUser));
        }
        return source.getTask();
    }

    /**
     * Firebase rejects a password under six characters and completes the task later. Here any
     * password is accepted, the task is already complete, and a taken email fails with a plain
     * Exception.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (USERS.containsKey(email)) {
            source.setException(new Exception("An account with this email already exists."));
        } else {
            USERS.put(email, new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email));
            PASSWORDS.put(email, password);
            currentUser = USERS.get(email);
            source.setResult(new AuthResult(currentUser));
        }
        return source.getTask();
    }
}
