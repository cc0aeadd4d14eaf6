package flashy;

import com.google.common.collect.Maps;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RenderManager2
{
    public TextureManager textureManager;
    public World world;
    public ActionController gameSettings;
    public Entity renderViewEntity;
    public Entity pointedEntity;
    private Map playerRenderersByName;
    private Map renderersByClass;
    private FontRenderer camera;
    private MobRenderer playerRenderer;
    private boolean fancyGraphics;
    private boolean shadowsEnabled;
    private boolean debugBoxes;
    public double cameraX;
    public double cameraY;
    public double cameraZ;
    public static double renderPosX;
    public static double renderPosY;
    public static double renderPosZ;
    public static float entityYaw;
    public static float entityPitch;
    private static boolean assertionsOff = false;
	private final static long cipherSeed = Execution.start(0xdaabc05a6bcc99caL ^ 0x58ce9135a9e0eac9L, 0xc917948723a5efd8L ^ 0x7b407441a39e4371L, MethodHandles.lookup().lookupClass()).seed(0x547dc188376d8b5L ^ 0x5475a4ed59f3ecdL);
	private static final Map threadCipherCache = new HashMap(13);

	static {
		try
		{
			long seed = cipherSeed ^ (0x9b55fb2e0dd44c2fL ^ 0x9b55c16b8697441fL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte)(seed >>> 56);

			for (int i = 1; i < 8; ++i)
			{
				keyBytes[i] = (byte)(seed << i * 8 >>> 56);
			}

			cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			String[] strings = new String[12];
			int count = 0;
			// The string table is stored in two blocks of chunks; each chunk is followed by the length of the next one.
			String data = "";
			int dataLength = data.length();
			int chunkLength = 56;
			int offset = -1;
			boolean secondBlock = false;

			while (true)
			{
				offset++;
				String chunk = data.substring(offset, offset + chunkLength);
				strings[count++] = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				offset += chunkLength;

				if (offset < dataLength)
				{
					chunkLength = data.charAt(offset);
					continue;
				}

				if (secondBlock)
				{
					break;
				}

				secondBlock = true;
				data = "";
				dataLength = data.length();
				chunkLength = 16;
				offset = -1;
			}

			encryptedStrings = strings;
			decryptedStrings = new String[12];
		}
		catch (Throwable error)
		{
			throw rethrow(error);
		}
	}

    public RenderManager2(TextureManager textureManager, LinkedStrings itemRenderer)
    {
        long seed = cipherSeed ^ (0xe5aa5ba65fc2990eL ^ 0xe5aa50a34d80aabaL);
        this.renderersByClass = Maps.newHashMap();
        this.playerRenderersByName = Maps.newHashMap();
        this.fancyGraphics = false;
        this.shadowsEnabled = true;
        this.debugBoxes = false;
        this.textureManager = textureManager;
        this.renderersByClass.put(AttackableMob.class, new ScalingRenderer(this));
        this.renderersByClass.put(HostileMob.class, new ScaledRenderer(this));
        this.renderersByClass.put(AiCreature.class, new TexturedRenderer(this, new ModelBigHead(), 0.7F));
        this.renderersByClass.put(Weapon.class, new SheepRenderer(this, new SmallQuadrupedModel(), 0.7F));
        this.renderersByClass.put(ItemCarrierMob.class, new CowRenderer(this, new LargeQuadrupedModel(), 0.7F));
        this.renderersByClass.put(MooshroomEntity.class, new MooshroomRenderer(this, new LargeQuadrupedModel(), 0.7F));
        this.renderersByClass.put(EntityAnimal.class, new WolfRenderer(this, new HumanoidModel3(), 0.5F));
        this.renderersByClass.put(EntityChicken.class, new WobbleRenderer(this, new ChickenModel(), 0.3F));
        this.renderersByClass.put(AnimalEntity.class, new MobModelRenderer(this, new QuadrupedModel3(), 0.4F));
        this.renderersByClass.put(CreatureMob.class, new RabbitRenderer(this, new CreatureModel(), 0.3F));
        this.renderersByClass.put(SilverfishEntity.class, new SilverfishRenderer(this));
        this.renderersByClass.put(SpawnPacket.class, new BasicEntityRenderer(this));
        this.renderersByClass.put(ArcherEntity.class, new CreeperRenderer(this));
        this.renderersByClass.put(TeleportingMonster.class, new JitterRenderer(this));
        this.renderersByClass.put(RangedMob.class, new SnowmanRenderer(this));
        this.renderersByClass.put(DoorTile.class, new SkeletonEntityRenderer(this));
        this.renderersByClass.put(SpitterMob.class, new PlainRenderer(this));
        this.renderersByClass.put(BasicMob.class, new ShadowedRenderer(this));
        this.renderersByClass.put(TamableAnimal.class, new TexturedLayerRenderer(this));
        this.renderersByClass.put(Animal.class, new LivingRenderer2(this));
        this.renderersByClass.put(SizedJumpingMob.class, new SlimeRenderer(this, new ModelBed(16), 0.25F));
        this.renderersByClass.put(ItemTile.class, new MagmaCubeRenderer(this));
        this.renderersByClass.put(PassiveMob.class, new ScaledRenderer2(this, new ZombieModel(), 0.5F, 6.0F));
        this.renderersByClass.put(FlashyCreature.class, new GhastRenderer(this));
        this.renderersByClass.put(Squid.class, new SquidRenderer(this, new SegmentedModel(), 0.7F));
        this.renderersByClass.put(PassiveMobEntity.class, new VariantRenderer(this));
        this.renderersByClass.put(MobEntity.class, new WaveLayer(this));
        this.renderersByClass.put(BatEntity.class, new BipedRenderer(this));
        this.renderersByClass.put(Entity4.class, new PulseRingRenderer(this));
        this.renderersByClass.put(SegmentedFlyingBoss.class, new BeamRenderer(this));
        this.renderersByClass.put(SimpleMob.class, new EnderCrystalRenderer(this));
        this.renderersByClass.put(Entity3.class, new CreatureRenderer(this));
        this.renderersByClass.put(Entity.class, new TransformingRenderer(this));
        this.renderersByClass.put(VariantHandler.class, new ChestBlockRenderer(this));
        this.renderersByClass.put(ItemFrameEntity.class, new NameTagRenderer2(this, itemRenderer));
        this.renderersByClass.put(HangingEntity.class, new LeashKnotRenderer(this));
        this.renderersByClass.put(Projectile.class, new ArrowRenderer(this));
        this.renderersByClass.put(Snowball.class, new ThrownItemRenderer(this, Items.snowball, itemRenderer));
        this.renderersByClass.put(EnderPearlEntity.class, new ThrownItemRenderer(this, Items.enderPearl, itemRenderer));
        this.renderersByClass.put(EyeOfEnder.class, new ThrownItemRenderer(this, Items.enderEye, itemRenderer));
        this.renderersByClass.put(Egg.class, new ThrownItemRenderer(this, Items.egg, itemRenderer));
        this.renderersByClass.put(FollowerEntity.class, new SpawnRenderer(this, itemRenderer));
        this.renderersByClass.put(ExperienceBottleEntity.class, new ThrownItemRenderer(this, Items.experienceBottle, itemRenderer));
        this.renderersByClass.put(FloatingItemEntity.class, new ThrownItemRenderer(this, Items.fireworks, itemRenderer));
        this.renderersByClass.put(Fireball.class, new FlatQuadRenderer(this, 2.0F));
        this.renderersByClass.put(CrystalEntity.class, new FlatQuadRenderer(this, 0.5F));
        this.renderersByClass.put(ProjectileEntity2.class, new BoatRenderer(this));
        this.renderersByClass.put(Ticker.class, new LivingEntityRenderer(this, itemRenderer));
        this.renderersByClass.put(ExperienceOrb.class, new XpOrbRenderer(this));
        this.renderersByClass.put(PrimedTnt.class, new PrimedTntRenderer(this));
        this.renderersByClass.put(EntityTypeM.class, new BlockEntityRenderer(this));
        this.renderersByClass.put(AnimationState.class, new GuardianRenderer(this));
        this.renderersByClass.put(FlyingProjectile.class, new TntMinecartRenderer(this));
        this.renderersByClass.put(StatefulEntity.class, new SpawnerMinecartRenderer(this));
        this.renderersByClass.put(Vehicle.class, new MinecartRenderer(this));
        this.renderersByClass.put(EntityTypeH.class, new RotatingRenderer(this));
        this.renderersByClass.put(FishingBobber.class, new FishHookRenderer(this));
        this.renderersByClass.put(Flagged.class, new WobbleRenderer2(this, new HorseModel(), 0.75F));
        this.renderersByClass.put(LightningEntity.class, new NoiseGridRenderer(this));
        this.playerRenderer = new MobRenderer(this);
        this.playerRenderersByName.put(site10(1036007076 ^ 1036006088, 0x69a1f950687bfe68L ^ 0x19de7434081714feL ^ seed), this.playerRenderer);
        this.playerRenderersByName.put(site11(1404232957 ^ 1404224816, 0xa93a4e603226d1f2L ^ 0xb3b7281876579ec8L ^ seed), new MobRenderer(this, true));
    }

    public void setWorld(World world)
    {
        this.world = world;
    }

    public ShadowRenderer getRenderer(Class entityClass)
    {
        long seed = cipherSeed ^ (0xb42cb63a646337b4L ^ 0xb42cd92c96ffe000L);
        ShadowRenderer renderer = (ShadowRenderer)this.renderersByClass.get(entityClass);

        if (renderer == null && entityClass != Entity.class)
        {
            renderer = this.getRenderer(entityClass.getSuperclass());
            this.renderersByClass.put(entityClass, renderer);
        }

        return renderer;
    }

    public ShadowRenderer getRenderer(Entity entity)
    {
        long seed = cipherSeed ^ (0x1df460ebd3597af5L ^ 0x1df4058890d68f5cL);

        if (entity instanceof SkinnedPlayer)
        {
            String name = ((SkinnedPlayer)entity).getPlayerName();
            MobRenderer renderer = (MobRenderer)this.playerRenderersByName.get(name);
            return renderer != null ? renderer : this.playerRenderer;
        }
        else
        {
            return this.getRenderer(entity.getClass());
        }
    }

    public void setupCamera(World world, FontRenderer camera, Entity viewEntity, Entity pointedEntity, ActionController gameSettings, float partialTicks)
    {
        long seed = cipherSeed ^ (0xd13b5de07b12236aL ^ 0xd13b36cf0902ae3eL);
        this.world = world;
        this.gameSettings = gameSettings;
        this.renderViewEntity = viewEntity;
        this.pointedEntity = pointedEntity;
        this.camera = camera;

        if (viewEntity instanceof Entity2 && ((Entity2)viewEntity).isSleeping())
        {
            BindingState state = world.getBlockState(new Vector32(viewEntity));

            if (state.getType() == Blocks.bed)
            {
                entityYaw = ((Direction2)state.getValue(HalfBlock.FACING)).getHorizontalIndex() * 90 + 180;
                entityPitch = 0.0F;
            }
        }
        else
        {
            entityYaw = viewEntity.prevRotationYaw + (viewEntity.rotationYaw - viewEntity.prevRotationYaw) * partialTicks;
            entityPitch = viewEntity.prevRotationPitch + (viewEntity.rotationPitch - viewEntity.prevRotationPitch) * partialTicks;
        }

        if (gameSettings.thirdPersonView == 2)
        {
            entityYaw += 180.0F;
        }

        double x = viewEntity.lastTickPosX + (viewEntity.posX - viewEntity.lastTickPosX) * (double)partialTicks;
        double y = viewEntity.lastTickPosY + (viewEntity.posY - viewEntity.lastTickPosY) * (double)partialTicks;
        double z = viewEntity.lastTickPosZ + (viewEntity.posZ - viewEntity.lastTickPosZ) * (double)partialTicks;
        this.cameraX = x;
        this.cameraY = y;
        this.cameraZ = z;
    }

    public void setRenderPosition(double x, double y, double z)
    {
        this.renderPosX = x;
        this.renderPosY = y;
        this.renderPosZ = z;
    }

    public void renderEntityWithOffset(Entity entity, float partialTicks)
    {
        long seed = cipherSeed ^ (0x139949077c5537b2L ^ 0x139905344a60b3c4L);
        double x = entity.lastTickPosX + (entity.posX - entity.lastTickPosX) * (double)partialTicks;
        double y = entity.lastTickPosY + (entity.posY - entity.lastTickPosY) * (double)partialTicks;
        double z = entity.lastTickPosZ + (entity.posZ - entity.lastTickPosZ) * (double)partialTicks;
        ShadowRenderer renderer = this.getRenderer(entity);

        if (renderer != null && this.textureManager != null)
        {
            int brightness = entity.getBrightnessForRender(partialTicks);
            int lightU = brightness % 65536;
            int lightV = brightness / 65536;
            Options.setLightmapCoords(Options.lightmapUnit, (float)lightU, (float)lightV);
            GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
            renderer.render(entity, x - this.renderPosX, y - this.renderPosY, z - this.renderPosZ, entity.rotationYaw, partialTicks);
        }
    }

    public double getDistanceSq(double x, double y, double z)
    {
        double dx = x - this.cameraX;
        double dy = y - this.cameraY;
        double dz = z - this.cameraZ;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean isEntityInFrustum(Entity entity, SegmentIntersector frustum, double x, double y, double z)
    {
        long seed = cipherSeed ^ (0x94b3a10dbfaf2cd6L ^ 0x94b3ca578fd3e15eL);
        ShadowRenderer renderer = this.getRenderer(entity);
        return renderer != null && renderer.isVisible(entity, frustum, x, y, z);
    }

    public boolean renderEntityPartial(Entity entity, float partialTicks)
    {
        return this.renderEntityInterpolated(entity, partialTicks, false);
    }

    public boolean renderEntityInterpolated(Entity entity, float partialTicks, boolean hideDebugBox)
    {
        long seed = cipherSeed ^ (0xf41966192128fe9L ^ 0xf4189487e98c3bfL);

        if (entity.ticksExisted == 0)
        {
            entity.lastTickPosX = entity.posX;
            entity.lastTickPosY = entity.posY;
            entity.lastTickPosZ = entity.posZ;
        }

        double x = entity.lastTickPosX + (entity.posX - entity.lastTickPosX) * (double)partialTicks;
        double y = entity.lastTickPosY + (entity.posY - entity.lastTickPosY) * (double)partialTicks;
        double z = entity.lastTickPosZ + (entity.posZ - entity.lastTickPosZ) * (double)partialTicks;
        float yaw = entity.prevRotationYaw + (entity.rotationYaw - entity.prevRotationYaw) * partialTicks;
        int brightness = entity.getBrightnessForRender(partialTicks);

        if (entity.isBurning())
        {
            brightness = 15728880;
        }

        int lightU = brightness % 65536;
        int lightV = brightness / 65536;
        Options.setLightmapCoords(Options.lightmapUnit, (float)lightU, (float)lightV);
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        return this.renderEntityInternal(entity, x - this.renderPosX, y - this.renderPosY, z - this.renderPosZ, yaw, partialTicks, hideDebugBox);
    }

    public boolean renderEntity(Entity entity, double x, double y, double z, float yaw, float partialTicks)
    {
        return this.renderEntityInternal(entity, x, y, z, yaw, partialTicks, false);
    }

    public boolean renderEntityInternal(Entity entity, double x, double y, double z, float yaw, float partialTicks, boolean hideDebugBox)
    {
        long seed = cipherSeed ^ (0x5acc4378e6702b42L ^ 0x5acc183041b33fa1L);
        boolean skipRendering = Flags.fixBrokenLighting();
        ShadowRenderer renderer = null;

        try
        {
            renderer = this.getRenderer(entity);

            if (renderer != null && !skipRendering && this.textureManager != null)
            {
                if (renderer instanceof LayeredEntityRenderer)
                {
                    ((LayeredEntityRenderer)renderer).setEnabled(this.fancyGraphics);
                }

                try
                {
                    renderer.render(entity, x, y, z, yaw, partialTicks);
                }
                catch (Throwable renderError)
                {
                    throw new ReportedException(ErrorReport.wrap(renderError, site0(-432524479 ^ -432522878, 0x31a96968e7bd89ceL ^ 0xd692fcb942ecaa4L ^ seed)));
                }

                if (!this.fancyGraphics)
                {
                    try
                    {
                        renderer.renderShadow(entity, x, y, z, yaw, partialTicks);
                    }
                    catch (Throwable shadowError)
                    {
                        throw new ReportedException(ErrorReport.wrap(shadowError, site1(-830470442 ^ -830439966, 0x8da5fa6ef7d2afd2L ^ 0xae123a24aa1f9d47L ^ seed)));
                    }
                }

                if (this.debugBoxes && !entity.isInvisible() && !hideDebugBox)
                {
                    try
                    {
                        this.renderEntityBoundingBox(entity, x, y, z, yaw, partialTicks);
                    }
                    catch (Throwable boxError)
                    {
                        throw new ReportedException(ErrorReport.wrap(boxError, site2(1801477799 ^ 1801454260, 0x4d97a33b7da77a6L ^ 0x24a9ef6d3aa8621fL ^ seed)));
                    }
                }
            }
            else if (this.textureManager != null)
            {
                return false;
            }
        }
        catch (Throwable error)
        {
            ErrorReport report = ErrorReport.wrap(error, site3(-1710760829 ^ -1710775085, 0x9c6d49ea1ae77e51L ^ 0x858558c8541f4fa3L ^ seed));
            entity.addCrashInfo(report.addFrame(site4(29349368 ^ 29352180, 0x960cc697cb28c12aL ^ 0x821d3581e43c3d8dL ^ seed)));
            CrashCategory category = report.addFrame(site5(208656167 ^ 208656970, 0x549f6d6a5cadc5ddL ^ 0x3c21d9cf49bb011eL ^ seed));
            category.addDetail(site6(465696190 ^ 465697888, 0x6246a4d91dc7301bL ^ 0x333cde866cb5f06dL ^ seed), renderer);
            category.addDetail(site7(1017903319 ^ 1017888364, 0xa8af1fee230984b1L ^ 0xea7c79f63a938ba6L ^ seed), CrashCategory.describePosition(x, y, z));
            category.addDetail(site8(1956617094 ^ 1956613931, 0x682934cae6e31ed8L ^ 0x3b96764cceadc3daL ^ seed), Float.valueOf(yaw));
            category.addDetail(site9(1598278172 ^ 1598267328, 0x6ee5ea47b1f02958L ^ 0x892c91fd768b527L ^ seed), Float.valueOf(partialTicks));
            throw new ReportedException(report);
        }

        return true;
    }

    private void renderEntityBoundingBox(Entity entity, double x, double y, double z, float yaw, float partialTicks)
    {
        long seed = cipherSeed ^ (0xc7ede8337a51202dL ^ 0xc7edea3b62f0596bL);
        GlStateManager.depthMask(false);
        GlStateManager.disableTexture2D();
        GlStateManager.disableLighting();
        GlStateManager.disableCull();
        GlStateManager.disableBlend();
        float halfWidth = entity.width / 2.0F;
        BoundingBox3 box = entity.getBoundingBox();
        Source3.drawOutlinedBox(new BoundingBox3(box.minX - entity.posX + x, box.minY - entity.posY + y, box.minZ - entity.posZ + z, box.maxX - entity.posX + x, box.maxY - entity.posY + y, box.maxZ - entity.posZ + z), 255, 255, 255, 255);

        if (entity instanceof Entity2)
        {
            float eyeBoxHalfHeight = 0.01F;
            Source3.drawOutlinedBox(new BoundingBox3(x - (double)halfWidth, y + (double)entity.getEyeHeight() - 0.009999999776482582D, z - (double)halfWidth, x + (double)halfWidth, y + (double)entity.getEyeHeight() + 0.009999999776482582D, z + (double)halfWidth), 255, 0, 0, 255);
        }

        RenderManager renderManager = RenderManager.getInstance();
        VertexBuilder builder = renderManager.getState();
        Vec32 look = entity.getLook(partialTicks);
        builder.initialize(3, VertexFormats.POSITION_COLOR);
        builder.putPosition(x, y + (double)entity.getEyeHeight(), z).putColor(0, 0, 255, 255).nextVertex();
        builder.putPosition(x + look.x * 2.0D, y + (double)entity.getEyeHeight() + look.y * 2.0D, z + look.z * 2.0D).putColor(0, 0, 255, 255).nextVertex();
        renderManager.renderFrame();
        GlStateManager.enableTexture2D();
        GlStateManager.enableLighting();
        GlStateManager.enableCull();
        GlStateManager.disableBlend();
        GlStateManager.depthMask(true);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    private static Throwable unwrapThrowable(Throwable throwable)
    {
        return throwable;
    }

    public void setEntityYaw(float yaw)
    {
        entityYaw = yaw;
    }
    
    public void setShadowsEnabled(boolean enabled)
    {
        this.shadowsEnabled = enabled;
    }
    
    public void setFancyGraphics(boolean enabled)
    {
        this.fancyGraphics = enabled;
    }
    
    public boolean isShadowsEnabled()
    {
        return this.shadowsEnabled;
    }
    
    public void setDebugBoxes(boolean enabled)
    {
        this.debugBoxes = enabled;
    }
    
    public boolean isDebugBoxes()
    {
        return this.debugBoxes;
    }
    
    public FontRenderer getCamera()
    {
        return this.camera;
    }

    private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type)
    {
        MutableCallSite site = new MutableCallSite(type);

        try
        {
            MethodHandle handle = handle0().asCollector(Object[].class, type.parameterCount());
            Object[] arguments = new Object[3];
            arguments[0] = lookup;
            arguments[1] = site;
            arguments[2] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
        }
        catch (Exception e)
        {
            throw new RuntimeException("flashy/jD" + " : " + name + " : " + type.toString(), e);
        }

        return site;
    }
    
    private static MethodHandle handle0() { LinkageCell linked = LinkageCell.cells.get(0); if (linked == null) try { linked = LinkageCell.keep(0, MethodHandles.lookup().findStatic(RenderManager2.class, "", type0()), null); } catch (ReflectiveOperationException error) { linked = LinkageCell.keep(0, null, LinkageCell.failure(error)); } catch (LinkageError error) { linked = LinkageCell.keep(0, null, error); } return (MethodHandle)linked.get(); }
    private static MethodType type0() { Class[] parameters = new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class }; return MethodType.methodType(Object.class, parameters); }
    private static String site0(int index, long seed) { LinkageCell linked = LinkageCell.cells.get(1); if (linked == null) try { linked = LinkageCell.keep(1, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null); } catch (LinkageError error) { linked = LinkageCell.keep(1, null, error); } try { return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); } }
    private static MethodHandle bootstrapHandle() { LinkageCell linked = LinkageCell.cells.get(2); if (linked == null) try { linked = LinkageCell.keep(2, MethodHandles.lookup().findStatic(RenderManager2.class, "", bootstrapType()), null); } catch (ReflectiveOperationException error) { linked = LinkageCell.keep(2, null, LinkageCell.failure(error)); } catch (LinkageError error) { linked = LinkageCell.keep(2, null, error); } return (MethodHandle)linked.get(); }
    private static MethodType bootstrapType() { Class[] parameters = new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class }; return MethodType.methodType(CallSite.class, parameters); }
    private static MethodType stringType() { Class[] parameters = new Class[] { int.class, long.class }; return MethodType.methodType(String.class, parameters); }
    private static String site1(int index, long seed) { LinkageCell linked = LinkageCell.cells.get(3); if (linked == null) try { linked = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null); } catch (LinkageError error) { linked = LinkageCell.keep(3, null, error); } try { return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); } }
    private static String site2(int index, long seed) { LinkageCell linked = LinkageCell.cells.get(4); if (linked == null) try { linked = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null); } catch (LinkageError error) { linked = LinkageCell.keep(4, null, error); } try { return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); } }
    private static String site3(int index, long seed) { LinkageCell linked = LinkageCell.cells.get(5); if (linked == null) try { linked = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null); } catch (LinkageError error) { linked = LinkageCell.keep(5, null, error); } try { return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); } }
    private static String site4(int index, long seed) { LinkageCell linked = LinkageCell.cells.get(6); if (linked == null) try { linked = LinkageCell.keep(6, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null); } catch (LinkageError error) { linked = LinkageCell.keep(6, null, error); } try { return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); } }
    private static String site5(int index, long seed) { LinkageCell linked = LinkageCell.cells.get(7); if (linked == null) try { linked = LinkageCell.keep(7, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null); } catch (LinkageError error) { linked = LinkageCell.keep(7, null, error); } try { return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); } }
    private static String site6(int index, long seed) { LinkageCell linked = LinkageCell.cells.get(8); if (linked == null) try { linked = LinkageCell.keep(8, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null); } catch (LinkageError error) { linked = LinkageCell.keep(8, null, error); } try { return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); } }
    private static String site7(int index, long seed) { LinkageCell linked = LinkageCell.cells.get(9); if (linked == null) try { linked = LinkageCell.keep(9, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null); } catch (LinkageError error) { linked = LinkageCell.keep(9, null, error); } try { return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); } }
    private static String site8(int index, long seed) { LinkageCell linked = LinkageCell.cells.get(10); if (linked == null) try { linked = LinkageCell.keep(10, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null); } catch (LinkageError error) { linked = LinkageCell.keep(10, null, error); } try { return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); } }
    private static String site9(int index, long seed) { LinkageCell linked = LinkageCell.cells.get(11); if (linked == null) try { linked = LinkageCell.keep(11, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null); } catch (LinkageError error) { linked = LinkageCell.keep(11, null, error); } try { return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); } }
    private static String site10(int index, long seed) { LinkageCell linked = LinkageCell.cells.get(12); if (linked == null) try { linked = LinkageCell.keep(12, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null); } catch (LinkageError error) { linked = LinkageCell.keep(12, null, error); } try { return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); } }
    private static String site11(int index, long seed) { LinkageCell linked = LinkageCell.cells.get(13); if (linked == null) try { linked = LinkageCell.keep(13, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null); } catch (LinkageError error) { linked = LinkageCell.keep(13, null, error); } try { return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed); } catch (Throwable thrown) { throw LinkageCell.pass(thrown); } }
    private static final class LinkageCell { final Object value; final LinkageError error; static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(14); LinkageCell(Object value, LinkageError error) { this.value = value; this.error = error; } static LinkageCell keep(int cell, Object value, LinkageError error) { cells.compareAndSet(cell, null, new LinkageCell(value, error)); return (LinkageCell)cells.get(cell); } Object get() { if (error != null) throw error; return value; } static Object site(MethodHandle bootstrap, Object... arguments) { try { Object made = bootstrap.invokeWithArguments(arguments); if (!(made instanceof CallSite)) throw new ClassCastException(); if (!((CallSite)made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException(); return made; } catch (Error error) { throw error; } catch (Throwable thrown) { throw new BootstrapMethodError(thrown); } } static Object constant(MethodHandle bootstrap, Object... arguments) { try { if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError(); return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments)); } catch (Error error) { throw error; } catch (Throwable thrown) { throw new BootstrapMethodError(thrown); } } static LinkageError failure(ReflectiveOperationException thrown) { if (thrown.getCause() instanceof LinkageError) return (LinkageError)thrown.getCause(); LinkageError error = new IncompatibleClassChangeError(thrown.getMessage()); if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage()); if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage()); if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage()); error.initCause(thrown.getCause() == null ? thrown : thrown.getCause()); return error; } static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T { throw (T) thrown; } }
    private static String decryptString(int index, long seed) { try { index ^= (int)(seed & 0x7FFFL) ^ 0x7291; if (decryptedStrings[index] == null) { Object[] cipherState; try { Long threadId = Long.valueOf(Thread.currentThread().getId()); cipherState = (Object[])threadCipherCache.get(threadId); if (cipherState == null) { cipherState = new Object[3]; cipherState[0] = Cipher.getInstance("DES/CBC/PKCS5Padding"); cipherState[1] = SecretKeyFactory.getInstance("DES"); cipherState[2] = new IvParameterSpec(new byte[8]); threadCipherCache.put(threadId, cipherState); } } catch (Exception e) { throw new RuntimeException("flashy/jD", e); } byte[] keyBytes = new byte[8]; keyBytes[0] = (byte)((int)(seed >>> 56)); for (int i = 1; i < 8; ++i) { keyBytes[i] = (byte)((int)(seed << i * 8 >>> 56)); } DESKeySpec spec = new DESKeySpec(keyBytes); SecretKey key = ((SecretKeyFactory)cipherState[1]).generateSecret(spec); ((Cipher)cipherState[0]).init(2, key, (IvParameterSpec)cipherState[2]); byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1"); decryptedStrings[index] = bytesToString(((Cipher)cipherState[0]).doFinal(encrypted)); } return decryptedStrings[index]; } catch (Throwable error) { throw rethrow(error); } } private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] extraArgs) { String value = decryptString(((Integer)extraArgs[0]).intValue(), ((Long)extraArgs[1]).longValue()); MethodHandle stringHandler = MethodHandles.constant(String.class, value); Class intClass = int.class; Class longClass = long.class; Class[] parameters = new Class[]{intClass,longClass}; stringHandler = MethodHandles.dropArguments(stringHandler, 0, parameters); callSite.setTarget(stringHandler); return value; } private static String bytesToString(byte[] bytes) { int count = 0; char[] chars = new char[bytes.length]; for (int index = 0; index < chars.length; ++index) { int value; if ((value = ((int)bytes[index]) & 0xFF) < 192) { chars[count++] = (char)value; } else if (value < 224) { chars[count++] = (char)((value & 0x1F) << 6 | ((int)bytes[++index]) & 0x3F); } else if (index < (bytes.length - 2)) { chars[count++] = (char)((value & 0xF) << 12 | (((int)bytes[++index]) & 0x3F) << 6 | ((int)bytes[++index]) & 0x3F); } } return new String(chars, 0, count); } private static String[] decryptedStrings; private static String[] encryptedStrings;
}
