/*
 * Builds the opinions home from three independent parts. A one-off read of the user's Interests
 * decides which category tabs join the fixed All and Categories tabs. A child listener on the
 * user's Notifications fills the list that notIcon toggles, and setBottomBar wires the navigation
 * icons. The screen also asks for location permission when neither fine nor coarse is granted. The
 * static setTabs and setBottomBar are shared with other feed screens and expect the calling
 * activity's layout to hold viewPager, tabLayout and the five icon ids.
 */
package com.briravel.briravel;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Opinions home: tabs of All, the categories named in Users/<uid>/Interests and FragmentCategory,
 * the notifications list and the bottom bar.
 */
public class TestActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds between an icon tap and the start of its screen.
     */
    private static final int WELCOME_TIME = 100;
    private static final int LOCATION_PERMISSION_CODE = 1;
    /**
     * Seven titles, index-aligned with the fragment lists that Poll, PopularOpinions and
     * RegionalOpinions pass to setTabs.
     */
    static final List<String> CATEGORY_TABS = Arrays.asList("All", "Politics", "Sports", "Entertainment", "Tech", "Economy", "Other");
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabaseUsers;

    RecyclerView notView;
    NotificationsAdapter notificationsAdapter;
    List<NotificationsItems> notificationsItemsList = new ArrayList<>();

    /**
     * fragments and titles grow together through addTab, so index i of one always matches index i
     * of the other, as setTabs requires.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // Posting (TossOpinion) and polls (GeneratePoll) need a location permission but only check it: the home asks.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_CODE);
        }

        mAuth = FirebaseAuth.getInstance();
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        mDatabaseUsers.keepSynced(true);

        // FragmentCategory rewrites Interests and restarts this screen, which rebuilds the tabs.
        mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Interests").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                addTab(new FragmentAll(), "All");
                if (dataSnapshot.hasChild("I1")) addTab(new FragmentPolitics(), "Politics");
                if (dataSnapshot.hasChild("I2")) addTab(new FragmentSports(), "Sports");
                if (dataSnapshot.hasChild("I3")) addTab(new FragmentEntertainment(), "Entertainment");
                if (dataSnapshot.hasChild("I4")) addTab(new FragmentTech(), "Tech");
                if (dataSnapshot.hasChild("I5")) addTab(new FragmentEconomy(), "Economy");
                if (dataSnapshot.hasChild("I6")) addTab(new FragmentOther(), "Other");
                addTab(new FragmentCategory(), "Categories");

                // setTabs runs inside the callback because the tab set is unknown until the read
                // returns; until then the pager has no adapter.
                setTabs(TestActivity.this, fragments, titles);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        //notifications
        notView = (RecyclerView) findViewById(R.id.notView);
        notView.setLayoutManager(new LinearLayoutManager(this));
        notificationsAdapter = new NotificationsAdapter(this, notificationsItemsList);
        notView.setAdapter(notificationsAdapter);

        mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Notifications").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // A row is bound for the signed-in user only, and this screen can stay open under
                // the sign-in screen.
                if (mAuth.getCurrentUser() == null) return;
                // Each child's key, plus its feedid and message values passed as raw objects,
                // becomes one row. Rows are appended in the order the database delivers them.
                notificationsItemsList.add(new NotificationsItems(getApplicationContext(), dataSnapshot.getKey(),
                        dataSnapshot.child("feedid").getValue(), dataSnapshot.child("message").getValue()));
                notificationsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        Button notIcon = (Button) findViewById(R.id.notIcon);
        notIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between VISIBLE and GONE; any other state, such as INVISIBLE, becomes
                // VISIBLE.
                notView.setVisibility(notView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        setBottomBar(this);
    }

    private void addTab(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    /** Tabs of the given fragments; Poll, PopularOpinions and RegionalOpinions host theirs with it too. */
    static void setTabs(AppCompatActivity activity, final List<Fragment> fragments, final List<String> titles) {
        // The adapter reads the passed lists by reference on each call, so titles must be at least
        // as long as fragments.
        ViewPager viewPager = (ViewPager) activity.findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Hands out the prebuilt instance. FragmentPagerAdapter calls getItem only when
                // its fragment manager has no fragment for that position yet.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        ((TabLayout) activity.findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
    }

    /**
     * The bottom bar UserProfile also has; PopularOpinions and RegionalOpinions use it too. Each
     * icon opens its screen after WELCOME_TIME with CLEAR_TOP.
     */
    static void setBottomBar(final AppCompatActivity activity) {
        // icons and targets are parallel arrays, so both must keep the same length and order. The
        // same index pairs an icon id with its screen; for example, index 4 ties regIcon to
        // UserProfile.
        int[] icons = {R.id.feedIcon, R.id.popIcon, R.id.serIcon, R.id.pollIcon, R.id.regIcon};
        final Class<?>[] targets = {TestActivity.class, PopularOpinions.class, Search.class, RegionalOpinions.class, UserProfile.class};
        for (int i = 0; i < icons.length; i++) {
            // Copied to a final local so each listener captures its own target rather than the
            // loop index.
            final Class<?> target = targets[i];
            activity.findViewById(icons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new Handler is bound to the main looper, and the intent starts
                    // WELCOME_TIME ms later without finishing this screen. Tapping the icon of the
                    // screen already shown, such as feedIcon on TestActivity, closes and recreates
                    // that screen, since CLEAR_TOP without SINGLE_TOP restarts the existing
                    // instance.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(activity, target);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    }, WELCOME_TIME);
                }
            });
        }
    }
}
