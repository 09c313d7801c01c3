/* Stand-in for a Realtime Database error: the in-memory database cancels no listener, so none is made. */
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
