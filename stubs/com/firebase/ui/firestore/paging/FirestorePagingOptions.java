/* Stand-in for FirebaseUI Firestore paging: the query, page sizes, parser and lifecycle of a paged list. */
package com.firebase.ui.firestore.paging;

import androidx.lifecycle.LifecycleOwner;
import androidx.paging.PagedList;

import com.firebase.ui.firestore.SnapshotParser;
import com.google.firebase.firestore.Query;

public final class FirestorePagingOptions<T> {

    final Query query;
    final PagedList.Config config;
    final SnapshotParser<T> parser;
    final LifecycleOwner owner;

    private FirestorePagingOptions(Query query, PagedList.Config config, SnapshotParser<T> parser, LifecycleOwner owner) {
        this.query = query;
        this.config = config;
        this.parser = parser;
        this.owner = owner;
    }

    public static final class Builder<T> {
        private Query query;
        private PagedList.Config config;
        private SnapshotParser<T> parser;
        private LifecycleOwner owner;

        public Builder<T> setQuery(Query query, PagedList.Config config, SnapshotParser<T> parser) {
            this.query = query;
            this.config = config;
            this.parser = parser;
            return this;
        }

        /** The list starts loading when the owner starts and stops listening when it stops. */
        public Builder<T> setLifecycleOwner(LifecycleOwner owner) {
            this.owner = owner;
            return this;
        }

        public FirestorePagingOptions<T> build() {
            return new FirestorePagingOptions<>(query, config, parser, owner);
        }
    }
}
