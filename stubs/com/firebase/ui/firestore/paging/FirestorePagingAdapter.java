/*
 * Stand-in for FirebaseUI Firestore paging (not served here), on the served androidx.paging 2.1.
 * Pages the query through the Firestore stand-in: the first page with limit(initial load size),
 * each next one with startAfter(last document).limit(page size), loaded as the list nears its
 * end; all of it, a refresh's comparison of old and new pages too, runs on the main thread. The
 * list is not live: writes show after refresh(). States go to onLoadingStateChanged; a failed load
 * reports ERROR and onError, and retry() runs it again.
 */
package com.firebase.ui.firestore.paging;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PageKeyedDataSource;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

public abstract class FirestorePagingAdapter<T, VH extends RecyclerView.ViewHolder>
        extends PagedListAdapter<DocumentSnapshot, VH> {

    private static final DiffUtil.ItemCallback<DocumentSnapshot> SAME_DOCUMENT = new DiffUtil.ItemCallback<DocumentSnapshot>() {
        @Override
        public boolean areItemsTheSame(DocumentSnapshot oldItem, DocumentSnapshot newItem) {
            return oldItem.getId().equals(newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(DocumentSnapshot oldItem, DocumentSnapshot newItem) {
            // Contents are never judged the same, so after refresh() every row whose document id
            // is kept is still rebound. FirebaseUI's default diff check instead compares the old
            // and new snapshots.
            return false;
        }
    };

    private final FirestorePagingOptions<T> options;
    private final LiveData<PagedList<DocumentSnapshot>> pages;
    private final Observer<PagedList<DocumentSnapshot>> pageObserver = this::submitList;
    private Source source;
    private LoadingState state;
    private Runnable failedLoad;

    public FirestorePagingAdapter(FirestorePagingOptions<T> options) {
        super(new AsyncDifferConfig.Builder<>(SAME_DOCUMENT).setBackgroundThreadExecutor(mainThread()).build());
        this.options = options;
        pages = new LivePagedListBuilder<>(new DataSource.Factory<DocumentSnapshot, DocumentSnapshot>() {
            @Override
            public DataSource<DocumentSnapshot, DocumentSnapshot> create() {
                source = new Source(options.query);
                return source;
            }
        }, options.config).setFetchExecutor(mainThread()).build();
        if (options.owner != null) {
            options.owner.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                if (event == Lifecycle.Event.ON_START) {
                    startListening();
                } else if (event == Lifecycle.Event.ON_STOP) {
                    stopListening();
                }
            });
        }
    }

    private static Executor mainThread() {
        return new Handler(Looper.getMainLooper())::post;
    }

    public void startListening() {
        pages.observeForever(pageObserver);
    }

    public void stopListening() {
        pages.removeObserver(pageObserver);
    }

    /** Loads the query again from its first page. */
    public void refresh() {
        if (source != null) {
            source.invalidate();
        }
    }

    /** Runs the last load again if it failed. */
    public void retry() {
        Runnable load = failedLoad;
        failedLoad = null;
        if (state == LoadingState.ERROR && load != null) {
            load.run();
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, options.parser.parseSnapshot(getItem(position)));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);

    protected void onLoadingStateChanged(LoadingState state) {
    }

    protected void onError(Exception e) {
        Log.w("FirestorePagingAdapter", "Failed to load a page", e);
    }

    private void setState(LoadingState newState) {
        state = newState;
        onLoadingStateChanged(newState);
    }

    private void fail(Exception e, Runnable load) {
        failedLoad = load;
        setState(LoadingState.ERROR);
        onError(e);
    }

    /** Pages keyed by the last document of the page before. */
    private final class Source extends PageKeyedDataSource<DocumentSnapshot, DocumentSnapshot> {
        private final Query query;

        Source(Query query) {
            this.query = query;
        }

        @Override
        public void loadInitial(final LoadInitialParams<DocumentSnapshot> params,
                                final LoadInitialCallback<DocumentSnapshot, DocumentSnapshot> callback) {
            setState(LoadingState.LOADING_INITIAL);
            query.limit(params.requestedLoadSize).get()
                    .addOnSuccessListener(snapshot -> {
                        List<DocumentSnapshot> documents = snapshot.getDocuments();
                        callback.onResult(documents, null, last(documents));
                        setState(documents.isEmpty() ? LoadingState.FINISHED : LoadingState.LOADED);
                    })
                    .addOnFailureListener(e -> fail(e, () -> loadInitial(params, callback)));
        }

        @Override
        public void loadBefore(LoadParams<DocumentSnapshot> params, LoadCallback<DocumentSnapshot, DocumentSnapshot> callback) {
            callback.onResult(Collections.<DocumentSnapshot>emptyList(), null);
        }

        @Override
        public void loadAfter(final LoadParams<DocumentSnapshot> params,
                              final LoadCallback<DocumentSnapshot, DocumentSnapshot> callback) {
            setState(LoadingState.LOADING_MORE);
            query.startAfter(params.key).limit(params.requestedLoadSize).get()
                    .addOnSuccessListener(snapshot -> {
                        List<DocumentSnapshot> documents = snapshot.getDocuments();
                        callback.onResult(documents, last(documents));
                        setState(documents.isEmpty() ? LoadingState.FINISHED : LoadingState.LOADED);
                    })
                    .addOnFailureListener(e -> fail(e, () -> loadAfter(params, callback)));
        }

        private DocumentSnapshot last(List<DocumentSnapshot> documents) {
            return documents.isEmpty() ? null : documents.get(documents.size() - 1);
        }
    }
}
