// Stand-in for Fabric's Kit: the base of every kit handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
