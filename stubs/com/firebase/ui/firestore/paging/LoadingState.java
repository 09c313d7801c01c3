/* Stand-in for FirebaseUI Firestore paging: where a paged list's loading stands. */
package com.firebase.ui.firestore.paging;

public enum LoadingState {
    LOADING_INITIAL,
    LOADING_MORE,
    LOADED,
    FINISHED,
    ERROR
}
