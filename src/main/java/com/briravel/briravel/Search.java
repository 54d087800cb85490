/*
 * Geocodes the typed place on each button press. A failed or empty lookup only shows a toast.
 * Otherwise the first address's latitude and longitude are written, and RegionalOpinions starts
 * once the longitude write succeeds.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.IOException;
import java.util.List;

/**
 * The user names a place; its coordinates go to Users/<uid>/Search/serLat and serLon, which the
 * regional feeds measure from, and RegionalOpinions opens.
 */
public class Search extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private DatabaseReference mDatabaseUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        mAuth = FirebaseAuth.getInstance();
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");

        final EditText searchPlace = (EditText) findViewById(R.id.searchPlace);
        Button searchButton = (Button) findViewById(R.id.searchButton);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String place = searchPlace.getText().toString().trim();
                List<Address> addresses;
                try {
                    // Geocoder runs synchronously inside the click handler; the limit of 1 keeps
                    // only the best match.
                    addresses = new Geocoder(Search.this).getFromLocationName(place, 1);
                } catch (IOException e) {
                    // An I/O failure, such as no network for the geocoding service, takes the same
                    // not-found path as an empty result.
                    addresses = null;
                }
                if (addresses == null || addresses.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Place not found!", Toast.LENGTH_SHORT).show();
                    return;
                }
                DatabaseReference search = mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Search");
                search.child("serLat").setValue(addresses.get(0).getLatitude());
                // Only this second write gates navigation; if it does not succeed, onSuccess never
                // runs and the user stays on this screen.
                search.child("serLon").setValue(addresses.get(0).getLongitude()).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Intent regIntent = new Intent(Search.this, RegionalOpinions.class);
                        // With CLEAR_TOP, an existing RegionalOpinions lower in the task is closed
                        // and recreated, with the screens above it removed, so its tabs are built
                        // afresh for the new place; finish removes Search.
                        regIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(regIntent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                    }
                });
            }
        });
    }
}
