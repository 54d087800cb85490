// Stand-in for the rules the app's server kept in the database, run by the database replacement after each write:
// a payout written to Current Affairs/InstPaid/{institute}/info/pay value adds to that institute's paid amount, its
// due amount stays total amount less paid amount, and Users/{uid}/toss stays the sum of tossopsCount over that
// user's posts in Feed (0 for a user with none).
package com.google.firebase.database;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ServerRules {

    private static final List<String> INST_PAID = Arrays.asList("Current Affairs", "InstPaid"), FEED = Arrays.asList("Feed"),
            USERS = Arrays.asList("Users");

    static void afterWrite(FirebaseDatabase db, List<String> path, Object value) {
        if (path.size() == 5 && path.subList(0, 2).equals(INST_PAID) && path.get(3).equals("info")
                && path.get(4).equals("pay value") && value instanceof Number) {
            List<String> paid = Arrays.asList("Current Affairs", "InstPaid", path.get(2), "info", "paid amount");
            db.write(paid, round(number(db.read(paid)) + ((Number) value).doubleValue()));
        }
        if (FirebaseDatabase.overlap(path, INST_PAID)) keepDue(db);
        if (FirebaseDatabase.overlap(path, FEED) || FirebaseDatabase.overlap(path, USERS)) keepToss(db);
    }

    private static void keepDue(FirebaseDatabase db) {
        Object institutes = db.read(INST_PAID);
        if (!(institutes instanceof Map)) return;
        for (Object institute : ((Map<?, ?>) institutes).keySet()) {
            Object info = db.read(Arrays.asList("Current Affairs", "InstPaid", (String) institute, "info"));
            if (!(info instanceof Map)) continue;
            Object due = round(number(((Map<?, ?>) info).get("total amount")) - number(((Map<?, ?>) info).get("paid amount")));
            if (!due.equals(((Map<?, ?>) info).get("due amount"))) {
                db.write(Arrays.asList("Current Affairs", "InstPaid", (String) institute, "info", "due amount"), due);
            }
        }
    }

    private static void keepToss(FirebaseDatabase db) {
        Map<String, Long> toss = new HashMap<>();
        Object users = db.read(USERS);
        if (users instanceof Map) {
            for (Object uid : ((Map<?, ?>) users).keySet()) toss.put((String) uid, 0L);
        }
        Object feed = db.read(FEED);
        if (feed instanceof Map) {
            for (Object post : ((Map<?, ?>) feed).values()) {
                Object uid = post instanceof Map ? ((Map<?, ?>) post).get("uid") : null;
                if (!(uid instanceof String)) continue;
                Long sum = toss.containsKey(uid) ? toss.get(uid) : 0L;
                toss.put((String) uid, sum + (long) number(((Map<?, ?>) post).get("tossopsCount")));
            }
        }
        for (Map.Entry<String, Long> user : toss.entrySet()) {
            List<String> path = Arrays.asList("Users", user.getKey(), "toss");
            if (!user.getValue().equals(db.read(path))) db.write(path, user.getValue());
        }
    }

    private static double number(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    // Two decimal places, as the app rounds its amounts.
    private static Object round(double amount) {
        return FirebaseDatabase.plain(Double.valueOf(String.format(Locale.US, "%.2f", amount)));
    }
}
