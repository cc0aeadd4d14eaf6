/*
 * Makes Gson write each enum constant as its name lower-cased under Locale.US and read such
 * strings back. For an enum type, create builds a map from lower-case name to constant, and the
 * returned adapter reads through that map. Any other type gets null, so Gson tries its other
 * factories. JSON null and Java null map to each other both ways.
 */
package flashy;

import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.Locale;
import java.util.Map;

public class EnumLowerCaseAdapterFactory implements TypeAdapterFactory
{
	private String lowerName(Object enumValue)
	{
		return enumValue instanceof Enum
			? ((Enum<?>) enumValue).name().toLowerCase(Locale.US)
			: enumValue.toString().toLowerCase(Locale.US);
	}

	@Override
	public TypeAdapter create(Gson gson, TypeToken type)
	{
		Class rawType = type.getRawType();
		if(!rawType.isEnum())
		{
			return null;
		}
		final Map lookup = Maps.newHashMap();
		for(Object enumValue : rawType.getEnumConstants())
		{
			// Constants whose names lower-case alike share one key, so the one declared later
			// replaces the earlier.
			lookup.put(lowerName(enumValue), enumValue);
		}
		return new TypeAdapter()
		{
			@Override
			public Object read(JsonReader in)
				throws IOException
			{
				JsonToken next = in.peek();
				if(next == JsonToken.NULL)
				{
					in.nextNull();
					return null;
				}
				// The lookup is exact, so an unmatched string, such as one in upper case, reads as
				// null instead of failing.
				return lookup.get(in.nextString());
			}

			@Override
			public void write(JsonWriter out, Object value)
				throws IOException
			{
				if(value == null)
				{
					out.nullValue();
					return;
				}
				out.value(lowerName(value));
			}
		};
	}

	private static final long decodeKey = KeyDeriver.forClass(0x91d99833f9833324L ^ 0xb0598f9e6835d530L, 0x705d7a7e169051b5L ^ 0x858affc164a3490eL, MethodHandles.lookup().lookupClass()).deriveKey(0xaf4bbf5547331143L ^ 0xaf4bc7b6d3210614L);

}
