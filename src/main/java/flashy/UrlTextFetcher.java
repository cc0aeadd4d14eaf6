/*
 * Downloads the text at a URL, reading it line by line, and returns it with each line ending in a
 * newline.
 */
package flashy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class UrlTextFetcher {
   private static boolean assertionsOff;

   private static IOException unwrapIo(IOException i) {
      return i;
   }

   /**
    * Lines are rejoined with \n, so CRLF endings come back as LF and an unterminated last line
    * gains one; for example, "a\r\nb" returns "a\nb\n".
    */
   protected String fetchText(String url) throws IOException {
      boolean flag = Flags.isEnabled();
      InputStream inputStream = (new URL(url)).openStream();
      boolean keepReading = flag;
      BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
      StringBuilder builder = new StringBuilder();
      if (assertionsOff) {
         throw null;
      }

      try {
         while(true) {
            String line = reader.readLine();
            if (line == null) {
               // When Flags.isEnabled() was false at entry, the first null from readLine ends the
               // loop and the text is returned.
               if (keepReading) {
                  continue;
               }

               if (assertionsOff) {
                  throw null;
               }

               return builder.toString();
            }

            builder.append(line).append("\n");
         }
      } catch (IOException e) {
         throw unwrapIo(e);
      }
   }
}
