// Stand-in for the host game's main class (client side): the running game's instance, its screen, player, world, settings and renderers.
package flashy;

import java.io.File;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.util.concurrent.ListenableFuture;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.authlib.properties.Property;
import org.lwjgl.input.Keyboard;

public class GameClient2 {

	public static GameClient2 instance;
	private static final Map<String, String> requestProperties = new HashMap<>();

	public static SkinnedPlayer player;
	public static SkinnedPlayer localPlayer;
	public static World world;
	public static BaseScreen currentScreen;

	public final File dataDirectory;
	public final File directory;
	public final Session session;
	public final Proxy proxy;
	public ActionController settings;
	public ActionController gameSettings;
	public ActionController options;
	public FontRenderer fontRenderer;
	public FontRenderer font;
	public FontRenderer glyphFontRenderer;
	public InteractionManager controller;
	public InteractionManager playerController;
	public ParticleManager particleManager;
	public GameRenderer renderer;
	public GameRenderer gameRenderer;
	public DrawHelper ingameGui;
	public DrawHelper inGameHud;
	public DrawHelper overlay;
	public DrawHelper ingame;
	public HitResult objectMouseOver;
	public final Profiler profiler = new Profiler();
	public int displayWidth;
	public int displayHeight;
	public int width;
	public int height;
	public boolean running;
	public boolean focused;
	public boolean connected;
	public boolean connectedToRealms;
	public boolean demo;
	public boolean paused;
	public boolean guiVisible = true;
	public boolean smoothLighting;
	public boolean evenScale;
	private TextureManager textureManager;
	private TextureAtlas textureAtlas;
	private RenderManager2 renderManager;
	private RenderDispatcher blockRenderer;
	private HeldItemRenderer3 itemRenderer;
	private RenderManager2 entityRenderer;
	public NetHandler connection;
	private SkinTextureLoader skinManager;
	private MinecraftSessionService sessionService;
	private ResourceManager3 resourceManager;
	private ChatOutput chatOutput;
	private SoundManager soundManager;
	private SecureStringTable languageManager;
	private ProfileStore profileStore;
	private Frame framebuffer;
	private final Multimap<String, Property> profileProperties = LinkedHashMultimap.create();
	private Entity viewEntity;
	private ErrorReport crashReport;

	public GameClient2(File dataDirectory, Session session, Proxy proxy, int displayWidth, int displayHeight) {
		this.dataDirectory = dataDirectory;
		this.directory = dataDirectory;
		this.session = session;
		this.proxy = proxy;
		this.displayWidth = this.width = displayWidth;
		this.displayHeight = this.height = displayHeight;
		this.settings = this.gameSettings = this.options = new ActionController();
		instance = this;
	}

	public static GameClient2 getInstance() {
		return instance;
	}

	public static GameClient2 instance() {
		return instance;
	}

	public static GameClient2 getGame() {
		return instance;
	}

	public static GameClient2 getMinecraft() {
		return instance;
	}

	public static GameClient2 getGameClientInstance() {
		return instance;
	}

	public static GameClient2 getClient() {
		return instance;
	}

	public static long getSystemTime() {
		return System.currentTimeMillis();
	}

	public static long getTime() {
		return getSystemTime();
	}

	public static boolean isReady() {
		return instance != null && instance.running;
	}

	public static boolean isSmoothLighting() {
		return instance != null && instance.smoothLighting;
	}

	public static boolean isGuiVisible() {
		return instance != null && instance.guiVisible;
	}

	public static boolean isGuiEnabled() {
		return isGuiVisible();
	}

	public static Map<String, String> getRequestProperties() {
		return requestProperties;
	}

	public static void ensureLoaded() {
	}

	public static void beginEntityRender() {
	}

	public static String describe(GameClient2 game) {
		return game.session == null ? "" : game.session.getName();
	}

	// Starts the game: its resources and language (the key the settings select), what the first screen reads from the game (font, textures, save list), the held-item renderer and the in-game overlay, then the title screen.
	public boolean start() {
		this.running = true;
		CacheListener metadata = new CacheListener();
		ResourceIndex2 resources = new ResourceIndex2(metadata);
		resources.addListener(new ResourceRegistrar());
		this.resourceManager = resources;
		this.languageManager = new SecureStringTable(metadata, this.settings.selectedKey);
		resources.addListener(this.languageManager);
		this.fontRenderer = this.font = new FontRenderer();
		this.textureManager = new TextureManager(this.resourceManager);
		this.profileStore = new DirectoryCache(getSaveDir());
		this.itemRenderer = new HeldItemRenderer3(this);
		this.ingameGui = this.inGameHud = this.overlay = this.ingame = new DrawHelper(new ChatHud(this));
		displayScreen(new MainMenuScreen());
		return this.running;
	}

	// The keyboard's part of a game tick (the host's loop calls it): each key pressed goes to keyPressed.
	public void runTickKeyboard() {
		while (Keyboard.isCreated() && Keyboard.next()) {
			if (Keyboard.getEventKeyState()) {
				keyPressed(Keyboard.getEventKey());
			}
		}
	}

	// A key pressed in game: with no screen open, the client's modules bound to it hear it.
	public void keyPressed(int key) {
		if (currentScreen == null) {
			Client.eventBus.post(new IntBox(key));
		}
	}

	// (AsyncWrapper) loading, or starting by name: the stand-in loads and starts nothing and answers false.
	public Boolean load() {
		return Boolean.FALSE;
	}

	public Boolean load(String name) {
		return Boolean.FALSE;
	}

	public Boolean start(String name) {
		return Boolean.FALSE;
	}

	public void launch() {
		start();
	}

	// Asks the game loop to stop.
	public void shutdown() {
		this.running = false;
	}

	// Starts the integrated server on a saved world (folder, shown name, the settings of a new world): makes it (it becomes Game's instance, which getServerSession returns) over the save list the folder was picked from; the stand-in runs no server thread.
	public void launchServer(String folder, String name, BlockState settings) {
		new ServerSession(this, folder, name, settings).setSaveLoader(this.profileStore);
	}

	public void launch(String folder, String name, BlockState settings) {
		launchServer(folder, name, settings);
	}

	public void showScreen(BaseScreen screen) {
		currentScreen = screen;
		if (screen != null) {
			new ScaleFactors(this);
			screen.setWorldAndResolution(this, ScaleFactors.getBaseX(), ScaleFactors.getBaseY());
		}
	}

	public void displayScreen(BaseScreen screen) {
		showScreen(screen);
	}

	public void openScreen(BaseScreen screen) {
		showScreen(screen);
	}

	public void open(BaseScreen screen) {
		showScreen(screen);
	}

	public void setScreen(BaseScreen screen) {
		showScreen(screen);
	}

	public void displayGuiScreen(BaseScreen screen) {
		showScreen(screen);
	}

	public void display(BaseScreen screen) {
		showScreen(screen);
	}

	public ActionController getOptions() {
		return this.options;
	}

	/** The server entry the game is connected to; null when none. */
	public ItemData currentEntry;

	public ItemData getCurrentEntry() {
		return this.currentEntry;
	}

	/** The world renderer (GameContext.getSession). */
	public Source3 worldRenderer;

	/** The item renderer the held-item renderer draws with. */
	public LinkedStrings renderItem;

	public LinkedStrings getRenderItem() {
		return this.renderItem;
	}

	public BaseScreen getCurrentScreen() {
		return currentScreen;
	}

	public void focusGame() {
		this.focused = true;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public boolean isConnectedToRealms() {
		return this.connectedToRealms;
	}

	public boolean isSingleplayer() {
		return isIntegratedServerRunning();
	}

	public BaseScreen getScreen() {
		return currentScreen;
	}

	public SkinnedPlayer getPlayer() {
		return player;
	}

	public void setPlayer(SkinnedPlayer newPlayer) {
		player = newPlayer;
		localPlayer = newPlayer;
	}

	public void setWorld(World newWorld) {
		world = newWorld;
	}

	public Entity getViewEntity() {
		return this.viewEntity == null ? player : this.viewEntity;
	}

	public void setViewEntity(Entity entity) {
		this.viewEntity = entity;
	}

	public boolean isInGame() {
		return world != null && player != null;
	}

	public boolean isPaused() {
		return this.paused;
	}

	public boolean isDemo() {
		return this.demo;
	}

	public boolean isIntegratedServerRunning() {
		return Game.getInstance() != null;
	}

	// The integrated server while one runs (null otherwise), and the client's usage report.
	public Game getServerSession() {
		return Game.getInstance();
	}

	public Game current() {
		return getServerSession();
	}

	private final TelemetryReporter clientStats = new TelemetryReporter();

	public TelemetryReporter getClientStats() {
		return this.clientStats;
	}

	public TelemetryReporter getStatistics() {
		return getClientStats();
	}

	public boolean prefersEvenScale() {
		return this.evenScale;
	}

	public void updateDisplay() {
	}

	public void reloadResources() {
	}

	public void refresh() {
		reloadResources();
	}

	public void reload() {
		reloadResources();
	}

	public ListenableFuture<Object> scheduleReload() {
		return submitTask(new RefreshTask(this));
	}

	public void postTask(Runnable task) {
		task.run();
	}

	public ListenableFuture<Object> submitTask(Runnable task) {
		com.google.common.util.concurrent.ListenableFutureTask<Object> future = com.google.common.util.concurrent.ListenableFutureTask.create(task, null);
		future.run();
		return future;
	}

	public ErrorReport addReportDetails(ErrorReport report) {
		return report;
	}

	public void crash(ErrorReport report) {
		this.crashReport = report;
		this.running = false;
	}

	public void reportCrash(ErrorReport report) {
		crash(report);
	}

	public File getSaveDir() {
		return new File(this.dataDirectory, "saveDir");
	}

	public Session getSession() {
		return this.session;
	}

	public Proxy getProxy() {
		return this.proxy;
	}

	public TextureManager getTextureManager() {
		return this.textureManager;
	}

	public TextureManager getTextures() {
		return this.textureManager;
	}

	public TextureManager getRenderState() {
		return this.textureManager;
	}

	public TextureManager getTaskRegistry() {
		return this.textureManager;
	}

	public void setTextureManager(TextureManager textureManager) {
		this.textureManager = textureManager;
	}

	public TextureAtlas getTextureAtlas() {
		return this.textureAtlas;
	}

	public TextureAtlas getTextureMap() {
		return this.textureAtlas;
	}

	public TextureAtlas getTextureMapBlocks() {
		return this.textureAtlas;
	}

	public TextureAtlas getSpriteAtlas() {
		return this.textureAtlas;
	}

	public void setTextureAtlas(TextureAtlas textureAtlas) {
		this.textureAtlas = textureAtlas;
	}

	public RenderManager2 getRenderManager() {
		return this.renderManager;
	}

	public void setRenderManager(RenderManager2 renderManager) {
		this.renderManager = renderManager;
	}

	public RenderDispatcher getBlockRenderer() {
		return this.blockRenderer;
	}

	public RenderDispatcher getRenderDispatcher() {
		return this.blockRenderer;
	}

	public RenderDispatcher getRegistry() {
		return this.blockRenderer;
	}

	public void setBlockRenderer(RenderDispatcher blockRenderer) {
		this.blockRenderer = blockRenderer;
	}

	public HeldItemRenderer3 getItemRenderer() {
		return this.itemRenderer;
	}

	public void setItemRenderer(HeldItemRenderer3 itemRenderer) {
		this.itemRenderer = itemRenderer;
	}

	public RenderManager2 getEntityRenderer() {
		return this.entityRenderer;
	}

	public void setEntityRenderer(RenderManager2 entityRenderer) {
		this.entityRenderer = entityRenderer;
	}

	public NetHandler getConnection() {
		return this.connection;
	}

	public NetHandler getNetHandler() {
		return this.connection;
	}

	public NetHandler getPlayers() {
		return this.connection;
	}

	public void setConnection(NetHandler connection) {
		this.connection = connection;
	}

	public SkinTextureLoader getSkinManager() {
		return this.skinManager;
	}

	public void setSkinManager(SkinTextureLoader skinManager) {
		this.skinManager = skinManager;
	}

	public MinecraftSessionService getSessionService() {
		return this.sessionService;
	}

	public void setSessionService(MinecraftSessionService sessionService) {
		this.sessionService = sessionService;
	}

	public ResourceManager3 getResourceManager() {
		return this.resourceManager;
	}

	public void setResourceManager(ResourceManager3 resourceManager) {
		this.resourceManager = resourceManager;
	}

	public TextureManager getFlashyManager() {
		return this.textureManager;
	}

	public SoundManager getSoundManager() {
		return this.soundManager;
	}

	public SoundManager getEffectManager() {
		return this.soundManager;
	}

	public void setSoundManager(SoundManager soundManager) {
		this.soundManager = soundManager;
	}

	// Added by render (CreditsScreen): the music ticker and the sound handler the game holds.
	private SoundHandler soundHandler;
	private AssetManifestLoader assetManifestLoader;

	public SoundHandler getSoundHandler() {
		return this.soundHandler;
	}

	public void setSoundHandler(SoundHandler soundHandler) {
		this.soundHandler = soundHandler;
	}

	public AssetManifestLoader getAssetManifestLoader() {
		return this.assetManifestLoader;
	}

	public void setAssetManifestLoader(AssetManifestLoader assetManifestLoader) {
		this.assetManifestLoader = assetManifestLoader;
	}

	public SecureStringTable getServers() {
		return getLanguageManager();
	}

	public SecureStringTable getLanguageManager() {
		return this.languageManager;
	}

	public void setLanguageManager(SecureStringTable languageManager) {
		this.languageManager = languageManager;
	}

	public ProfileStore getProfileStore() {
		return this.profileStore;
	}

	public void setProfileStore(ProfileStore profileStore) {
		this.profileStore = profileStore;
	}

	public Frame getFramebuffer() {
		return this.framebuffer;
	}

	public void setFramebuffer(Frame framebuffer) {
		this.framebuffer = framebuffer;
	}

	public Multimap<String, Property> getProfileProperties() {
		return this.profileProperties;
	}

	public Multimap<String, Property> getPropertyMap() {
		return this.profileProperties;
	}

	public ChatOutput getChatOutput() {
		return this.chatOutput;
	}

	// Added by render (FadeOverlay, the broadcast indicator): the stream connection under its other name.
	public ChatOutput getStatus() {
		return getChatOutput();
	}

	public ChatOutput getGraphics() {
		return getChatOutput();
	}

	public void setChatOutput(ChatOutput chatOutput) {
		this.chatOutput = chatOutput;
	}
}
