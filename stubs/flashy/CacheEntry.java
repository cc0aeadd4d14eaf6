// Stand-in for the host game's world info: the saved settings of one world (seed, spawn, time, type,
// game type, difficulty ...), kept as plain fields under the names the files use.
package flashy;

public class CacheEntry {
	protected CompoundTag owner;
	protected GameMode kind;
	protected long length;
	protected Tier attributes;
	protected EntryRights rights = new EntryRights();
	protected String path;
	protected boolean locked;
	protected int index;
	protected long modified;
	protected int count;
	protected Difficulty links;
	protected int depth;
	protected boolean directory;
	protected boolean hidden;
	protected boolean valid;
	protected int size;
	protected long created;
	protected boolean expired;
	protected long accessed;
	protected boolean empty;
	protected CompoundTag parent;
	protected Vector32 position;
	protected long offset;
	protected int priority;
	protected int checksum;
	protected int flags;

	public CacheEntry() {
	}

	/** The saved tag the info was read from: kept; the tag's keys are not in the project, so no field is read from it (network, for FileStorage). */
	protected CompoundTag tag;

	public CacheEntry(CompoundTag tag) {
		this.tag = tag;
	}

	/** A new world's info from its settings (the five fields BlockState(CacheEntry) reads back) and its name. */
	public CacheEntry(BlockState settings, String name) {
		this.ticks = settings.getTicks();
		this.kind = settings.getKind();
		this.mapFeaturesEnabled = settings.isSolid();
		this.hidden = settings.isHidden();
		this.attributes = settings.getConfig();
		this.name = name;
	}

	public CompoundTag getOwner() {
		return this.owner;
	}

	public GameMode getKind() {
		return this.kind;
	}

	public void setKind(GameMode kind) {
		this.kind = kind;
	}

	public long getLength() {
		return this.length;
	}

	public Tier getAttributesView() {
		return this.attributes;
	}

	public void setAttributes(Tier attributes) {
		this.attributes = attributes;
	}

	public EntryRights getRights() {
		return this.rights;
	}

	public String getPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isLocked() {
		return this.locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public int getIndex() {
		return this.index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public long getModified() {
		return this.modified;
	}

	public int getCount() {
		return this.count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Difficulty getLinks() {
		return this.links;
	}

	public void setLinks(Difficulty links) {
		this.links = links;
	}

	public int getDepth() {
		return this.depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public boolean isDirectory() {
		return this.directory;
	}

	public boolean isHidden() {
		return this.hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isReadOnly() {
		return this.hidden;
	}

	public void setReadOnly(boolean readOnly) {
		this.hidden = readOnly;
	}

	public boolean isValid() {
		return this.valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public int getSize() {
		return this.size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public long getCreated() {
		return this.created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public boolean isExpired() {
		return this.expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	public long getAccessed() {
		return this.accessed;
	}

	public void setAccessed(long accessed) {
		this.accessed = accessed;
	}

	public boolean isEmpty() {
		return this.empty;
	}

	public CompoundTag getParent() {
		return this.parent;
	}

	public Vector32 getPosition() {
		return this.position;
	}

	public void setPosition(Vector32 position) {
		this.position = position;
	}

	public long getOffset() {
		return this.offset;
	}

	public int getPriority() {
		return this.priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getChecksum() {
		return this.checksum;
	}

	public int getFlags() {
		return this.flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public CompoundTag resolve(CompoundTag tag) {
		return tag;
	}

	// ---- the same settings under the names the world code uses ----

	protected String name = "";
	protected String generatorOptions = "";
	protected boolean mapFeaturesEnabled = true;
	protected boolean difficultyLocked;
	protected long ticks;

	public Difficulty getDifficulty() {
		return this.links;
	}

	public void setDifficulty(Difficulty difficulty) {
		this.links = difficulty;
	}

	public boolean isDifficultyLocked() {
		return this.difficultyLocked;
	}

	public void setDifficultyLocked(boolean difficultyLocked) {
		this.difficultyLocked = difficultyLocked;
	}

	public boolean isHardcore() {
		return this.hidden;
	}

	/** The world seed. */
	public long getTicks() {
		return this.ticks;
	}

	public void setTicks(long ticks) {
		this.ticks = ticks;
	}

	public Tier getTier() {
		return this.attributes;
	}

	public void setTier(Tier tier) {
		this.attributes = tier;
	}

	public Tier getConfig() {
		return this.attributes;
	}

	public boolean isSolid() {
		return this.mapFeaturesEnabled;
	}

	public GameMode getGameType() {
		return this.kind;
	}

	public Tier getType() {
		return this.attributes;
	}

	public Tier getTerrainType() {
		return this.attributes;
	}

	public String getGeneratorOptions() {
		return this.generatorOptions;
	}

	public String getOptions() {
		return this.generatorOptions;
	}

	public void setGeneratorOptions(String generatorOptions) {
		this.generatorOptions = generatorOptions;
	}

	public boolean getSettings() {
		return this.mapFeaturesEnabled;
	}

	public void setMapFeaturesEnabled(boolean mapFeaturesEnabled) {
		this.mapFeaturesEnabled = mapFeaturesEnabled;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The value of the named game rule of this world. */
	public boolean getBoolean(String rule) {
		return this.rights.getBoolean(rule);
	}

	// ---- the save list's names for the same settings ----

	protected int saveVersion;
	protected boolean commandsAllowed;

	public int getState() {
		return this.saveVersion;
	}

	public void setLevel(int saveVersion) {
		this.saveVersion = saveVersion;
	}

	public String getLabel() {
		return this.name;
	}

	public GameMode isArchived() {
		return this.kind;
	}

	public boolean isLink() {
		return this.hidden;
	}

	public boolean getLookupKey() {
		return this.commandsAllowed;
	}

	public void setCommandsAllowed(boolean commandsAllowed) {
		this.commandsAllowed = commandsAllowed;
	}

	/** The world seed. */
	public long getBiome() {
		return this.ticks;
	}

	public String getLayers() {
		return this.generatorOptions;
	}
}
