// Stand-in for Play services' IObjectWrapper (com.google.android.gms:play-services-basement): an object
// handed across to ad code.
package com.google.android.gms.dynamic;

public interface IObjectWrapper {
}
