// Stand-in for Realm's io.realm.RealmQuery: filters the stored objects of one class. Conditions are ANDed; or()
// starts another AND-chain (AND binds tighter); beginGroup/endGroup nest. A dotted path ("tasks.uuid") matches when
// any linked object matches.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private final List<E> objects;
    /** Each group is an OR of AND-chains; the innermost open group is on top. */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();
    private String sortField;
    private Sort sortOrder;

    RealmQuery(List<E> objects) {
        this.objects = objects;
        groups.push(newGroup());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, v -> !Objects.equals(v, value));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        List<String> list = Arrays.asList(values);
        return add(fieldName, list::contains);
    }

    public RealmQuery<E> beginGroup() {
        groups.push(newGroup());
        return this;
    }

    public RealmQuery<E> endGroup() {
        List<List<Predicate<Object>>> group = groups.pop();
        return add(o -> matches(group, o));
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    /** Null when nothing matches. */
    public E findFirst() {
        List<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E object : objects) {
            if (matches(groups.getLast(), object)) found.add(object);
        }
        if (sortField != null) {
            // Nulls first in ascending order, as in Realm; the sort is stable.
            found.sort((a, b) -> {
                Comparable x = (Comparable) Realm.get(a, sortField);
                Comparable y = (Comparable) Realm.get(b, sortField);
                int order = x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
                return sortOrder == Sort.DESCENDING ? -order : order;
            });
        }
        // The result is a snapshot taken now, unlike Realm's RealmResults, which are live and
        // follow later writes to the Realm.
        return new RealmResults<>(found);
    }

    private static List<List<Predicate<Object>>> newGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        return group;
    }

    private static boolean matches(List<List<Predicate<Object>>> group, Object object) {
        for (List<Predicate<Object>> chain : group) {
            if (chain.stream().allMatch(p -> p.test(object))) return true;
        }
        return false;
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    /** The condition holds when the test accepts any value the path reaches. */
    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        String[] path = fieldName.split("\\.");
        return add(o -> {
            List<Object> values = new ArrayList<>();
            collect(o, path, 0, values);
            return values.stream().anyMatch(test);
        });
    }

    private static void collect(Object object, String[] path, int index, List<Object> values) {
        if (index == path.length) {
            values.add(object);
            return;
        }
        Object value = Realm.get(object, path[index]);
        if (value instanceof RealmList) {
            for (Object element : (RealmList<?>) value) collect(element, path, index + 1, values);
        } else if (value != null || index == path.length - 1) {
            collect(value, path, index + 1, values);
        }
    }
}
