// Stand-in for Firebase Realtime Database: listener for the whole data at a location or query.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
