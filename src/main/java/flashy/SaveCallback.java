/*
 * Callback receiving a saved path, its bytes and any write failure.
 */
package flashy;

public abstract interface SaveCallback {
  public abstract void onComplete(String path, byte[] data, Throwable error);
}
