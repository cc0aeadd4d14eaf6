/*
 * Writes data with headers to a path on its own thread, then notifies the SaveCallback, passing
 * the same data whether the write succeeded or failed.
 */
package flashy;

import java.util.Map;

public class FileSaveThread extends Thread {
  private String path = null;
  private Map headers = null;
  private byte[] data = null;
  private SaveCallback callback = null;
  
  public FileSaveThread(String path, Map headers, byte[] data, SaveCallback callback) {
    this.path = path;
    this.headers = headers;
    this.data = data;
    this.callback = callback;
  }
  
  public String getPath() {
    return path;
  }
  
  @Override
  public void run() {
    try {
      FileIo.writeFile(path, headers, data);
      callback.onComplete(path, data, null);
    } catch (Exception e) {
      // The exception is the only sign of failure, since data is passed on both paths.
      callback.onComplete(path, data, e);
    }
  }
  
  public SaveCallback getCallback() {
    return callback;
  }
  
  public byte[] getData() {
    return data;
  }
}
