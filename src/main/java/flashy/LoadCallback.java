/*
 * Callback receiving a path together with either the loaded bytes or a failure.
 */
package flashy;

public abstract interface LoadCallback {
  public abstract void onComplete(String path, byte[] data, Throwable error);
}
