// Stand-in for Firebase Realtime Database: the error handed to onCancelled (the in-memory tree never cancels).
package com.google.firebase.database;

public class DatabaseError {
}
