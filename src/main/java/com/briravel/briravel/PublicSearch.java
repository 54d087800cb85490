/*
 * Searches public items under Current Affairs by case-insensitive substring match, in one of three
 * modes chosen by the "class" extra: feed items under P Feed matched on head, tests under P Test
 * matched on name, and questions under P Mains matched on ques. Each search detaches the previous
 * listener, clears both lists, registers a ChildEventListener on children whose public field
 * equals "yes", and sets a fresh adapter over the list it fills. Callbacks add matching children
 * as they arrive and replace or drop existing entries when a child changes. Tests and questions
 * share currentItemsMainsList and replaceMainsItem, and all listeners are detached in onDestroy.
 */
package com.briravel.briravel;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PublicSearch extends AppCompatActivity{

    RecyclerView testPagerPublic;
    private DatabaseReference mDatabaseCurrent;
    /**
     * Filled by the test and mains searches alike; only one of them runs at a time because every
     * search clears this list first.
     */
    private List<CurrentItemsMains> currentItemsMainsList = new ArrayList<>();
    private List<CurrentItems> currentItemsList = new ArrayList<>();
    /**
     * Every search registers its query and listener through this object, and removeAll detaches
     * them before the next search and in onDestroy.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();
    PublicInTestStackAdapter publicInTestStackAdapter;
    PublicCurrentMainsStackAdapter publicCurrentMainsStackAdapter;
    PublicCurrentStackAdapter publicCurrentStackAdapter;

    /**
     * Selects the search mode; any value other than "feed", "test" or "mains" leaves the switch
     * below without running a search.
     */
    private String classI;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_search);
        final EditText serText = findViewById(R.id.serText);
        ImageButton serButton = findViewById(R.id.serButton);

        mDatabaseCurrent = FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        mDatabaseCurrent.keepSynced(true);

        testPagerPublic = findViewById(R.id.testPagerPublic);
        testPagerPublic.setHasFixedSize(true);


        ImageButton back = findViewById(R.id.backArrow);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            classI = (String) extras.get("class");
            //yu have received some messgae from Intent

        }

        serText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This is a bit test, not an equality check: DONE is 6 (binary 110), so e.g.
                // IME_ACTION_SEARCH (3, binary 011) also passes, since 3 & 6 = 2. Unlike the
                // button, this path does not reject an empty query, and since every string
                // contains the empty string, all public items are then listed.
                if ((actionId & EditorInfo.IME_ACTION_DONE) != 0) {



                    // The previous query's listener is removed and both lists are cleared first so
                    // results from the previous query do not pile up with the new ones.
                    listeners.removeAll();
                    currentItemsMainsList.clear();
                    currentItemsList.clear();
                    // Drops the views still attached to the list before the new adapter is set.
                    testPagerPublic.removeAllViews();

                    // Lowercased to match the lowercased field below, so "POLITY" and "polity"
                    // both find a name such as "Indian Polity".
                    String query = serText.getText().toString().toLowerCase();

                    switch (classI) {
                        case "feed":
                            searchFeed(query);
                            break;
                        case "test":
                            searchTests(query);
                            break;
                        case "mains":
                            searchMains(query);
                            break;
                    }


                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Closes the on-screen keyboard once the search has started.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });



        serButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String query = serText.getText().toString().toLowerCase();


                // The button path refuses an empty query and shows a notice instead.
                if (!TextUtils.isEmpty(query)) {
                    listeners.removeAll();
                    currentItemsMainsList.clear();
                    currentItemsList.clear();
                    testPagerPublic.removeAllViews();

                    switch (classI) {
                        case "feed":
                            searchFeed(query);
                            break;
                        case "test":
                            searchTests(query);
                            break;
                        case "mains":
                            searchMains(query);
                            break;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Write something first!", Toast.LENGTH_SHORT).show();
                }

            }
        });







    }



    private void searchTests(final String itemNam) {

        // onChildAdded fires once for each existing child whose public field is "yes" and again
        // for each one added later.
        listeners.add(mDatabaseCurrent.child("P Test").orderByChild("public").equalTo("yes"), new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {


                // The child's fields arrive as a Map keyed by field name.
                Map item = (Map) dataSnapshot.getValue();

                String feedKey = dataSnapshot.getKey();

              // Only children whose lowercased name contains the query enter the list; others are
              // skipped but still trigger the refresh below.
              if (item.get("name").toString().toLowerCase().contains(itemNam))
              {
                  currentItemsMainsList.add(new CurrentItemsMains(getApplicationContext(),feedKey,
                          item.get("name"), item.get("category"), item.get("date"), (String) item.get("institute"),
                          "PublicTest",null));

              }





                // The adapter field is assigned at the end of this method, after the listener is
                // registered, so this line depends on callbacks arriving after searchTests
                // returns.
                publicInTestStackAdapter.notifyDataSetChanged();
            }




            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // Only entries already in the list are replaced or dropped; a child that starts
                // matching after a change is not added.
                replaceMainsItem(dataSnapshot, "name", "PublicTest", itemNam);
                publicInTestStackAdapter.notifyDataSetChanged();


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



        // Each search installs a new layout manager and a new adapter over its list.
        testPagerPublic.setLayoutManager(new LinearLayoutManager(this));
        publicInTestStackAdapter = new PublicInTestStackAdapter(this, currentItemsMainsList);
        testPagerPublic.setAdapter(publicInTestStackAdapter);



    }

    private void searchFeed(final String itemNam) {

        // Same flow as searchTests, over P Feed, matching on the head field.
        listeners.add(mDatabaseCurrent.child("P Feed").orderByChild("public").equalTo("yes"), new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {


                Map item = (Map) dataSnapshot.getValue();

                String feedKey = dataSnapshot.getKey();

                if (item.get("head").toString().toLowerCase().contains(itemNam))
                {
                    // Built from the whole child, including its image, public flag and body, so
                    // the feed card shows the same data as the record.
                    currentItemsList.add(new CurrentItems(getApplicationContext(),feedKey,
                            item.get("image"), item.get("head"), item.get("public"), item.get("category"),
                            item.get("date"), (String) item.get("institute"),null,item.get("body")));

                }





                publicCurrentStackAdapter.notifyDataSetChanged();
            }




            // A changed child takes the place of the entry with its key, or leaves the list when
            // its head no longer matches.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                Map item = (Map) dataSnapshot.getValue();
                String feedKey = dataSnapshot.getKey();
                // Scans by key; the break stops after the first hit, which also keeps the loop
                // from skipping an entry after remove shifts the list. E.g. keys [a, b, c] with
                // b's head no longer matching leaves [a, c].
                for (int i = 0; i < currentItemsList.size(); i++) {
                    if (currentItemsList.get(i).getFeedKey().equals(feedKey)) {
                        if (item.get("head").toString().toLowerCase().contains(itemNam)) {
                            currentItemsList.set(i, new CurrentItems(getApplicationContext(),feedKey,
                                    item.get("image"), item.get("head"), item.get("public"), item.get("category"),
                                    item.get("date"), (String) item.get("institute"),null,item.get("body")));
                        } else {
                            currentItemsList.remove(i);
                        }
                        break;
                    }
                }
                publicCurrentStackAdapter.notifyDataSetChanged();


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



        testPagerPublic.setLayoutManager(new LinearLayoutManager(this));
        publicCurrentStackAdapter = new PublicCurrentStackAdapter(this, currentItemsList);
        testPagerPublic.setAdapter(publicCurrentStackAdapter);



    }

    private void searchMains(final String itemNam) {

        // Same flow as searchTests, over P Mains, matching on the ques field.
        listeners.add(mDatabaseCurrent.child("P Mains").orderByChild("public").equalTo("yes"), new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {


                Map item = (Map) dataSnapshot.getValue();

                String feedKey = dataSnapshot.getKey();

                if (item.get("ques").toString().toLowerCase().contains(itemNam))
                {
                    currentItemsMainsList.add(new CurrentItemsMains(getApplicationContext(),feedKey,
                            item.get("ques"), item.get("category"), item.get("date"), (String) item.get("institute"),
                            "PublicMains",null));

                }





                // Refreshes after every child, matching or not, and relies on the adapter assigned
                // at the end of this method.
                publicCurrentMainsStackAdapter.notifyDataSetChanged();
            }




            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                replaceMainsItem(dataSnapshot, "ques", "PublicMains", itemNam);
                publicCurrentMainsStackAdapter.notifyDataSetChanged();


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



        testPagerPublic.setLayoutManager(new LinearLayoutManager(this));
        publicCurrentMainsStackAdapter = new PublicCurrentMainsStackAdapter(this, currentItemsMainsList);
        testPagerPublic.setAdapter(publicCurrentMainsStackAdapter);



    }

    // A changed test or question takes the place of the entry with its key, or leaves the list when
    // the searched field no longer matches.
    private void replaceMainsItem(DataSnapshot dataSnapshot, String field, String intent, String itemNam) {
        // field is "name" for tests and "ques" for questions, and intent is the label stored in
        // the rebuilt entry; the caller refreshes its adapter afterwards.
        Map item = (Map) dataSnapshot.getValue();
        String feedKey = dataSnapshot.getKey();
        for (int i = 0; i < currentItemsMainsList.size(); i++) {
            if (currentItemsMainsList.get(i).getFeedKey().equals(feedKey)) {
                // The same lowercase contains rule as onChildAdded, so an entry stays only while
                // the changed value still matches.
                if (item.get(field).toString().toLowerCase().contains(itemNam)) {
                    currentItemsMainsList.set(i, new CurrentItemsMains(getApplicationContext(),feedKey,
                            item.get(field), item.get("category"), item.get("date"), (String) item.get("institute"),
                            intent,null));
                } else {
                    currentItemsMainsList.remove(i);
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the active listener so its callbacks stop changing the lists once this screen
        // is gone.
        listeners.removeAll();
    }
}
