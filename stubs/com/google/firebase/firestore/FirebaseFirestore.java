// Stand-in for Cloud Firestore's FirebaseFirestore (com.google.firebase:firebase-firestore): documents
// are read from the local replacement server, GET http://firebase.stub.example/firestore/{collection}/{document}.
package com.google.firebase.firestore;

public class FirebaseFirestore {
    static final String BASE_URL = "http://firebase.stub.example/firestore/";
    private static FirebaseFirestore instance;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}
