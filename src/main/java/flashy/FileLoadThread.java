/*
 * Reads a file on its own thread and hands the bytes to the LoadCallback, or on failure the
 * exception with null data.
 */
package flashy;

public class FileLoadThread extends Thread {
  private String path = null;
  private LoadCallback callback = null;
  
  public FileLoadThread(String path, LoadCallback callback) {
    this.path = path;
    this.callback = callback;
  }
  
  public String getPath() {
    return path;
  }
  
  @Override
  public void run() {
    try {
      byte[] ret = FileIo.readFile(path);
      // An Exception thrown by this callback is caught below and reported by a second call.
      callback.onComplete(path, ret, null);
    } catch (Exception e) {
      callback.onComplete(path, null, e);
    }
  }
  
  public LoadCallback getCallback() {
    return callback;
  }
}
