// Stand-in for the host game's text-NBT primitive (the value of a name:value pair that is neither an object nor a list). The project does not say how a primitive's text maps to a number tag, so every primitive becomes a string tag of its text (surrounding quotes dropped).
package flashy;

class JsonValueBuilder extends JsonNode {
	private final String text;

	JsonValueBuilder(String name, String text) {
		this.name = name;
		this.text = text;
	}

	@Override
	public Value toValue() throws ActionException {
		String value = this.text;
		if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
			value = value.substring(1, value.length() - 1);
		}
		return new StringTag(value);
	}
}
