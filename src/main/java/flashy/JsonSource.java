/*
 * Pairs a named resource location with a main stream and an optional JSON stream, and turns that
 * JSON into resources on request. The JSON is parsed lazily on the first findResource call and
 * kept in the json field for later calls. Requested resources come from the cache map or from the
 * CacheListener, which receives the name and the parsed object. Equality and hashing use only the
 * name and location.
 */
package flashy;

import com.google.common.collect.Maps;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class JsonSource implements Resource2 {
   private final ResourceLocation location;
   private final String name;
   private final Map cache;
   private final InputStream stream;
   private final CacheListener factory;
   private final InputStream jsonStream;
   private JsonObject json;
   private boolean parsed;

   @Override
   public boolean hasJsonStream() {
      return this.jsonStream != null;
   }

   @Override
   public ResourceLocation getLocation() {
      return this.location;
   }

   @Override
   public String getName() {
      return this.name;
   }

   public JsonSource(String name, ResourceLocation location, InputStream stream, InputStream jsonStream, CacheListener factory) {
      this.cache = Maps.newHashMap();
      this.name = name;
      this.location = location;
      this.stream = stream;
      this.jsonStream = jsonStream;
      this.factory = factory;
   }

   @Override
   public InputStream getStream() {
      return this.stream;
   }

   @Override
   public Resource findResource(String resourceName) {
      // Without a JSON stream no lookup happens and the result is null.
      if(!this.hasJsonStream()) {
         return null;
      } else {
         // The JSON stream is read at most once, even if parsing fails.
         if(this.json == null && !this.parsed) {
            this.parsed = true;
            BufferedReader bufferedreader = null;

            try {
               bufferedreader = new BufferedReader(new InputStreamReader(this.jsonStream));
               // A parse error, or JSON whose top level is not an object, throws out of this first
               // call, and json then stays null.
               this.json = (new JsonParser()).parse(bufferedreader).getAsJsonObject();
            } finally {
               IOUtils.closeQuietly(bufferedreader);
            }
         }

         Resource ret = (Resource)this.cache.get(resourceName);
         // On a cache miss the listener builds the resource, and it gets null JSON if the earlier
         // parse threw.
         return ret != null?ret:this.factory.create(resourceName, this.json);
      }
   }

   @Override
   public boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof JsonSource)) {
         return false;
      } else {
         JsonSource jsonsource = (JsonSource)other;
         return this.location == null?(jsonsource.location != null?false:(this.name == null?jsonsource.name == null:this.name.equals(jsonsource.name))):(!this.location.equals(jsonsource.location)?false:(this.name == null?jsonsource.name == null:this.name.equals(jsonsource.name)));
      }
   }

   @Override
   public int hashCode() {
      // Uses the same two fields as equals, so equal sources hash alike; with both fields null the
      // result is 0.
      int i1 = this.name != null?this.name.hashCode():0;
      i1 = 31 * i1 + (this.location != null?this.location.hashCode():0);
      return i1;
   }
}
