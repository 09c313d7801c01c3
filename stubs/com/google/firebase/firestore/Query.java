/*
 * Stand-in for Cloud Firestore: a query over one collection of the in-memory store. Equality
 * filters, ordering (documents without the ordered field drop out; ties go by document id),
 * cursors and a limit, evaluated when the query runs.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A query over one collection, run whole over the in-memory store each time it is read or a write
 * reaches a listener; unlike Firestore, it never asks for a composite index.
 */
public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Object[]> filters;
    private final List<Object[]> orders;
    private final long limit;
    private final List<Object> start;
    private final boolean startInclusive;
    private final List<Object> end;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, new ArrayList<Object[]>(), new ArrayList<Object[]>(), -1, null, true, null);
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<Object[]> filters, List<Object[]> orders,
                  long limit, List<Object> start, boolean startInclusive, List<Object> end) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
        this.start = start;
        this.startInclusive = startInclusive;
        this.end = end;
    }

    static String checkField(String field) {
        if (field == null || field.isEmpty()) {
            throw new IllegalArgumentException("Invalid field path (" + field + "). Paths must not be empty.");
        }
        return field;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Object[]> more = new ArrayList<>(filters);
        more.add(new Object[]{checkField(field), BeanMapper.toValue(value)});
        return new Query(firestore, collectionPath, more, orders, limit, start, startInclusive, end);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        List<Object[]> more = new ArrayList<>(orders);
        more.add(new Object[]{checkField(field), direction});
        return new Query(firestore, collectionPath, filters, more, limit, start, startInclusive, end);
    }

    public Query limit(long limit) {
        // A limit of zero or below is accepted here, a negative one meaning no limit; Firestore
        // throws for any limit that is not positive.
        return new Query(firestore, collectionPath, filters, orders, limit, start, startInclusive, end);
    }

    /** Cursor values follow the orderBy fields in turn. */
    public Query startAt(Object... fieldValues) {
        // Firestore throws when given more values than orderBy() clauses; here the first extra
        // value is matched against the document id and any further ones are ignored.
        return new Query(firestore, collectionPath, filters, orders, limit, values(fieldValues), true, end);
    }

    /** Continues after the given document, by its values of the orderBy fields and then its id. */
    public Query startAfter(DocumentSnapshot snapshot) {
        List<Object> cursor = new ArrayList<>();
        for (Object[] order : orders) {
            cursor.add(snapshot.get((String) order[0]));
        }
        cursor.add(snapshot.getId());
        return new Query(firestore, collectionPath, filters, orders, limit, cursor, false, end);
    }

    public Query endAt(Object... fieldValues) {
        return new Query(firestore, collectionPath, filters, orders, limit, start, startInclusive, values(fieldValues));
    }

    private static List<Object> values(Object[] fieldValues) {
        List<Object> values = new ArrayList<>();
        for (Object value : fieldValues) {
            values.add(BeanMapper.toValue(value));
        }
        return values;
    }

    public Task<QuerySnapshot> get() {
        return FirebaseFirestore.done(run());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        final Listener registration = new Listener(listener);
        firestore.listen(registration);
        return new ListenerRegistration() {
            @Override
            public void remove() {
                firestore.unlisten(registration);
            }
        };
    }

    QuerySnapshot run() {
        List<QueryDocumentSnapshot> matches = new ArrayList<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> entry : firestore.documents.entrySet()) {
            String path = entry.getKey();
            if (path.startsWith(prefix) && path.indexOf('/', prefix.length()) < 0 && matches(entry.getValue())) {
                matches.add(new QueryDocumentSnapshot(Paths.lastSegment(path), entry.getValue()));
            }
        }
        Collections.sort(matches, (a, b) -> compare(position(a), position(b), orders.size() + 1));
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (QueryDocumentSnapshot snapshot : matches) {
            List<Object> position = position(snapshot);
            if (start != null) {
                int c = compare(position, start, start.size());
                if (c < 0 || (c == 0 && !startInclusive)) {
                    continue;
                }
            }
            if (end != null && compare(position, end, end.size()) > 0) {
                continue;
            }
            if (limit >= 0 && result.size() >= limit) {
                break;
            }
            result.add(snapshot);
        }
        return new QuerySnapshot(result);
    }

    private boolean matches(Map<String, Object> data) {
        for (Object[] filter : filters) {
            if (!data.containsKey(filter[0]) || compareValues(data.get(filter[0]), filter[1]) != 0) {
                return false;
            }
        }
        for (Object[] order : orders) {
            if (!data.containsKey(order[0])) {
                return false;
            }
        }
        return true;
    }

    /** The values a document is ordered by: each orderBy field, then its id. */
    private List<Object> position(DocumentSnapshot snapshot) {
        List<Object> position = new ArrayList<>();
        for (Object[] order : orders) {
            position.add(snapshot.get((String) order[0]));
        }
        position.add(snapshot.getId());
        return position;
    }

    private int compare(List<Object> a, List<Object> b, int count) {
        for (int i = 0; i < count && i < a.size() && i < b.size(); i++) {
            // the id tie-break follows the direction of the last orderBy
            Object[] order = orders.isEmpty() ? null : orders.get(Math.min(i, orders.size() - 1));
            int c = compareValues(a.get(i), b.get(i));
            if (c != 0) {
                return order != null && order[1] == Direction.DESCENDING ? -c : c;
            }
        }
        return 0;
    }

    /** Firestore's order of values: null, booleans, numbers, dates, strings, lists, maps. */
    static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Long && b instanceof Long) {
            return Long.compare((Long) a, (Long) b);
        }
        if (a instanceof Number) {
            // Double.compare sorts NaN above every other number, where Firestore puts NaN below
            // them all.
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof String) {
            // Java's UTF-16 order, which for characters beyond U+FFFF can differ from Firestore's
            // order by UTF-8 bytes.
            return ((String) a).compareTo((String) b);
        }
        if (a instanceof List) {
            List<?> listA = (List<?>) a;
            List<?> listB = (List<?>) b;
            for (int i = 0; i < listA.size() && i < listB.size(); i++) {
                int c = compareValues(listA.get(i), listB.get(i));
                if (c != 0) {
                    return c;
                }
            }
            return Integer.compare(listA.size(), listB.size());
        }
        // Maps and other values of rank 6 are only equal or ordered by hash code, not by
        // Firestore's key-by-key map order.
        return a == null || a.equals(b) ? 0 : Integer.compare(a.hashCode(), b.hashCode());
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Date) return 3;
        if (value instanceof String) return 4;
        if (value instanceof List) return 5;
        return 6;
    }

    /** A snapshot listener: told of its query's result at once and whenever that result changes. */
    final class Listener {
        private final EventListener<QuerySnapshot> listener;
        private List<Object> last;

        Listener(EventListener<QuerySnapshot> listener) {
            this.listener = listener;
        }

        void refresh(boolean always) {
            final QuerySnapshot snapshot = run();
            List<Object> state = new ArrayList<>();
            for (DocumentSnapshot document : snapshot.getDocuments()) {
                state.add(Arrays.asList(document.getId(), document.data));
            }
            if (always || !state.equals(last)) {
                last = state;
                firestore.post(() -> listener.onEvent(snapshot, null));
            }
        }
    }
}
